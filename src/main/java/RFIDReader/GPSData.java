/*
 * Sensor record for a GPS fix, keeping the raw text beside parsed position, elevation, speed and
 * heading as BigDecimal values that start at zero; gpsTime stays null until set.
 */
package RFIDReader;

import java.math.BigDecimal;
import java.time.LocalDateTime;

public class GPSData extends SensorInfo {
    public String unparsedGpsData = "";
    public BigDecimal latitude = new BigDecimal("0.0");
    public BigDecimal longitude = new BigDecimal("0.0");
    public BigDecimal elevation = new BigDecimal("0.0");
    public BigDecimal speed = new BigDecimal("0.0");
    public BigDecimal heading = new BigDecimal("0.0");
    public LocalDateTime gpsTime = null;
}
