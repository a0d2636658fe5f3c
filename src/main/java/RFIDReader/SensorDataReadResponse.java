package RFIDReader;

/**
 * TagReadThread passes the same SensorInfo as both sensorData and tag, under this handler's
 * monitor.
 */
public interface SensorDataReadResponse {
    /**
     * This handler will be called when data is read in from streaming sensor read events.
     *
     * @param sensorData the sensor data that was read
     * @param reader the reader that delivered the data
     * @param tag additional data passed along with the read
     */
    void HandleSensorRead(SensorInfo sensorData, RFIDReader_2 reader, Object tag);
}
