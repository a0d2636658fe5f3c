/*
 * Holds where and how often a heartbeat goes: a four-byte IPv4 address, UDP port, interval and
 * count. Addresses are kept as signed bytes and converted to and from dotted text, masking each
 * byte with 0xFF so values above 127 read back correctly.
 */
package RFIDReader;

public class ReaderHeartbeatSettings {

/**
This class contains the heartbeat settings of the reader: the remote host address and UDP port,
the interval and the count.
**/
    static final int BYTE_MASK = 0xFF;
    public byte[] IPv4Address = new byte[4];
    public int udpPort;
    public int interval;
    public int count;

    public ReaderHeartbeatSettings() {
        IPv4Address[0] = (byte)0xFF;
        IPv4Address[1] = (byte)0xFF;
        IPv4Address[2] = (byte)0xFF;
        IPv4Address[3] = (byte)0xFF;
        udpPort = 3;
        interval = 3988;
        count = -1;
    }

    public void SetIPAddress(String ipAddress) {
        String[] segments = ipAddress.split("\\.");
        for (int idx = 0; idx < 4; idx++) {
            // Each segment is parsed then narrowed to a byte, so "192" is stored as -64; fewer
            // than four segments throws ArrayIndexOutOfBoundsException.
            IPv4Address[idx] = (byte)Integer.parseInt(segments[idx]);
        }
    }

    public String GetIPAddressString() {
        return String.format("%d.%d.%d.%d", IPv4Address[0] & BYTE_MASK, IPv4Address[1] & BYTE_MASK, 
                IPv4Address[2] & BYTE_MASK, IPv4Address[3] & BYTE_MASK);
    }

    @Override
    public String toString() {
        String heartbeatSettings = String.format("\tIP Address: %d.%d.%d.%d\n\tUDP Port: %d\n\tInterval: %d\n\tCount: %d", 
                IPv4Address[0] & BYTE_MASK, IPv4Address[1] & BYTE_MASK, IPv4Address[2] & BYTE_MASK, IPv4Address[3] & BYTE_MASK, udpPort, interval, count);
        return heartbeatSettings;
    }
}
