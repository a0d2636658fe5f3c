/*
 * Checks peripheral settings of RFIDReader_2 against a ReaderStandIn server: the locator signal,
 * general-purpose and 24 V outputs, temperature notification and readings, the automatic-sensing
 * program, connection slots, WiFi and Bluetooth, and GPS data and configuration. Each test starts
 * the server with any options it needs and then makes set-then-get pairs on the same reader.
 * Values given as start options (temperature, GPS position) are read back through the getters.
 */
package RFIDReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

import org.junit.Test;

/** Outputs, temperature, automatic sensing, connectivity and GPS. */
public class PeripheralsTest extends StandInTestBase {

    @Test
    public void outputs() throws Exception {
        start();
        assertTrue(reader.SetLocatorSignalState(true));
        assertTrue(reader.IsLocatorSignalActive());
        // The return of the switch-off is not checked; the getter afterwards confirms it.
        reader.SetLocatorSignalState(false);
        assertFalse(reader.IsLocatorSignalActive());

        // The output byte written with SetGeneralPurposeOutputs is read back through GetGPIOSetup.
        assertTrue(reader.SetGeneralPurposeOutputs((byte) 0x05));
        assertEquals(0x05, reader.GetGPIOSetup());

        // The two flags are the current output state and the startup state, set to different
        // values so that swapped fields show.
        assertTrue(reader.Set24VStatus(new Config24V(true, false)));
        Config24V output = reader.Get24VDCStatus();
        assertTrue(output.state24V);
        assertFalse(output.startupState24V);
    }

    @Test
    public void temperature() throws Exception {
        start("--temp", "87.25");
        TemperatureNotificationSettings settings = new TemperatureNotificationSettings();
        settings.notificationInterval = 300;
        settings.alertInterval = 45;
        // Thresholds with one decimal place check that fractions survive the round trip, both
        // through toString and as numbers.
        settings.warningThreshold = 38.3;
        settings.alertThreshold = 72.6;
        assertTrue(reader.SetTempNotificationSetup(settings));
        TemperatureNotificationSettings read = reader.GetTempNotificationSetup();
        assertEquals(settings.toString(), read.toString());
        assertEquals(38.3, read.warningThreshold, 0.001);
        assertEquals(72.6, read.alertThreshold, 0.001);

        // The reading comes from the --temp start option.
        assertEquals(87.25, reader.GetModuleTemperature(), 0.001);
        // Protection is never set in this test, so this checks the state the reader reports after
        // start.
        assertTrue(reader.GetTemperatureProtect());
    }

    @Test
    public void automaticSensing() throws Exception {
        start();
        // Over 247 characters, so the frame's length needs its high byte.
        String program = "ON TAG SET GPO 1;".repeat(16);
        assertTrue(reader.SetAutoSenseProgram(program));
        assertEquals(program, reader.GetAutoSenseProgram());
        assertTrue(reader.SetAutoSensStartupState(true));
        assertTrue(reader.GetAutoSensStartupState());
        // No continuous read was started, so the mode is still Idle.
        assertEquals("Idle", reader.GetOperatingMode());
    }

    @Test
    public void connectivity() throws Exception {
        start();
        // Slots 1 and 2 are stored separately; each is read back by its own slot number.
        assertTrue(reader.SetConnectionInfo((byte) 1, "TCP:5000"));
        assertTrue(reader.SetConnectionInfo((byte) 2, "UDP:6000"));
        assertEquals("TCP:5000", reader.GetConnectionInfo((byte) 1));
        assertEquals("UDP:6000", reader.GetConnectionInfo((byte) 2));

        // Only the network name comes back from the getter; the password is not returned.
        assertTrue(reader.SetWiFiConfiguration("Warehouse", "secret"));
        assertEquals("Warehouse", reader.GetWiFiConfiguration());

        assertTrue(reader.SetBluetoothConfiguration("00:1A:7D:DA:71:13", "1234"));
        assertEquals("00:1A:7D:DA:71:13", reader.GetBluetoothConfiguration());
        // A short address throws, and a full-length address with non-hex digits returns false;
        // neither replaces the address already stored.
        assertThrows(Exception.class, () -> reader.SetBluetoothConfiguration("00:1A:7D", "1234"));
        assertFalse(reader.SetBluetoothConfiguration("00:1A:7D:DA:71:ZZ", "1234"));
        assertEquals("00:1A:7D:DA:71:13", reader.GetBluetoothConfiguration());
    }

    @Test
    public void gps() throws Exception {
        // The five comma-separated fields are latitude, longitude, elevation, speed and heading,
        // in the order the assertions read them.
        start("--gps", "48.8566,2.3522,35.5,12.25,270.5");
        GPSData position = reader.GetGPSData();
        // BigDecimal.equals compares scale as well as value, so each number must keep the scale of
        // its text, "35.5" not "35.50".
        assertEquals(new BigDecimal("48.8566"), position.latitude);
        assertEquals(new BigDecimal("2.3522"), position.longitude);
        assertEquals(new BigDecimal("35.5"), position.elevation);
        assertEquals(new BigDecimal("12.25"), position.speed);
        assertEquals(new BigDecimal("270.5"), position.heading);
        // The GPS time must lie within 5 seconds of the current UTC time.
        assertTrue(Duration.between(position.gpsTime, LocalDateTime.now(ZoneOffset.UTC)).abs().getSeconds() < 5);

        GPSConfig config = new GPSConfig();
        // Only three flags are cleared and the refresh rate set; the four flags left alone must
        // read back true.
        config.refresh_rate = 500;
        config.speed_enabled = false;
        config.heading_enabled = false;
        config.include_in_data_stream = false;
        assertTrue(reader.SetGPSConfiguration(config));
        GPSConfig read = reader.GetGPSConfiguration();
        assertEquals(500, read.refresh_rate);
        assertTrue(read.location_enabled && read.elevation_enabled && read.gps_time_enabled && read.reader_time_enabled);
        assertFalse(read.speed_enabled || read.heading_enabled || read.include_in_data_stream);
    }
}
