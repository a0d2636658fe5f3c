/*
 * Describes reader hardware counts and DC input; ToString formats them as tab-indented lines.
 */
package RFIDReader;

public class ReaderConfig {
    public byte numberOfAntennas;
    public byte numberOfEthernetPorts;
    public byte numberOfGPIs;
    public byte numberOfGPOs;
    public Boolean hasDCInput;

    /**
     * hasDCInput is a boxed Boolean, so this throws NullPointerException if it was never set.
     */
    public String ToString() {
        return String.format("\tNumber of Antennas: %d\n\tNumber of Ethernet Ports: %d\n\tNumber of GPIs: %d\n\tNumber of GPOs: %d\n\tHas DC Input: %s\n",
                numberOfAntennas, numberOfEthernetPorts, numberOfGPIs, numberOfGPOs, hasDCInput ? "Yes" : "No");
    }
}
