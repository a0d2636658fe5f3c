package RFIDReader;

// Holds the settings for GPS that the EPC Reader can be configured for.
     
public class GPSConfig
{         
    /**
     * Every option is enabled and included in the data stream by default; refresh_rate defaults to
     * 1000.
     */
    public boolean location_enabled = true;
    public boolean elevation_enabled = true;
    public boolean gps_time_enabled = true;
    public boolean speed_enabled = true;
    public boolean heading_enabled = true;
    public boolean reader_time_enabled = true;
    public boolean include_in_data_stream = true;
    public short refresh_rate = 1000;
}
