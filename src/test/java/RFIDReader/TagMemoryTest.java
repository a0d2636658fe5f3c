/*
 * Checks tag memory access through RFIDReader_2 against a ReaderStandIn server holding one tag. It
 * covers user-bank and EPC-bank writes and reads, refusal for an unmatched TID or a range past the
 * end, lock and unlock with the access password, kill with the kill password, and a sensor read.
 * Every access selects the tag by a 32-bit TID mask, because writes change the EPC but never the
 * TID. The bytes and words helpers are package-level, and TagReadTest uses them too.
 */
package RFIDReader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import RFIDReader.RFIDReader_2.RFIDStatus;

/** Reading, writing, locking and killing tags, and sensor tag reads. */
public class TagMemoryTest extends StandInTestBase {
    static final String EPC = "E20034120000000000000001", TID = "E2801105";

    /**
     * Turns each pair of hex digits into one byte, so "E280" gives {0xE2, 0x80}; the cast keeps
     * 0xE2 = 226 as the signed value -30, and an odd final digit is dropped.
     */
    static byte[] bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    /** Selects the tag by its TID, which writes do not change. */
    private static TagMask tidMask(String tid) {
        TagMask mask = new TagMask();
        mask.maskBank = mask.TID_BANK;
        // 32 bits covers the four bytes that bytes makes from an eight-digit TID.
        mask.maskBitLength = 32;
        mask.mask = bytes(tid);
        return mask;
    }

    /**
     * Each int is cast to short, so 0xABCD = 43981 is stored as -21555, the same 16 bits.
     */
    static TagFields words(int bank, int start, int... data) {
        TagFields fields = new TagFields();
        fields.dataBank = (byte) bank;
        fields.dataStartWord = start;
        fields.dataWordLength = data.length;
        fields.data = new short[data.length];
        for (int i = 0; i < data.length; i++) fields.data[i] = (short) data[i];
        return fields;
    }

    private void startWithTag() throws Exception {
        // The last field supplies the tag's user memory: 16 hex digits are four words, 0x0123,
        // 0x4567, 0x89AB and 0xCDEF, which the reads below expect.
        start("--tag", EPC + ",0,-50," + TID + ",0123456789ABCDEF");
    }

    @Test
    public void writeReadAndNewEpc() throws Exception {
        startWithTag();
        // Two words go to user words 1 and 2; a three-word read from word 0 then shows 0x0123
        // unchanged ahead of them.
        TagFields written = reader.WriteTagData(0, tidMask(TID), words(3, 1, 0x1234, 0xABCD));
        assertEquals(0, written.errorCode);
        TagFields read = reader.ReadTagData(0, tidMask(TID), words(3, 0, 0, 0, 0));
        assertEquals(0, read.errorCode);
        assertArrayEquals(new short[] {0x0123, 0x1234, (short) 0xABCD}, read.data);

        // Writes six words from EPC-bank word 2, so the tag's EPC becomes 3000 0000 0000 0000 0000
        // 0042 and a single read reports it in dashed form.
        assertEquals(0, reader.WriteTagData(0, tidMask(TID), words(1, 2, 0x3000, 0, 0, 0, 0, 0x0042)).errorCode);
        assertEquals(TagReadTest.dashed("300000000000000000000042"), reader.ReadTag().EPC);

        assertNotEquals(0, reader.ReadTagData(0, tidMask("E2000000"), words(3, 0, 0)).errorCode);
        assertNotEquals(0, reader.WriteTagData(0, tidMask("E2000000"), words(3, 0, 1)).errorCode);
        // User memory has four words, 0 to 3, so a two-word read from word 3 runs past the end and
        // must fail.
        assertNotEquals(0, reader.ReadTagData(0, tidMask(TID), words(3, 3, 0, 0)).errorCode);
    }

    @Test
    public void lockAndKill() throws Exception {
        startWithTag();
        TagMask mask = tidMask(TID);
        TagFields result = new TagFields();
        // access password 0x11223344, kill password 0x55667788
        assertEquals(0, reader.WriteTagData(0, mask, words(0, 0, 0x5566, 0x7788, 0x1122, 0x3344)).errorCode);
        // Both of these lock calls fail: the first passes the raw value 3 as the lock state, and
        // the second passes the correct lock state with access password 0.
        assertEquals(RFIDStatus.FAILED, reader.LockTagData(0x11223344, mask, 0, 0, 0, 3, result));
        assertEquals(RFIDStatus.FAILED, reader.LockTagData(0, mask, 0, 0, 0, RFIDLockState.Lock, result));
        assertEquals(RFIDStatus.OK, reader.LockTagData(0x11223344, mask, 0, 0, 0, RFIDLockState.Lock, result));
        // Once the bank is locked, a write with password 0 fails and one with the access password
        // succeeds.
        assertNotEquals(0, reader.WriteTagData(0, mask, words(3, 0, 0x7777)).errorCode);
        assertEquals(0, reader.WriteTagData(0x11223344, mask, words(3, 0, 0x7777)).errorCode);
        assertEquals(RFIDStatus.OK, reader.LockTagData(0x11223344, mask, 0, 0, 0, RFIDLockState.Unlock, result));
        // After the unlock, a write with password 0 works again.
        assertEquals(0, reader.WriteTagData(0, mask, words(3, 0, 0x8888)).errorCode);

        // A wrong kill password fails and sets errorCode in result.
        assertEquals(RFIDStatus.FAILED, reader.KillTag(0x12345678, mask, result));
        assertNotEquals(0, result.errorCode);
        assertEquals(RFIDStatus.OK, reader.KillTag(0x55667788, mask, result));
        // Once killed, the tag no longer answers, so a single read gives "No Data" and a second
        // kill fails.
        assertEquals("No Data", reader.ReadTag().EPC);
        assertEquals(RFIDStatus.FAILED, reader.KillTag(0x55667788, mask, result));
    }

    /** A sensor read of two user words from word 1, of the tag with this TID. */
    private RFMicronSensorData sensorRead(String tid) throws Exception {
        // The TID bytes select the tag; the two words read are expected to be user words 1 and 2.
        RFMicronSensorData sensor = new RFMicronSensorData((byte) 0, (byte) 1, (byte) 2, (byte) 3, bytes(tid),
                (short) 0, (short) 32, (short) 1, 0);
        sensor.dataWordLength = 2;
        sensor.data = new short[2];
        return reader.ReadRfMicronSensorData(sensor);
    }

    @Test
    public void sensorTagData() throws Exception {
        startWithTag();
        RFMicronSensorData sensor = sensorRead(TID);
        assertEquals(0, sensor.errorCode);
        // These are words 1 and 2 of the tag's user memory, 0x4567 and 0x89AB.
        assertArrayEquals(new short[] {0x4567, (short) 0x89AB}, sensor.data);
        assertNotEquals(0, sensorRead("E2000000").errorCode);
    }
}
