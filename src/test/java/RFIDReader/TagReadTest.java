/*
 * Checks single tag reads, the inventory filter, and continuous reads delivered through each
 * handler kind of RFIDReader_2. Handlers run on the reader's read thread, and collect sorts what
 * they get into thread-safe lists, counting down a latch on the DONE record that ends the read.
 * Most tests set the clock, GPS and read sequence through the first reader and shut it down before
 * a second reader starts reading, because the server takes one connection at a time. The last test
 * uses a bare server from TransportTest to cut the link mid-read.
 */
package RFIDReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import ZaltaVia.TransportTest;

/** Single reads with the inventory filter, and continuous reads through each handler kind. */
public class TagReadTest extends StandInTestBase {
    /**
     * The two EPCs differ only in their last byte, which the one-byte filter in
     * singleReadAndFilter uses.
     */
    static final String EPC_1 = "E20034120000000000000001", EPC_2 = "E20034120000000000000002";
    // Its epoch seconds have the high bit set in two bytes, which a decoder must mask.
    static final String READER_TIME = "2100-01-01T00:00:00";

    /**
     * Written from the read thread and read from the test thread, hence the copy-on-write lists
     * and a one-shot latch for the end of the read.
     */
    private final List<TagReadInfo> reads = new CopyOnWriteArrayList<>();
    private final List<GPSData> positions = new CopyOnWriteArrayList<>();
    private final CountDownLatch done = new CountDownLatch(1);

    /** EPC_1 gets a PC whose low byte is 0x80 or above; its EPC length stays 6 words. */
    private void startWithTags() throws Exception {
        // The tags sit on antennas 1 and 3; the GPS option leaves elevation empty.
        start("--tag", EPC_1 + ",1,-55.5", "--tag", EPC_2 + ",3,-61", "--gps", "48.8566,2.3522,,12.25,270.5");
        // Writes EPC-bank word 1, the PC: 0x3080 >> 11 is 6, so the PC still declares 6 EPC words
        // while its low byte is 0x80.
        assertEquals(0, reader.WriteTagData(0, epcMask(EPC_1), TagMemoryTest.words(1, 1, 0x3080)).errorCode);
    }

    static TagMask epcMask(String epc) {
        TagMask mask = new TagMask();
        mask.maskBank = mask.EPC_BANK;
        // Start bit 0x20 is bit 32, that is, word 2 of the EPC bank, where the written EPC begins;
        // 96 bits cover the 24 hex digits.
        mask.maskStartBitAddress = 0x20;
        mask.maskBitLength = 96;
        mask.mask = TagMemoryTest.bytes(epc);
        return mask;
    }

    static String dashed(String hex) {
        // Puts a dash after every pair of characters except the last, so "E201" becomes "E2-01",
        // the form in which the reader reports EPCs.
        return hex.replaceAll("(..)(?!$)", "$1-");
    }

    /**
     * The end of a read can arrive either as a TagReadInfo whose tagReadStatus is DONE or as any
     * record whose status is DONE; both count down the latch.
     */
    private void collect(SensorInfo info) {
        boolean tagDone = info instanceof TagReadInfo && ((TagReadInfo) info).tagReadStatus == TagReadInfo.DONE;
        if (tagDone || info.status == TagReadInfo.DONE) {
            done.countDown();
        } else if (info instanceof TagReadInfo) {
            reads.add((TagReadInfo) info);
        } else if (info instanceof GPSData) {
            positions.add((GPSData) info);
        }
    }

    /**
     * Sets the clock through the first reader and closes it, so that r's first call is
     * StartContinuousRead; reads for a while, stops, and waits for the read thread's last record.
     */
    private void readAndStop(RFIDReader_2 r) throws Exception {
        assertTrue(reader.SetReaderDateAndTime(READER_TIME));
        // The server takes one connection at a time, so r can connect only after this shutdown.
        reader.Shutdown();
        assertTrue(r.StartContinuousRead());
        Thread.sleep(700);
        assertTrue(r.StopContinuousRead());
        // The read thread's DONE record must arrive within 5 seconds of the stop.
        assertTrue("read thread ended", done.await(5, TimeUnit.SECONDS));
        // Called before the first ordinary request after the read, as in every stop sequence here;
        // GetOperatingMode then confirms the reader is Idle.
        r.ResetReceiveTimeout();
        assertEquals("Idle", r.GetOperatingMode());
        r.Shutdown();
    }

