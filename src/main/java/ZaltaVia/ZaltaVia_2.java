/*
 * Frames request messages for a reader reached over a TCP socket, sends them and reads back and
 * checks one framed reply per exchange. A frame is two marker bytes, a big-endian two-byte total
 * length, a command byte, the data, an XOR checksum byte and the bytes 0x0d 0x0a, so the frame is
 * always 8 bytes longer than its data. DoSendReceive and DoReceive open the socket on demand,
 * record the subsystem and expected command codes in fields, and then _ReceiveMessage reads the
 * header and body against those fields. Any socket failure calls Shutdown, which drops the socket
 * so the next call connects anew.
 */
package ZaltaVia;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

public class ZaltaVia_2 {
    /**
     * Both defaults are in milliseconds, the unit Socket uses for its receive and connect
     * timeouts.
     */
    static final int DEFAULT_RECEIVE_TIMEOUT = 15000;
    static final int DEFAULT_CONNECT_TIMEOUT = 5000;
    private static final int INFINITE_TIMEOUT = 0;
    static final int MAX_READ_RETRIES = 4;
    /**
     * This caps the total frame length a reply may declare, and it is the size of the shared
     * receive buffer.
     */
    static final int RECEIVE_BUFFER_SIZE = 1000;
    private byte[] receiveBuffer = new byte[RECEIVE_BUFFER_SIZE];
    private Socket client;
    private int port;
    private String ipAddress;
    /**
     * The subsystem and both command codes are set by each exchange before its reply is read,
     * because the header and body checks compare the reply against them.
     */
    private RFIDReaderSubsystem subsystem;
    private byte commandCode;
    private byte altCommandCode;
    /**
     * This is false while an exchange is in progress. It is set true again on a normal return, or
     * by Shutdown when the socket is closed without error.
     */
    public Boolean clearedToSend;
    /**
     * This holds the receive timeout last applied to the socket, so setSoTimeout is called again
     * only when ReceiveTimeout has changed since.
     */
    private int oldReceiveTimeout = DEFAULT_RECEIVE_TIMEOUT;

    public int ReceiveTimeout = DEFAULT_RECEIVE_TIMEOUT;
    public int ConnectTimeout = DEFAULT_CONNECT_TIMEOUT;

    public enum RFIDReaderSubsystem {
        SendRawData,
        RFID_Controller,
        RFID_Module
    }

    public ZaltaVia_2(String sIpAddress, int iPort)
    {
        ipAddress = sIpAddress;
        port = iPort;
        client = null;
        clearedToSend = true;
    }

    public void SetIPv4CommLink(String sIPv4Address, int portNumber){
        // The socket is closed only when the address or port really changes, so the next exchange
        // connects to the new endpoint.
        if ((!ipAddress.equals(sIPv4Address)) || (port != portNumber)) {
            ipAddress = sIPv4Address;
            port = portNumber;
            Shutdown();
        }
    }

    public void SetIPv6Address(String sIPv6Address){
        // An empty string leaves the address as it is. This setter closes no socket, so an open
        // link stays on the old address until it is dropped.
        if ("".equals(sIPv6Address)) return;
        ipAddress = sIPv6Address;
    }

    private void EstablishConnection(String context) throws IOException {
        try{

            // A socket that exists but is not connected is closed first and replaced by a new one.
            if ((client == null) || (!client.isConnected())){
                if (client != null) Shutdown();

                InetSocketAddress socketAddress = new InetSocketAddress(ipAddress, port);
                client = new Socket();

                // The receive timeout is applied before connect, so a new socket uses the current
                // ReceiveTimeout from its first read.
                client.setSoTimeout(ReceiveTimeout);
                client.connect(socketAddress, ConnectTimeout);
            }
        }catch(IOException ex){
            Shutdown();
            System.out.println("Connection: " + ex.toString());
            throw ex;
        }
    }

    public void Shutdown() {
        try {
            if (client != null) {
                // Output and then input are shut down only on a connected socket; close runs on
                // any socket.
                if (client.isConnected()) {
                    client.shutdownOutput();
                    client.shutdownInput();
                }
                client.close();
                System.out.println("Shutdown: Socket Closed");

                client = null;
                clearedToSend = true;
            }
        } catch (Exception ex) {
            // If closing throws, the socket is still dropped, but clearedToSend keeps whatever
            // value it had.
            client = null;
            System.out.println("Shutdown: " + ex.toString());
        }
    }

