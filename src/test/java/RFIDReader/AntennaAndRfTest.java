/*
 * Checks that antenna and RF settings written through RFIDReader_2 come back unchanged from a
 * ReaderStandIn server. It also checks that values given as ReaderStandIn start options (connected
 * antennas, reader type, region, environment RSSI) are reported by the matching getters. Each test
 * first calls start from StandInTestBase with its options. It then works through set-then-get
 * pairs on one reader, so each getter sees the state left by the setter before it.
 */
package RFIDReader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import RFIDReader.RFIDReader_2.MODULE_TYPE;
import RFIDReader.RFIDReader_2.RFIDStatus;

/** Antenna setup and RF settings. */
public class AntennaAndRfTest extends StandInTestBase {

    @Test
    public void antennaSetup() throws Exception {
        start();
        // 40000 is above the signed 16-bit maximum of 32767, so this round trip fails if any step
        // narrows the read time to a signed short.
        assertTrue(reader.SetReadGapTimes(new ReadGapTimes(40000, 40)));
        ReadGapTimes times = reader.GetReadGapTimes();
        assertEquals(40000, times.readTime);
        assertEquals(40, times.gapTime);

        assertTrue(reader.SetReadSequence(new int[] {2, 0, 1}));
        assertArrayEquals(new int[] {2, 0, 1}, reader.GetReadSequence());
        // A sequence of 17 entries is refused by throwing RFIDReaderDataException, not by
        // returning false.
        assertThrows(RFIDReaderDataException.class, () -> reader.SetReadSequence(new int[17]));

        assertTrue(reader.SetActiveAntenna(2));
        assertEquals(2, reader.GetActiveAntenna());

        // Only antenna 1's powers are set; the other entries are left as the constructor made
        // them, and the whole table read back must still match entry by entry.
        PowerSettings powers = new PowerSettings(4);
        // 20.4 * 100 and 19.9 * 100 fall just short of whole numbers in floating point.
        powers.readPowers[1] = 20.4;
        // Scaled by 100, a product just below 2040 that is truncated to 2039 would read back as
        // 20.39, outside the 0.001 tolerance, so these assertions catch truncation.
        powers.writePowers[1] = 19.9;
        assertTrue(reader.SetAntennaPower(1, powers));
        PowerSettings all = reader.GetAntennaPowers();
        assertEquals(4, all.numberOfSettings);
        assertArrayEquals(powers.readPowers, all.readPowers, 0.001);
        assertArrayEquals(powers.writePowers, all.writePowers, 0.001);
        // GetAntennaPowers1 is a second getter for the same table and must agree with
        // GetAntennaPowers.
        PowerSettings four = reader.GetAntennaPowers1();
        assertArrayEquals(powers.readPowers, four.readPowers, 0.001);
        assertArrayEquals(powers.writePowers, four.writePowers, 0.001);

        // The module setting holds a single entry, with the two values swapped relative to antenna
        // 1, so a read/write mix-up shows.
        PowerSettings module = new PowerSettings(1);
        module.readPowers[0] = 19.9;
        module.writePowers[0] = 20.4;
        assertTrue(reader.SetModulePower(module));
        PowerSettings read = reader.GetModulePowerSetting();
        assertEquals(19.9, read.readPowers[0], 0.001);
        assertEquals(20.4, read.writePowers[0], 0.001);
    }

    @Test
    public void connectedAntennasFollowTheReaderType() throws Exception {
        // Antennas 0 and 2 are marked true, matching the "--antennas 0,2" option given below.
        boolean[] expected = {true, false, true, false};
        start("--antennas", "0,2", "--type", "Dock S331111");
        assertArrayEquals(expected, reader.GetConnectedAntennas(MODULE_TYPE.MTYPE_01));
        assertEquals(-8.0, reader.GetPortReturnLoss(0), 0.001);
        assertEquals(18.0, reader.GetPortReturnLoss(1), 0.001);
        assertEquals(14.08, reader.GetMTIPortReturnLoss(2), 0.001);
        // For this reader type, MTYPE_02 must report the same connected antennas as MTYPE_01.
        assertArrayEquals(expected, reader.GetConnectedAntennas(MODULE_TYPE.MTYPE_02));
        // The reader is shut down and the server closed here because the next start replaces both
        // fields, and the @After method closes only the last server.
        reader.Shutdown();
        standIn.close();

        // The same antennas on a different reader type must still give this answer for MTYPE_01.
        start("--antennas", "0,2", "--type", "Dock Portal");
        assertArrayEquals(expected, reader.GetConnectedAntennas(MODULE_TYPE.MTYPE_01));
    }

