/*
 * Checks controller-level calls of RFIDReader_2 against a ReaderStandIn server. These cover
 * identity strings and configuration, the reader name and clock, network and heartbeat settings,
 * and saving, restoring, rebooting and resetting the configuration. They also check the error list
 * that a malformed frame fills. The error-list test writes the bad frame through a raw ZaltaVia_2
 * link and shuts that link down before the reader makes its own call. Most checks are set-then-get
 * pairs on the same reader.
 */
package RFIDReader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.time.LocalDateTime;

import org.junit.Test;

import ZaltaVia.ZaltaVia_2;

/** Identity, name and clock, network, saved settings and the error list. */
public class ControllerTest extends StandInTestBase {

    @Test
    public void identity() throws Exception {
        // The expected identity strings and configuration below are what ReaderStandIn reports
        // when started with these options.
        start("--serial", "AB1234", "--type", "Dock Portal", "--config", "5");
        assertEquals("V1.2.0", reader.GetHardwareId());
        assertEquals("V2.5.1", reader.GetFirmwareId());
        assertEquals("2026-08-01 12:00", reader.GetFirmwareBuild());
        assertEquals("AB1234", reader.GetSerialNumber());
        assertEquals("Dock Portal", reader.GetReaderType());
        ReaderConfig config = reader.GetReaderConfiguration();
        assertEquals(4, config.numberOfAntennas);
        assertEquals(3, config.numberOfEthernetPorts);
        assertTrue(config.hasDCInput);
        assertEquals("V1.0.3", reader.GetModuleHardwareId());
        assertEquals("V1.9.4", reader.GetModuleFirmwareId());
        assertEquals("2309737967", reader.GetModuleReaderID());
    }

    @Test
    public void nameAndClock() throws Exception {
        start();
        assertTrue(reader.SetReaderName("Dock door 4"));
        // The quoted name is 32 characters long and is refused, while the 11-character name is
        // accepted; the refused call must leave the earlier name in place.
        assertFalse(reader.SetReaderName("A name that is thirty-two chars."));
        assertEquals("Dock door 4", reader.GetReaderName());

        assertTrue(reader.SetReaderDateAndTime("2031-05-06T07:08:09"));
        // The reader keeps its clock running after the set, so the test allows 0 to 4 seconds
        // between setting it and reading it back.
        LocalDateTime clock = LocalDateTime.parse(reader.GetReaderDateAndTime());
        long drift = Duration.between(LocalDateTime.parse("2031-05-06T07:08:09"), clock).getSeconds();
        assertTrue("clock " + clock, drift >= 0 && drift < 5);
    }

    @Test
    public void networkAndHeartbeat() throws Exception {
        // A free port is above 32767 here, so the short sensorPort is negative.
        start();
        ReaderNetworkSettings settings = new ReaderNetworkSettings();
        settings.SetIPAddress(HOST);
        settings.SetNetmask("255.0.0.0");
        settings.SetGateway("127.0.0.254");
        settings.SetDNSServer("127.0.0.53");
        settings.DHCPActive = false;
        // The cast wraps a port above 32767: port 40000, for example, becomes 40000 - 65536 =
        // -25536.
        settings.sensorPort = (short) standIn.port();
        assertTrue(reader.SetIPv4Info(settings));
        // Compared through toString, so every field that toString prints must survive the round
        // trip.
        assertEquals(settings.toString(), reader.GetIPv4Info().toString());

        ReaderHeartbeatSettings heartbeat = heartbeat(40000);
        assertTrue(reader.SetHeartbeatConfig(heartbeat));
        assertEquals(heartbeat.toString(), reader.GetHeartbeatConfig().toString());
    }

    /**
     * Builds heartbeat settings that differ only in udpPort, so each step below can be told apart
     * by that one number.
     */
    private static ReaderHeartbeatSettings heartbeat(int udpPort) {
        ReaderHeartbeatSettings heartbeat = new ReaderHeartbeatSettings();
        heartbeat.SetIPAddress(HOST);
        heartbeat.udpPort = udpPort;
        heartbeat.interval = 30;
        heartbeat.count = 5;
        return heartbeat;
    }

    @Test
    public void savedSettings() throws Exception {
        start();
        reader.SetHeartbeatConfig(heartbeat(1000));
        // The save keeps port 1000; setting 2000 afterwards changes only the current settings, and
        // the restore brings back 1000.
        assertTrue(reader.SaveCurrentConfiguration());
        reader.SetHeartbeatConfig(heartbeat(2000));
        assertTrue(reader.RestoreSavedConfiguration());
        assertEquals(1000, reader.GetHeartbeatConfig().udpPort);

        reader.SetHeartbeatConfig(heartbeat(2000));
        // A reboot also drops the unsaved port 2000 and starts from the saved 1000.
        assertTrue(reader.Reboot());
        assertEquals(1000, reader.GetHeartbeatConfig().udpPort);

        // The defaults clear the heartbeat port to 0 and put the IPv4 address back to 127.0.0.1.
        assertTrue(reader.ResetToDefaultConfiguration());
        assertEquals(0, reader.GetHeartbeatConfig().udpPort);
        assertArrayEquals(new byte[] {127, 0, 0, 1}, reader.GetIPv4Info().IPv4Address);

        BootloaderInfo bootloader = new BootloaderInfo();
        // The out-parameter form fills port and version, and the int form returns the port alone;
        // both must report 50000.
        reader.GetBootloaderInfo(bootloader);
        assertEquals(50000, bootloader.bootloaderPort);
        assertEquals(1, bootloader.versionMajor);
        assertEquals(4, bootloader.versionMinor);
        assertEquals(50000, reader.GetBootloaderInfo());
    }

    @Test
    public void errorList() throws Exception {
        start();
        // GET_READER_NAME with a wrong checksum
        byte[] bad = {(byte) 0xb9, (byte) 0x9b, 0, 8, (byte) 0xa0, 0x55, 0x0d, 0x0a};
        // A separate raw link sends the bytes unchanged and waits for no reply, and it is shut
        // down before the reader's next call because the server takes one connection at a time.
        ZaltaVia_2 raw = new ZaltaVia_2(HOST, standIn.port());
        raw.SendMessageNoReply(ZaltaVia_2.RFIDReaderSubsystem.SendRawData, (byte) 0, bad, bad.length);
        raw.Shutdown();

        ErrorList errors = reader.GetErrorList();
        assertEquals(1, errors.numberOfErrors);
        // The recorded entry keeps the bad frame's code byte 0xa0 and a time in epoch seconds
        // within 5 of now.
        assertEquals(0xa0, errors.errors[0].data1);
        assertTrue(Math.abs(errors.errors[0].when - System.currentTimeMillis() / 1000) < 5);
        assertTrue(reader.ClearErrorList());
        assertEquals(0, reader.GetErrorList().numberOfErrors);
    }
}