    public int SendMessage(byte[] responseBuffer, int maxResponseLength, RFIDReaderSubsystem moduleType, byte messageId) throws Exception {
        return DoSendReceive(responseBuffer, maxResponseLength, moduleType, messageId, null, 0);
    }

    public int SendMessage(byte[] responseBuffer, int maxResponseLength, RFIDReaderSubsystem moduleType, byte messageId, byte[] sendBuffer, int sendBufferLength) throws Exception {
        return DoSendReceive(responseBuffer, maxResponseLength, moduleType, messageId, sendBuffer, sendBufferLength);
    }

    public int DoSendReceive(byte[] responseBuffer, int maxResponseLength, RFIDReaderSubsystem moduleType, byte messageId, byte[] messageData, int dataLength) throws Exception {
        int rLen;
        clearedToSend = false;
        EstablishConnection("DoSendReceive");

        // For example, 3 data bytes make an 11-byte frame.
        int messageLength = dataLength + 8;
        byte[] message = new byte[messageLength];

        subsystem = moduleType;
        commandCode = messageId;
        // Setting the alternate code equal to the command means only messageId + 1 is accepted as
        // the reply code, and the single-byte rewrite in _ReceiveBody cannot fire.
        altCommandCode = messageId;

        _FormatOutgoingMessage(message, moduleType, messageId, messageData, dataLength);
        _SendMessage("DoSendReceive", messageLength, message);

        // The new timeout is applied after the send and before the read, so it governs the wait
        // for this reply.
        if (ReceiveTimeout != oldReceiveTimeout) {
            oldReceiveTimeout = ReceiveTimeout;
            client.setSoTimeout(ReceiveTimeout);
        }

        rLen = _ReceiveMessage(responseBuffer, maxResponseLength);

        clearedToSend = true;
        return rLen;
    }

    public void SendMessageNoReply(RFIDReaderSubsystem moduleType, byte messageId) throws Exception {
        SendMessageNoReply(moduleType, messageId, null, 0);
    }

    /**
     * This method neither sets nor clears clearedToSend, and it reads no reply.
     */
    public void SendMessageNoReply(RFIDReaderSubsystem moduleType, byte messageId, byte[] sendBuffer, int sendBufferLength) throws Exception {
        String context;
        if (moduleType == RFIDReaderSubsystem.SendRawData)
            context = "DoSendRaw";
        else
            context = "SendMessageNoReply";

        EstablishConnection(context);

        // Raw data is written exactly as given, with no header, checksum or trailer; messageId is
        // not used on this path.
        if (moduleType == RFIDReaderSubsystem.SendRawData) {
            _SendMessage(context, sendBufferLength, sendBuffer);

        } else {
            int messageLength = sendBufferLength + 8;
            byte[] message = new byte[messageLength];
            _FormatOutgoingMessage(message, moduleType, messageId, sendBuffer, sendBufferLength);
            _SendMessage(context, messageLength, message);

        }
    }

    private void _SendMessage(String context, int messageLength, byte[] message) throws Exception {
        try {
            client.getOutputStream().write(message, 0, messageLength);
        } catch (IOException ex) {
            // The link is gone, so it is dropped and the next send connects anew.
            Shutdown();
            throw ex;
        }
    }

    /**
     * Reads one reply without sending anything first. The reply is accepted if its code is either
     * messageId + 1 or altMessageId + 1.
     */
    public int DoReceive(byte[] responseBuffer, int maxResponseLength, RFIDReaderSubsystem moduleType, byte messageId, byte altMessageId) throws Exception
    {
        clearedToSend = false;

        subsystem = moduleType;
        commandCode = messageId;
        altCommandCode = altMessageId;

        EstablishConnection("DoReceive");
        if (ReceiveTimeout != oldReceiveTimeout) {
            oldReceiveTimeout = ReceiveTimeout;
            client.setSoTimeout(ReceiveTimeout);
        }
        int rLen = _ReceiveMessage(responseBuffer, maxResponseLength);

        clearedToSend = true;
        return rLen;
    }

