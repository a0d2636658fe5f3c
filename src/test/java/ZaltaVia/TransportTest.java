/*
 * Tests the ZaltaVia_2 frame link and RFIDReader_2 connection handling against a ReaderStandIn
 * server and small socket servers built here. Those servers return fixed frames made by frame,
 * either to every request on one connection (answering) or once per connection before closing it
 * (oneReplyEach). The tests cover data exchange, moving a link to another address, IPv6, the
 * rejection of malformed replies, and relinking after lost frames or closed connections. frame and
 * oneReplyEach are public so that TagReadTest can use them.
 */
package ZaltaVia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import RFIDReader.RFIDReader_2;
import ZaltaVia.ZaltaVia_2.RFIDReaderSubsystem;
import stubs.ReaderStandIn;

public class TransportTest {
    private static final String HOST = "127.0.0.1";
    private ReaderStandIn standIn;

    @Before
    public void startStandIn() throws IOException {
        standIn = ReaderStandIn.start("--port", "0");
    }

    @After
    public void stopStandIn() throws IOException {
        standIn.close();
    }

    /** A frame with a correct checksum, as a reader sends it. */
    public static byte[] frame(int sync0, int sync1, int code, int... data) {
        // Eight bytes of framing surround the data: two sync bytes, a zero byte 2, the length, the
        // code, then after the data a checksum, CR and LF.
        byte[] frame = new byte[data.length + 8];
        frame[0] = (byte) sync0;
        frame[1] = (byte) sync1;
        frame[3] = (byte) frame.length;
        frame[4] = (byte) code;
        for (int i = 0; i < data.length; i++) frame[5 + i] = (byte) data[i];
        // The checksum is the XOR of byte 2 up to the last data byte; for frame(0xb9, 0x9b, 0x01,
        // 9, 9, 9), length 11, that is 0 ^ 11 ^ 1 ^ 9 ^ 9 ^ 9 = 3.
        for (int i = 2; i < frame.length - 3; i++) frame[frame.length - 3] ^= frame[i];
        frame[frame.length - 2] = 0x0d;
        frame[frame.length - 1] = 0x0a;
        return frame;
    }

