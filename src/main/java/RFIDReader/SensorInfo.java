/*
 * Base record for reader sensor items, stamped with local creation time and status 0.
 */
package RFIDReader;

import java.time.LocalDateTime;

public class SensorInfo {

    public SensorInfo() {
        Tag = null;
        status = 0;
        timeStamp = LocalDateTime.now();
    }

    public int status;
    public Byte antennaNumber;
    public Byte sensorStatus;
    public LocalDateTime timeStamp;
    public Object Tag;
}
