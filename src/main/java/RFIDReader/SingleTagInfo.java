package RFIDReader;

/**
 * EPC starts as an empty string; RSSI and antennaNumber start at zero.
 */
public class SingleTagInfo {
    public String EPC = "";            // hex ASCII string. 
    public double RSSI = 0.0;              // 20 == -20 dBm, 70 == -70 dBm, etc 
    public byte antennaNumber = 0;         // 1 = antenna 1, 2 = antenna 2, etc. 
}