    @Test
    public void rfSettings() throws Exception {
        start("--region", "4", "--env-rssi", "-72.5");
        // Every field gets a nonzero value, so a field the reader leaves at 0 fails the comparison
        // through fields.
        InventoryParameters params = new InventoryParameters();
        params.target = 5;
        params.action = 3;
        params.truncateReply = 1;
        params.dynamicQ = 1;
        params.startQ = 4;
        params.minQ = 2;
        params.maxQ = 9;
        params.divideRatio = 1;
        params.encoding = 2;
        params.pilotTone = 1;
        params.select = 2;
        params.session = 1;
        params.targetA_B = 1;
        params.linkFrequency = 5;
        assertEquals(RFIDStatus.OK, reader.SetGen2Params(params));
        assertArrayEquals(fields(params), fields(reader.GetGen2Params()));
        // Setting the session alone must change only that field of the Gen2 parameters, so the
        // expected copy is updated to session 3 and compared in full again.
        assertEquals(RFIDStatus.OK, reader.SetSessionParameter((byte) 3));
        params.session = 3;
        assertArrayEquals(fields(params), fields(reader.GetGen2Params()));
        assertEquals(3, reader.GetSessionParameter());

        // SearchModeSingle is read from the reader instance, not as a static constant.
        assertTrue(reader.SetSearchMode(reader.SearchModeSingle));
        assertEquals(reader.SearchModeSingle, reader.GetSearchMode());
        assertTrue(reader.SetLinkParams((byte) 0x23, true));
        assertEquals(0x23, reader.GetLinkParams());
        // The phase-1 time of 40000 is again above 32767, so a signed 16-bit encoding would fail
        // here.
        assertTrue(reader.SetExpressoModePrams(new ExpressoModeParameters(40000, (byte) 4)));
        ExpressoModeParameters expresso = reader.GetExpressoModeParams();
        assertEquals(40000, expresso.phase1Time);
        assertEquals(4, expresso.phase2StartQ);

        SelectParameters select = new SelectParameters();
        select.inventoryMode = 1;
        select.preSelectCount = 3;
        assertTrue(reader.SetSelectParameters(select));
        // GetSelectParameters fills the object passed to it; the same object is filled again
        // below, so the second check sees only the second setting.
        SelectParameters read = new SelectParameters();
        reader.GetSelectParameters(read);
        assertEquals(1, read.inventoryMode);
        assertEquals(3, read.preSelectCount);
        // The byte overload must store the same two values as the object form.
        assertTrue(reader.SetSelectParameters((byte) 2, (byte) 5));
        reader.GetSelectParameters(read);
        assertEquals(2, read.inventoryMode);
        assertEquals(5, read.preSelectCount);

        // The region code 4 and the environment RSSI come from the start options.
        assertEquals(4, reader.GetRegionCode());
        assertEquals("Europe", reader.GetRegionSetting());
        assertEquals(-72.5, reader.GetEnvRSSI(), 0.001);

        assertTrue(reader.SetDRMState(true));
        assertTrue(reader.GetDRMState());
        assertTrue(reader.SetDRMState(false));
        assertFalse(reader.GetDRMState());
        // Only acceptance is checked; the key text, with CRLF line ends, is not read back.
        assertTrue(reader.SetCustomerKey("key one\r\nkey two\r\n"));
    }

    /**
     * Flattens the 14 byte fields in one fixed order, so a single assertArrayEquals compares them
     * all and names the index of any mismatch.
     */
    private static byte[] fields(InventoryParameters p) {
        return new byte[] {p.target, p.action, p.truncateReply, p.dynamicQ, p.startQ, p.minQ, p.maxQ,
            p.divideRatio, p.encoding, p.pilotTone, p.select, p.session, p.targetA_B, p.linkFrequency};
    }
}