    private int _ReceiveMessage(byte[] responseBuffer, int maxResponseLength) throws Exception
    {
        int messageLength = 0;
        // The buffer is zeroed so that no byte from an earlier frame remains in it.
        Arrays.fill(receiveBuffer, 0, RECEIVE_BUFFER_SIZE, (byte)0);
        try {
            messageLength = _ReceiveHeader();
            _ReceiveBody(messageLength, responseBuffer, maxResponseLength);
        } catch (Exception ex) {
            // A failed header or read leaves the rest of its frame, or a late reply, for the next
            // exchange to take as its own, and a closed link stays closed: the link is dropped and
            // the next exchange connects anew. A whole frame that is invalid keeps the link.
            if ((messageLength == 0) || (ex instanceof IOException)) Shutdown();
            throw ex;
        }
        // This returns the data length. For example, a declared length of 12 gives 4 data bytes.
        return messageLength - 8;
    }

    private int _ReceiveHeader() throws Exception{
        int HeaderLength = 4;
        int messageLength = 0;
        int amountReceived = 0;
        int retryCount = 0;

        // At most four reads are made. A read that returns no bytes causes a 20 ms pause before
        // the next try, and a socket timeout throws out of the loop.
        while ((amountReceived < HeaderLength) && (retryCount++ < MAX_READ_RETRIES)) {
            int amt = client.getInputStream().read(receiveBuffer, amountReceived, HeaderLength - amountReceived);
            if (amt > 0) {
                amountReceived += amt;
            } else {
                Thread.sleep(20);
            }
        }
        if (amountReceived == HeaderLength) {
            switch (subsystem) {
                case RFID_Controller:
                    if ((receiveBuffer[0] != (byte) (0xb9)) || (receiveBuffer[1] != (byte) (0x9b)))
                        throw new RFID_InvalidMessageException(String.format("Invalid header bytes (1): 0x%1$02X 0x%2$02X", receiveBuffer[0], receiveBuffer[1]));
                    break;

                case RFID_Module:
                    if ((receiveBuffer[0] != (byte) (0xa5)) || (receiveBuffer[1] != (byte) (0x5a)))
                        throw new RFID_InvalidMessageException(String.format("Invalid header bytes (2): 0x%1$02X 0x%2$02X", receiveBuffer[0], receiveBuffer[1]));
                    break;

                // SendRawData has no reply marker, so asking to receive under it is rejected.
                default:
                    throw new RFID_InvalidMessageException("Internal Error: Invalid subsystem specified.");
            }
            // This is the big-endian total frame length. For example, bytes 0x00 0x0C give 12.
            messageLength = (receiveBuffer[2] & 0xFF) * 256 + (receiveBuffer[3] & 0xFF);
            // Below 8 there is no room for the fixed fields. Above the buffer size the body read
            // would overrun receiveBuffer.
            if ((messageLength < 8) || (messageLength > RECEIVE_BUFFER_SIZE))
                throw new RFID_InvalidMessageException(String.format("Invalid message length (%1$d).", messageLength));
        } else {
            throw new RFID_InvalidMessageException(String.format("Header Timeout. Too few bytes read (%1$d).", amountReceived));
        }

        return messageLength;
    }