    private void assertBothTagsRead() {
        // PC 0x3080 and an epcLength of 12 bytes (6 words) check that the PC written in
        // startWithTags is decoded as written.
        assertTrue(reads.stream().anyMatch(t -> t.EPC.equals(dashed(EPC_1)) && t.antennaNumber == 1 && t.RSSI == -55.5
            && t.PC == 0x3080 && t.epcLength == 12));
        assertTrue(reads.stream().anyMatch(t -> t.EPC.equals(dashed(EPC_2)) && t.antennaNumber == 3 && t.RSSI == -61.0));
        // Each timestamp must lie within 5 seconds after READER_TIME, so the check fails if
        // timestamps come from the host clock.
        for (TagReadInfo read : reads) assertReaderTime(read.timeStamp);
    }

    private static void assertReaderTime(LocalDateTime timeStamp) {
        long seconds = Duration.between(LocalDateTime.parse(READER_TIME), timeStamp).getSeconds();
        assertTrue("timestamp " + timeStamp, seconds >= 0 && seconds < 5);
    }

    @Test
    public void singleReadAndFilter() throws Exception {
        startWithTags();
        // With no filter, the single read is expected to give EPC_1 on antenna 1.
        SingleTagInfo tag = reader.ReadTag();
        assertEquals(dashed(EPC_1), tag.EPC);
        assertEquals(-55.5, tag.RSSI, 0.001);
        assertEquals(1, tag.antennaNumber);

        // This mask matches neither tag, so the read gives "No Data".
        TagMask filter = epcMask("E20034120000000000000009");
        assertTrue(reader.SetInventoryFilter(filter));
        assertEquals("No Data", reader.ReadTag().EPC);
        assertTrue(reader.ClearInventoryFilter(false));
        assertEquals(dashed(EPC_1), reader.ReadTag().EPC);

        // Bit 0x20 + 88 is the start of the EPC's last byte, which is 0x02 only for EPC_2, so the
        // read must pick that tag.
        filter.maskStartBitAddress = 0x20 + 88;
        filter.maskBitLength = 8;
        filter.mask = new byte[] {0x02};
        assertTrue(reader.SetInventoryFilter(filter));
        assertEquals(dashed(EPC_2), reader.ReadTag().EPC);
    }

    @Test
    public void continuousReadWithTagHandler() throws Exception {
        startWithTags();
        // The cast picks the OnTagReadResponse constructor, since a method reference alone could
        // fit more than one handler type.
        readAndStop(new RFIDReader_2(HOST, standIn.port(), (OnTagReadResponse) this::collect));
        assertBothTagsRead();
    }

    @Test
    public void continuousReadWithReaderHandler() throws Exception {
        startWithTags();
        // A one-element array lets the lambda record which reader it was called with, so the test
        // can check that it is r.
        RFIDReader_2[] reporter = new RFIDReader_2[1];
        RFIDReader_2 r = new RFIDReader_2(HOST, standIn.port(), (OnTagReadWithReaderResponse) (info, from) -> {
            reporter[0] = from;
            collect(info);
        });
        readAndStop(r);
        assertBothTagsRead();
        assertTrue(reporter[0] == r);
    }

    @Test
    public void continuousReadWithSensorHandlerReportsGps() throws Exception {
        startWithTags();
        SensorDataReadResponse handler = (info, from, tag) -> collect(info);
        // The four-argument constructor takes the sensor handler and null; GPS records are
        // switched into the stream through the first reader before readAndStop closes it.
        RFIDReader_2 r = new RFIDReader_2(HOST, standIn.port(), handler, null);
        GPSConfig gps = new GPSConfig();
        gps.include_in_data_stream = true;
        assertTrue(reader.SetGPSConfiguration(gps));
        readAndStop(r);
        assertBothTagsRead();
        assertTrue(positions.size() > 0);
        assertEquals("48.8566", positions.get(0).latitude.toString());
        // The empty elevation reads as 0 and the fields after it are still read.
        assertEquals(0, positions.get(0).elevation.signum());
        assertEquals("270.5", positions.get(0).heading.toString());
        assertTrue(positions.get(0).gpsTime != null);
        assertReaderTime(positions.get(0).timeStamp);
    }