    /** A plain server that answers each request it reads with the given bytes. */
    private static ServerSocket answering(InetAddress address, byte[] reply) throws IOException {
        // Port 0 picks a free port, bound only to the given address, so the IPv6 test listens on
        // ::1 alone.
        ServerSocket server = new ServerSocket(0, 5, address);
        Thread thread = new Thread(() -> {
            // Accepts a single connection and replies each time a read returns data; closing the
            // server ends the accept or read with an IOException, which ends the thread.
            try (Socket socket = server.accept()) {
                byte[] request = new byte[256];
                while (socket.getInputStream().read(request) > 0) socket.getOutputStream().write(reply);
            } catch (IOException e) {
                // closed
            }
        });
        // A daemon thread cannot keep the JVM alive once the tests finish.
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    /**
     * A server that reads one request on each connection it takes, writes that connection's reply
     * and closes it, as a reader that drops the link does; after the last reply it takes no more.
     */
    public static ServerSocket oneReplyEach(byte[]... replies) throws IOException {
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName(HOST));
        Thread thread = new Thread(() -> {
            // The server socket is closed after the last reply, so later connection attempts are
            // refused.
            try (server) {
                for (byte[] reply : replies) {
                    try (Socket socket = server.accept()) {
                        // A single read is taken as the whole request, and the reply is written
                        // whatever it held.
                        socket.getInputStream().read(new byte[256]);
                        socket.getOutputStream().write(reply);
                    }
                }
            } catch (IOException e) {
                // closed
            }
        });
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    @Test
    public void exchangesFramesAndRelinks() throws Exception {
        byte[] response = new byte[100];
        // SendMessage returns the data length, 3, and copies only the data into response, so
        // response[0] is the first data byte.
        try (ServerSocket other = answering(InetAddress.getByName(HOST), frame(0xb9, 0x9b, 0x01, 9, 9, 9))) {
            ZaltaVia_2 link = new ZaltaVia_2(HOST, other.getLocalPort());
            assertEquals(3, link.SendMessage(response, 100, RFIDReaderSubsystem.RFID_Controller, (byte) 0x00));
            assertEquals(9, response[0]);

            // The same link object is moved to the ReaderStandIn server, and the next exchange
            // goes there.
            link.SetIPv4CommLink(HOST, standIn.port());
            assertEquals(3, link.SendMessage(response, 100, RFIDReaderSubsystem.RFID_Controller, (byte) 0x00));
            assertArrayEquals(new byte[] {1, 2, 0}, Arrays.copyOf(response, 3));

            byte[] name = "Gate\0".getBytes(StandardCharsets.US_ASCII);
            // The name is sent with its trailing NUL; code 0xa0 then reads it back in a 32-byte
            // reply whose first four bytes are the name.
            assertEquals(1, link.DoSendReceive(response, 100, RFIDReaderSubsystem.RFID_Controller, (byte) 0xa2, name, name.length));
            link.SetIPv6Address("");
            assertEquals(32, link.SendMessage(response, 100, RFIDReaderSubsystem.RFID_Controller, (byte) 0xa0));
            assertEquals("Gate", new String(response, 0, 4, StandardCharsets.US_ASCII));
            link.Shutdown();
        }
        // Built against port 1 and moved before its first call, so the name must come from the
        // ReaderStandIn server, which kept it from the link above.
        RFIDReader_2 reader = new RFIDReader_2(HOST, 1);
        reader.SetIPv4CommLink(HOST, standIn.port());
        assertEquals("Gate", reader.GetReaderName());
        reader.Shutdown();
        // The stand-in serves one connection at a time: a second reader goes through only after Shutdown.
        assertEquals("Gate", new RFIDReader_2(HOST, standIn.port()).GetReaderName());
    }

    @Test
    public void ipv6AddressTakesEffectOnReconnect() throws Exception {
        // The reader is given the IPv4 host, but the server listens only on ::1, so the read
        // succeeds only if SetIPv6Address is used for the connection.
        try (ServerSocket v6 = answering(InetAddress.getByName("::1"), frame(0xb9, 0x9b, 0x01, 6, 6, 6))) {
            RFIDReader_2 reader = new RFIDReader_2(HOST, v6.getLocalPort());
            reader.SetIPv6Address("::1");
            // The three data bytes 6, 6, 6 are reported as "V6.6.6".
            assertEquals("V6.6.6", reader.GetHardwareId());
        }
    }

    @Test
    public void alternateCommandsSingleByteReplyReadsAsClearToSend() throws Exception {
        // The reply carries code 0x8d with a single data byte of 0.
        try (ServerSocket server = answering(InetAddress.getByName(HOST), frame(0xa5, 0x5a, 0x8d, 0))) {
            ZaltaVia_2 link = new ZaltaVia_2(HOST, server.getLocalPort());
            link.SendMessageNoReply(RFIDReaderSubsystem.RFID_Module, (byte) 0x8c);
            byte[] response = new byte[10];
            // DoReceive is expected to return a length of 1 with 0xAB in response, not the frame's
            // data byte.
            assertEquals(1, link.DoReceive(response, 10, RFIDReaderSubsystem.RFID_Module, (byte) 0x82, (byte) 0x8c));
            assertEquals((byte) 0xAB, response[0]);
        }
    }

    @Test
    public void malformedRepliesAreRejected() throws Exception {
        byte[] badTrailer = frame(0xb9, 0x9b, 0x01, 1, 2, 3);
        badTrailer[badTrailer.length - 1] = 0x0b;
        byte[] badChecksum = frame(0xb9, 0x9b, 0x01, 1, 2, 3);
        badChecksum[badChecksum.length - 3] ^= 0x40;
        // In order: the wrong sync pair, a bad last trailer byte, a checksum with one bit flipped,
        // and code 0x03 where the exchanges above accept 0x01 for request 0x00.
        byte[][] replies = {frame(0xa5, 0x5a, 0x01, 1, 2, 3), badTrailer, badChecksum, frame(0xb9, 0x9b, 0x03, 1, 2, 3)};
        for (byte[] reply : replies) {
            try (ServerSocket server = answering(InetAddress.getByName(HOST), reply)) {
                ZaltaVia_2 link = new ZaltaVia_2(HOST, server.getLocalPort());
                assertThrows(RFID_InvalidMessageException.class,
                        () -> link.SendMessage(new byte[100], 100, RFIDReaderSubsystem.RFID_Controller, (byte) 0x00));
                link.Shutdown();
            }
        }
    }

    @Test
    public void aLostFrameOrClosedLinkLinksAnew() throws Exception {
        // A length byte of 3 is shorter than the 8 framing bytes, and a complete frame follows it
        // in the same reply.
        byte[] badLength = {(byte) 0xb9, (byte) 0x9b, 0, 3};
        byte[] stale = frame(0xb9, 0x9b, 0x01, 7);
        byte[] badLengthThenStale = Arrays.copyOf(badLength, badLength.length + stale.length);
        System.arraycopy(stale, 0, badLengthThenStale, badLength.length, stale.length);
        byte[] response = new byte[100];
        // Only the first six bytes of the frame are sent before the connection closes.
        byte[] cutShort = Arrays.copyOf(frame(0xb9, 0x9b, 0x01, 7, 7, 7), 6);
        // Five one-shot connections answer in turn: the bad length with a stale frame, data 8, a
        // frame cut short, data 9, and data 10; after that, connections are refused.
        try (ServerSocket server = oneReplyEach(badLengthThenStale, frame(0xb9, 0x9b, 0x01, 8), cutShort,
                frame(0xb9, 0x9b, 0x01, 9), frame(0xb9, 0x9b, 0x01, 10))) {
            ZaltaVia_2 link = new ZaltaVia_2(HOST, server.getLocalPort());
            assertThrows(RFID_InvalidMessageException.class,
                    () -> link.SendMessage(response, 100, RFIDReaderSubsystem.RFID_Controller, (byte) 0x00));
            // The rest of the bad reply is not taken as this one.
            assertEquals(1, link.SendMessage(response, 100, RFIDReaderSubsystem.RFID_Controller, (byte) 0x00));
            // The 8 comes from the second connection, not the stale 7 left over on the first.
            assertEquals(8, response[0]);
            // The reader has closed the link: a receive sees it, and the next exchange links anew.
            assertThrows(Exception.class,
                    () -> link.SendMessage(response, 100, RFIDReaderSubsystem.RFID_Controller, (byte) 0x00));
            // A reply cut short before the reader closes the link.
            assertThrows(RFID_InvalidMessageException.class,
                    () -> link.SendMessage(response, 100, RFIDReaderSubsystem.RFID_Controller, (byte) 0x00));
            assertEquals(1, link.SendMessage(response, 100, RFIDReaderSubsystem.RFID_Controller, (byte) 0x00));
            assertEquals(9, response[0]);
            // Closed again: a send sees it once the reader has refused the first one.
            link.SendMessageNoReply(RFIDReaderSubsystem.RFID_Controller, (byte) 0x00);
            // The pause gives the closed connection time to refuse the first send, so the second
            // send fails.
            Thread.sleep(100);
            assertThrows(Exception.class, () -> link.SendMessageNoReply(RFIDReaderSubsystem.RFID_Controller, (byte) 0x00));
            assertEquals(1, link.SendMessage(response, 100, RFIDReaderSubsystem.RFID_Controller, (byte) 0x00));
            // The 10 comes from the fifth connection, which the link opened after the failed send.
            assertEquals(10, response[0]);
        }
    }
}