    private void _ReceiveBody(int messageLength, byte[] responseBuffer, int maxResponseLength) throws Exception {
        int HeaderLength = 4;
        // The four header bytes are already in receiveBuffer, so the body read continues at index
        // 4 and fills the buffer up to the declared length.
        int amountReceived = HeaderLength;
        int retryCount = 0;
        while ((amountReceived < messageLength) && (retryCount++ < MAX_READ_RETRIES)) {
            amountReceived += client.getInputStream().read(receiveBuffer, amountReceived, messageLength - amountReceived);
        }
        if (amountReceived == messageLength) {
            if ((receiveBuffer[messageLength - 2] != (byte) 0x0d) || (receiveBuffer[messageLength - 1] != (byte) 0x0a)) {
                throw new RFID_InvalidMessageException(String.format("Invalid trailer bytes: 0x%1$02X 0x%2$02X", receiveBuffer[messageLength - 2], receiveBuffer[messageLength - 1]));
            } else {
                // A reply code is the request code plus one. For example, a command of 0x10
                // expects a reply code of 0x11.
                if ((receiveBuffer[4] != commandCode + 1) && (receiveBuffer[4] != altCommandCode + 1)) {
                    throw new RFID_InvalidMessageException(String.format("Invalid response code. Command: 0x%1$02X, Alt Command: 0x%2$02X, Response: 0x%3$02X", commandCode, altCommandCode, receiveBuffer[4]));
                } else {
                    // The checksum sits just before the trailer, at messageLength - 3. It is
                    // recomputed over the length bytes, the code and the data.
                    if (receiveBuffer[messageLength - 3] != _CalculateCheckSum(receiveBuffer, messageLength - 8)) {
                        throw new RFID_InvalidMessageException(String.format("Invalid checksum. Calculated: 0x%1$02X, Received: 0x%2$02X", _CalculateCheckSum(receiveBuffer, messageLength - 8), receiveBuffer[messageLength - 3]));
                    } else {
                        // The size check uses the array's own length; maxResponseLength does not
                        // limit the copy.
                        if ((responseBuffer == null) || (messageLength - 8 > responseBuffer.length)) {
                            throw new RFID_InvalidMessageException(String.format("Response too long for buffer (%1$d).", messageLength - 8));
                        }
                        for (int idx = 0; idx < messageLength - 8; idx++) {
                            // Data starts at index 5, right after the four header bytes and the
                            // code byte.
                            responseBuffer[idx] = receiveBuffer[idx + HeaderLength + 1];
                        }
                        int receivedDataLength = messageLength - 8;
                        // Single-byte reply to the alternate command is reported as 0xAB
                        if ((commandCode != altCommandCode) && (receivedDataLength == 1) && (receiveBuffer[4] == altCommandCode + 1)) {
                            responseBuffer[0] = (byte)(0xAB);
                        }
                    }
                }
            }
        } else {
            // The rest of this frame may still arrive later, so the link is closed here before the
            // error is thrown.
            Shutdown();
            throw new RFID_InvalidMessageException(String.format("Body Timeout. Too few bytes read (%1$d).", amountReceived));
        }
    }

    private void _FormatOutgoingMessage(byte[] message, RFIDReaderSubsystem moduleType, byte messageId, byte[] messageData, int dataLength)
    {
        int messageLength = dataLength + 8;

        // Every subsystem other than RFID_Module, including SendRawData, gets the controller
        // marker bytes.
        if (moduleType == RFIDReaderSubsystem.RFID_Module) {
            message[0] = (byte)0xa5;
            message[1] = (byte)0x5a;

        } else {
            message[0] = (byte)0xb9;
            message[1] = (byte)0x9b;
        }
        // The total length is split high byte first. For example, 9 gives 0x00 0x09.
        message[2] = (byte)(messageLength >> 8);
        message[3] = (byte)messageLength;
        message[4] = messageId;

        for (int idx = 0; idx < dataLength; idx++) {
            message[idx + 5] = messageData[idx];
        }
        // The checksum is computed after the length, code and data are in place, because it covers
        // them.
        message[dataLength + 5] = _CalculateCheckSum(message, dataLength);
        message[dataLength + 6] = 0x0d;
        message[dataLength + 7] = 0x0a;
    }

    /**
     * Returns the XOR of content[2] through content[dataSize + 4]. For example, with dataSize 1 it
     * is the two length bytes XOR the code XOR the single data byte.
     */
    private byte _CalculateCheckSum(byte[] content, int dataSize)
    {
        byte checkSum = 0;
        for (int idx = 2; idx < dataSize + 5; idx++)
            checkSum ^= content[idx];

        return checkSum;
    }

    /**
     * A socket timeout of 0 makes reads wait without limit, so assigning this to ReceiveTimeout
     * makes receives block until data or an error arrives.
     */
    public static int getInfiniteTimeout() {
        return INFINITE_TIMEOUT;
    }
}
