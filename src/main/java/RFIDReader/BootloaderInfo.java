/*
 * Plain holder for a bootloader port and its major and minor version, defaulting to 999, 0 and 0.
 */
package RFIDReader;

public class BootloaderInfo {
    public int bootloaderPort = 999;
    public int versionMajor = 0;
    public int versionMinor = 0;
}