    @Test
    public void switchedHandlerAndReadSequence() throws Exception {
        startWithTags();
        // If this handler still ran after the switch it would add null entries, and the allMatch
        // below would throw on them.
        OnTagReadResponse replaced = info -> reads.add(null);
        RFIDReader_2 r = new RFIDReader_2(HOST, standIn.port(), replaced);
        r.SetSensorReadWithReaderCallback((info, from, tag) -> collect(info));
        // With only antenna 3 in the sequence, only EPC_2, which sits on antenna 3, may be read.
        assertTrue(reader.SetReadSequence(new int[] {3}));
        readAndStop(r);
        assertTrue(reads.size() > 0);
        assertTrue(reads.stream().allMatch(t -> t.EPC.equals(dashed(EPC_2)) && t.antennaNumber == 3));
    }

    @Test
    public void pauseThenReadsGoOn() throws Exception {
        startWithTags();
        RFIDReader_2 r = new RFIDReader_2(HOST, standIn.port(), (OnTagReadResponse) this::collect);
        reader.Shutdown();
        r.StartContinuousRead();
        Thread.sleep(300);
        // With argument 2 the stop acts as a pause: the count stays the same from 300 ms to 1300
        // ms after it and has grown by 2800 ms.
        assertTrue(r.StopContinuousRead((byte) 2));
        Thread.sleep(300);
        int paused = reads.size();
        Thread.sleep(1000);
        assertEquals(paused, reads.size());
        Thread.sleep(1500);
        assertTrue(reads.size() > paused);
        // The plain stop then ends the read thread, which the latch confirms.
        r.StopContinuousRead();
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void continuousReadNeedsAHandler() throws Exception {
        start();
        reader.GetReaderName();
        // This reader was built without a handler, so starting a continuous read throws
        // RFIDReaderCallbackException.
        assertThrows(RFIDReaderCallbackException.class, () -> reader.StartContinuousRead());
    }

    /**
     * The reader sends one plain tag frame, without the extended trailer, then drops the link and
     * takes no other: each handler kind gets the tag, then one failed record, and its loop ends.
     */
    @Test
    public void aFailedLinkEndsTheReadAndReachesTheHandler() throws Exception {
        // PC 0x0800 (one word), EPC E2 01, RSSI -63.0, antenna 2
        byte[] plainRead = TransportTest.frame(0xa5, 0x5a, 0x83, 0x08, 0x00, 0xE2, 0x01, 0xFD, 0x8A, 2);
        // Kinds 0, 1 and 2 select the tag handler, the handler with reader, and the sensor handler
        // with reader; each gets a fresh one-shot server.
        for (int kind = 0; kind < 3; kind++) {
            List<SensorInfo> got = new CopyOnWriteArrayList<>();
            // The server answers a single connection and then closes, so the read loop loses its
            // link after the one tag frame.
            try (ServerSocket server = TransportTest.oneReplyEach(plainRead)) {
                RFIDReader_2 r = new RFIDReader_2(HOST, server.getLocalPort());
                if (kind == 0) r.SetTagReadCallback(got::add);
                if (kind == 1) r.SetTagReadWithReaderCallback((info, from) -> got.add(info));
                if (kind == 2) r.SetSensorReadWithReaderCallback((info, from, tag) -> got.add(info));
                r.StartContinuousRead();
                long end = System.currentTimeMillis() + 5000;
                while (got.stream().noneMatch(TagReadTest::failed) && System.currentTimeMillis() < end) Thread.sleep(20);
                // The extra wait gives time for a second failed record to arrive, which the next
                // assertion rules out.
                Thread.sleep(300);
                assertEquals("handler " + kind, 1, got.stream().filter(TagReadTest::failed).count());
                assertTrue("handler " + kind, got.stream().anyMatch(info -> info instanceof TagReadInfo
                    && ((TagReadInfo) info).EPC.equals("E2-01") && ((TagReadInfo) info).RSSI == -63.0
                    && ((TagReadInfo) info).antennaNumber == 2));
                r.ResetReceiveTimeout();
                r.Shutdown();
            }
        }
    }

    /**
     * As with DONE, a failure can be marked in either status field.
     */
    private static boolean failed(SensorInfo info) {
        return info.status == TagReadInfo.FAILED
            || info instanceof TagReadInfo && ((TagReadInfo) info).tagReadStatus == TagReadInfo.FAILED;
    }
}
