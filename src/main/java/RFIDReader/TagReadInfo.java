package RFIDReader;

public class TagReadInfo extends SensorInfo {

    public String EPC;
    public short PC;       // PC bits exclusive of user bits
    public byte XPC1;      // user bits in first byte of XPC
    public byte XPC2;      // user bits in second byte of XPC
    public double RSSI;       // 20 == -20 dBm, 70 == -70 dBm, etc
    public int antennaNumber;  // 1 = antenna 1, 2 = antenna 2, etc.
    public int tagReadStatus;  // One of OK, FAILED, DONE
    public static final int OK = 0;
    public static final int FAILED = -1;
    public static final int DONE = 1;
    public int epcLength;
    /**
     *
     * Subscription info sent from reader when tag field subscription entries
     * match the current tag
     */

    public String[] EPIC;

    /**
     * Clear leaves epcLength, EPIC and inherited SensorInfo fields unchanged.
     */
    public TagReadInfo() {
        Clear();
    }

    /**
     * Resets the read status and tag data to their defaults.
     */
    public void Clear() {
        // Resetting to OK matters: read loops stop only once tagReadStatus becomes DONE.
        tagReadStatus = OK;
        antennaNumber = 0;
        EPC = "";
        RSSI = 0.0;
        PC = 0;
        XPC1 = 0;
        XPC2 = 0;
    }
}
