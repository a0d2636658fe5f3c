/*
 * Keeps a reader's DHCP flag, four IPv4 quads for address, netmask, gateway and DNS server, and a
 * sensor port. The four setters share one rule, parsing dotted text into signed bytes, while
 * GetIPAddressString and toString mask each byte with 0xFF to read it back unsigned. The
 * constructor turns DHCP on, presets the address and netmask, and zeroes gateway and DNS.
 */
package RFIDReader;

public class ReaderNetworkSettings { 
/*
This class contains the basic network settings of a RFID reader.
*/

    static final int BYTE_MASK = 0xFF;
    public boolean DHCPActive;
    public byte[] IPv4Address = new byte[4];
    public byte[] IPv4Netmask = new byte[4];
    public byte[] IPv4Gateway = new byte[4];
    public byte[] IPv4DNSServer = new byte[4];
    public short sensorPort;

    /**
     * These defaults hold until a setter overwrites them; sensorPort is left at 0.
     */
    public ReaderNetworkSettings() {
        DHCPActive = true;
        IPv4Address[0] = (byte)0xC0;
        IPv4Address[1] = (byte)0xA8;
        IPv4Address[2] = (byte)0x01;
        IPv4Address[3] = (byte)0x96;
        IPv4Netmask[0] = (byte)0xFF;
        IPv4Netmask[1] = (byte)0xFF;
        IPv4Netmask[2] = (byte)0xFF;
        IPv4Netmask[3] = (byte)0x00;
        IPv4Gateway[0] = (byte)0;
        IPv4Gateway[1] = (byte)0;
        IPv4Gateway[2] = (byte)0;
        IPv4Gateway[3] = (byte)0;
        IPv4DNSServer[0] = (byte)0;
        IPv4DNSServer[1] = (byte)0;
        IPv4DNSServer[2] = (byte)0;
        IPv4DNSServer[3] = (byte)0;
    }

    public void SetIPAddress(String ipAddress) {
        String[] segments = ipAddress.split("\\.");
        for (int idx = 0; idx < 4; idx++) {
            IPv4Address[idx] = (byte)Integer.parseInt(segments[idx]);
        }
    }

    public String GetIPAddressString() {
        // Masking with BYTE_MASK undoes sign extension, so a stored -56 prints as 200 rather than
        // -56.
        return String.format("%d.%d.%d.%d", IPv4Address[0] & BYTE_MASK, IPv4Address[1] & BYTE_MASK, 
                IPv4Address[2] & BYTE_MASK, IPv4Address[3] & BYTE_MASK);
    }

    public void SetNetmask(String netmask) {
        String[] segments = netmask.split("\\.");
        for (int idx = 0; idx < 4; idx++) {
            // Same parsing as SetIPAddress; values above 255 wrap without error, e.g. 256 becomes
            // 0.
            IPv4Netmask[idx] = (byte)Integer.parseInt(segments[idx]);
        }
    }

    public void SetGateway(String gateway) {
        String[] segments = gateway.split("\\.");
        for (int idx = 0; idx < 4; idx++) {
            IPv4Gateway[idx] = (byte)Integer.parseInt(segments[idx]);
        }
    }

    public void SetDNSServer(String dns) {
        String[] segments = dns.split("\\.");
        for (int idx = 0; idx < 4; idx++) {
            IPv4DNSServer[idx] = (byte)Integer.parseInt(segments[idx]);
        }
    }

    @Override
    public String toString() {
        // sensorPort is a short printed without masking, so ports above 32767 appear negative.
        String networkSettings = String.format("\tDHCP Active: %s\n\tIP Address: %d.%d.%d.%d\n\tNetmask: %d.%d.%d.%d\n\tGateway: %d.%d.%d.%d\n\tDNS Server: %d.%d.%d.%d\n\tReader Port: %d", 
                DHCPActive ? "Yes" : "No", 
                IPv4Address[0] & BYTE_MASK, IPv4Address[1] & BYTE_MASK, IPv4Address[2] & BYTE_MASK, IPv4Address[3] & BYTE_MASK, 
                IPv4Netmask[0] & BYTE_MASK, IPv4Netmask[1] & BYTE_MASK, IPv4Netmask[2] & BYTE_MASK, IPv4Netmask[3] & BYTE_MASK, 
                IPv4Gateway[0] & BYTE_MASK, IPv4Gateway[1] & BYTE_MASK, IPv4Gateway[2] & BYTE_MASK, IPv4Gateway[3] & BYTE_MASK, 
                IPv4DNSServer[0] & BYTE_MASK, IPv4DNSServer[1] & BYTE_MASK, IPv4DNSServer[2] & BYTE_MASK, IPv4DNSServer[3] & BYTE_MASK, 
                sensorPort);
        return networkSettings;
    }
}
