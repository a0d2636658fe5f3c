package RFIDReader;

import ZaltaVia.ZaltaVia_2;
import ZaltaVia.RFID_InvalidMessageException;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/** 
* Library for M7xx RFID readers.
* 
* Contains the RFIDReader_2 class and its associated constants and enumerations.
* */

public class RFIDReader_2 {
	
	public enum MODULE_TYPE {
		MTYPE_01, MTYPE_02, MTYPE_03
	}
		

	public static enum ModuleCommands {
		    GET_MODULE_HARDWARE_ID((byte)0x00),
		    GET_MODULE_FIRMWARE_ID((byte)0x02),
		    GET_MODULE_ID((byte)0x04),
		    SET_ANTENNA_POWER((byte)0x10),
		    GET_ANTENNA_POWER((byte)0x12),
		    SET_GEN2_PARAMS((byte)0x20),
		    GET_GEN2_PARAMS((byte)0x22),
		    SET_ACTIVE_ANTENNA((byte)0x28),
		    GET_ACTIVE_ANTENNA((byte)0x2A),
		    SET_REGION_SETTING((byte)0x2C),
		    GET_REGION_SETTING((byte)0x2E),
		    GET_PORT_RETURN_LOSS((byte)0x32),
		    GET_MODULE_TEMP((byte)0x34),
		    SET_TEMP_PROTECT((byte)0x38),
		    GET_TEMP_PROTECT((byte)0x3A),
		    SET_GPIO((byte)0x46),
		    GET_GPIO((byte)0x48),
		    SET_LINK_PARAMS((byte)0x52),
		    GET_LINK_PARAMS((byte)0x54),
		    SET_EXPRESSO_MODE_PARAMS((byte)0x56),
		    GET_EXPRESSO_MODE_PARAMS((byte)0x58),
		    GET_ENV_RSSI((byte)0x64),
		    SET_SEARCH_MODE((byte)0x6a),
		    GET_SEARCH_MODE((byte)0x6c),
		    SET_INVENTORY_FILTER((byte)0x6e),
		    READ_RF_MICRON_SENSOR_DATA((byte)0x70),
		    READ_SINGLE_TAG((byte)0x80),
		    CONTINUOUS_TAG_READ((byte)0x82),
		    READ_TAG_DATA((byte)0x84),
		    WRITE_TAG_DATA((byte)0x86),
		    LOCK_TAG_DATA((byte)0x88),
		    KILL_TAG((byte)0x8a),
		    STOP_CONTINUOUS_READ((byte)0x8c),
		    SET_SELECT_PARAMETERS((byte)0xA0),
		    GET_SELECT_PARAMETERS((byte)0xA2),
		    SET_AFEC_MODE((byte)0xA4),
		    GET_AFEC_MODE((byte)0xA6),
		    SET_CUSTOMER_KEY((byte)0xA8);

		  	private final byte _code;
		  	ModuleCommands(byte theCode){this._code = theCode;}
		  	public byte code(){return _code;}  
	}
	
	public static enum SensorCommands {
		GET_HARDWARE_ID((byte)0x00),
		GET_FIRMWARE_ID((byte)0x02),
		GET_FIRMWARE_BUILD((byte)0x04),
		GET_DEVICE_LOCATOR_STATE((byte)0x06),
		SET_DEVICE_LOCATOR_STATE((byte)0x08),
		GET_SERIAL_NUMBER((byte)0x0a),
		GET_IPV4_CONFIG((byte)0x10),
		SET_IPV4_CONFIG((byte)0x12),
		GET_HEARTBEAT_CONFIG((byte)0x14),
		SET_HEARTBEAT_CONFIG((byte)0x16),
		RESET_TO_DEFAULT_CONFIG((byte)0x1a),
		RESTORE_SAVED_CONFIG((byte)0x1c),
		SAVE_CURRENT_CONFIG((byte)0x1e),
		GET_24V_OUTPUT_STATE((byte)0x20),
		SET_24V_OUTPUT_STATE((byte)0x22),
		GET_AUTOSENS_STARTUP_STATE((byte)0x24),
		SET_AUTOSENS_STARTUP_STATE((byte)0x26),
		GET_AUTOSENS_MACRO_PROGRAM((byte)0x28),
		SET_AUTOSENS_MACRO_PROGRAM((byte)0x2a),
		GET_OPERATING_MODE((byte)0x2c),
		GET_ANT_READ_GAP_TIMES((byte)0x60),
		SET_ANT_READ_GAP_TIMES((byte)0x62),
		GET_ANT_READ_SEQUENCE((byte)0x64),
		SET_ANT_READ_SEQUENCE((byte)0x66),
		GET_ANT_POWER_LEVELS((byte)0x68),
		SET_ANT_POWER_LEVELS((byte)0x6a),
		GET_CONNECTED_ANTENNAS((byte)0x6c),
		GET_TEMP_NOTIFICATION_SETUP((byte)0x70),
		SET_TEMP_NOTIFICATION_SETUP((byte)0x72),
		GET_READER_DATE_AND_TIME((byte)0x80),
		SET_READER_DATE_AND_TIME((byte)0x82),
		GET_READER_NAME((byte)0xa0),
		SET_READER_NAME((byte)0xa2),
		GET_READER_TYPE((byte)0xa4),
		GET_READER_CONFIG((byte)0xa8),
		GET_NTH_CONNECTION_INFO((byte)0xAC),
		SET_NTH_CONNECTION_INFO((byte)0xAE),
		SET_WIFI_CONFIG((byte)0xB2),
		SET_BLUETOOTH_CONFIG((byte)0xB4),
		GET_WIFI_CONFIG((byte)0xB6),
		GET_BLUETOOTH_CONFIG((byte)0xB8),
		GET_GPS_READINGS((byte)0xc0),
		SET_GPS_CONFIGURATION((byte)0xc2),
		GET_GPS_CONFIGURATION((byte)0xc4),
		GET_MODULE_REGISTER_INFO((byte)0xdc),
		GET_ERROR_LIST((byte)0xe0),
		CLEAR_ERROR_LIST((byte)0xe2),
		depSET_READER_NAME((byte)0xe4),
		GET_BOOTLOADER_CONFIG((byte)0xea),
		REBOOT_READER((byte)0xf0);
	
		private final byte _code;
		SensorCommands(byte theCode){this._code = theCode;}
		public byte code(){return _code;}	
	}
	
	public enum RFIDStatus { 
		FAILED, 
		OK, 
		DONE 
	}
  
  public Object Tag = null;


  // search mode constants
  public final byte SearchModeDual      = 0x00;
  public final byte SearchModeSingle    = 0x01;
  
  private ZaltaVia_2 client = null;
  static final int MAX_RESPONSE_SIZE = 1000;
  /**
   * Every command shares this buffer and ReadNextTag writes into it too. Each call overwrites the
   * previous response, so calls on one instance must not overlap, and results are copied out
   * before the next call.
   */
  private byte[] responseBuffer = new byte[MAX_RESPONSE_SIZE];
  private int savedReceiveTimeout;
  
  // Constants for hardware config fields
  static final byte HW_CONFIG_SA_PLUS           = 0x01;
  static final byte HW_CONFIG_SA                = 0x02;
  static final byte HW_CONFIG_SA_ONE            = 0x03;
  static final byte HW_CONFIG_SA_ONE_PRO        = 0x04;
  static final byte HW_CONFIG_SA_PRO            = 0x05;
  static final byte HW_CONFIG_SA_ENTERPRISE     = 0x06;
  static final byte HW_CONFIG_SA_EXTREME        = 0x07;
  
  /**
   * Masking a byte before shifting stops sign extension. For example, (byte)0x88 & BYTE_MASK is
   * 136, while the plain widened byte is -120.
   */
  static final int BYTE_MASK = 0x000000ff;
  static final int WORD_MASK = 0x0000ffff;
  
  private Thread tagReadThread = null;
  private OnTagReadResponse tagReadHandler=null;
  private OnTagReadWithReaderResponse tagReadWithReaderHandler=null;
  private SensorDataReadResponse sensorDataReadHandler=null;

  
  // Constructor
  public RFIDReader_2(String sIpAddress, int iPortNumber) {
	  client = new ZaltaVia_2(sIpAddress, iPortNumber);
	  savedReceiveTimeout = 0;
  }
  
  public RFIDReader_2(String sIpAddress, int iPortNumber, OnTagReadResponse tagReadHandlerArg) {
	  this(sIpAddress, iPortNumber);
	  tagReadHandler = tagReadHandlerArg;
  }
  public RFIDReader_2(String sIpAddress, int iPortNumber, OnTagReadWithReaderResponse tagReadHandlerArg) {
	  this(sIpAddress, iPortNumber);
	  tagReadWithReaderHandler = tagReadHandlerArg;
  }
  public RFIDReader_2(String sIpAddress, int iPortNumber, SensorDataReadResponse sensorDataReadHandlerArg, Object obj) {
	  this(sIpAddress, iPortNumber);
	  sensorDataReadHandler = sensorDataReadHandlerArg;
  }
  
  /**
  * Sets IPv4 address and port to use for communication with the reader.
  * @param sIPv4Address IP address as a string of the form "nnn.nnn.nnn.nnn", where nnn is an integer 0-255.
  * @param portNumber Port number to use for communication.
  * */
  public void SetIPv4CommLink(String sIPv4Address, int portNumber) {
  	client.SetIPv4CommLink(sIPv4Address, portNumber);
  }
  
  /**
  * Sets IPv6 address to use for communication with the reader.
  * @param sIPv6Address IP address as a string.
  * */
  public void SetIPv6Address(String sIPv6Address){
    client.SetIPv6Address(sIPv6Address);
  }

  /**
  * Sets the callback handler for reporting tag reads when doing continuous reading.  A callback must be set before StartContinuousRead is called.
  * @param tagReadHandler Delegate method to call for reporting tag reads.
  * */
  public void SetTagReadCallback(OnTagReadResponse tagReadHandler)
  {
    this.tagReadHandler = tagReadHandler;
    this.tagReadWithReaderHandler = null;
    this.sensorDataReadHandler = null;

  }

  public void SetTagReadWithReaderCallback(OnTagReadWithReaderResponse tagReadWithReaderHandler)
  {
    this.tagReadHandler = null;
    this.tagReadWithReaderHandler = tagReadWithReaderHandler;
    this.sensorDataReadHandler = null;
  }

  public void SetSensorReadWithReaderCallback(SensorDataReadResponse sensorReadHandler)
  {
    this.tagReadHandler = null;
    this.tagReadWithReaderHandler = null;
    this.sensorDataReadHandler = sensorReadHandler;
  }

  /**
* Used when disconnecting from a reader.
* */
  public void Shutdown() {
    client.Shutdown();    
    // After this, client is null, so any further command on this instance throws
    // NullPointerException.
    client = null;
    savedReceiveTimeout = 0;
  }

  /********************************************************************************************************************/
  /** 
  * Gets hardware subsystem identifier (MAJOR.MINOR.VERSION).
  * @return String formatted as "V<MAJOR>.<MINOR>.<VERSION>".
  * */
  public String GetHardwareId() throws Exception {
  	
  	  String hardwareId;

      // ModuleCommands always go to RFID_Module and SensorCommands to RFID_Controller. Each
      // Get/Set pair differs by 2 in code.
      client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.GET_HARDWARE_ID.code());

      hardwareId = String.format("V%1$d.%2$d.%3$d",responseBuffer[0],responseBuffer[1],responseBuffer[2]);
      
      return hardwareId;
  }
  
  /*****************************************************************************************************************/
  
  /**
  * Gets firmware subsystem identifier (MAJOR.MINOR.VERSION).
  * @return String formatted as "V<MAJOR>.<MINOR>.<VERSION>".
  * */
  public String GetFirmwareId() throws Exception {
	  	
	  	String firmwareId;

	    client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.GET_FIRMWARE_ID.code());

	    firmwareId = String.format("V%1$d.%2$d.%3$d",responseBuffer[0],responseBuffer[1],responseBuffer[2]);
	      
	    return firmwareId;
  }
  
  /**
  * Gets firmware build date.
  * @return String containing the firmware build date.
  * */
  public String GetFirmwareBuild() throws Exception {

  	String firmwareBuild;
  	

    int responseLength = client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.GET_FIRMWARE_BUILD.code());


    // An empty reply throws instead of returning an empty build string.
    if(responseLength == 0)
    {
      throw new Exception("Invalid response from reader.");
    }
      
    firmwareBuild = new String(responseBuffer, 0, responseLength, StandardCharsets.UTF_8);
      
    return firmwareBuild;
  }
  
  /********************************************************************************************************************/
  /**
  * Gets the reader serial number.  Null characters in the response are not counted in its length.
  * @return String containing the reader's serial number.
  * */
  public String GetSerialNumber() throws Exception {
  	
  	String serialNumber;

    int responseLength = client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.GET_SERIAL_NUMBER.code());

    int nullCharCount = 0;
    for(int idx = 0; idx < responseLength; ++idx)
    {
      if(responseBuffer[idx] == 0)
      {
        ++nullCharCount;
      }
    }
    
    // The null count is subtracted from the end, so nulls are expected only as trailing padding.
    // For example, "ABC" with two nulls gives 5 - 2 = 3 chars.
    serialNumber = new String(responseBuffer, 0, responseLength-nullCharCount, StandardCharsets.UTF_8);
     
    return serialNumber;
  }
  
  /********************************************************************************************************************/
  /**
  * Gets the reader name.  The reader name is a string of printable characters up to 32 characters long.
  * @return String containing the reader name.
  * */ 
  public String GetReaderName() throws Exception
  {
  	
    client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.GET_READER_NAME.code());

    // Returned string is always 32 byte field where the actual reader name is null terminated, 31 character maximum name length.
    // Always convert the first 32 bytes returned to a string.
    
    String readerName = new String(responseBuffer, 0, 32, StandardCharsets.UTF_8);
     
    // trim() also strips the null padding, because it removes every char up to U+0020 from both
    // ends.
    return readerName.trim();
  }


  /********************************************************************************************************************/
  /**
  * Sets the reader name which can be up to 31 characters long.
  * @param readerName String value with desired reader name.
  * @return True if the reader name was successfully changed, false otherwise.
  * */
  public boolean SetReaderName(String readerName) throws Exception {
  	
    // The name is sent null terminated
    if(readerName.length() > 31){
    	
      return false;
    }

    // Copies one byte per char, so the name is expected to be ASCII. For example, "Dock1" is sent
    // as 6 bytes with a trailing 0. Names over 31 chars return false without sending.
    int sendBufLength = readerName.length()+1;
    
    byte[] sendBuffer = new byte[sendBufLength];
    
    byte [] converted = readerName.getBytes(StandardCharsets.UTF_8);
    
    for (int idx = 0; idx < readerName.length(); ++idx){
    	    
    	      sendBuffer[idx] = converted[idx];
    }
    sendBuffer[readerName.length()] = 0;
       client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.SET_READER_NAME.code(), sendBuffer, sendBufLength);

    if(responseBuffer[0] == 1){
    	
      return true;
    }
    else
    {
      return false;
    }
  }

  /********************************************************************************************************************/
  /**
  * Gets a string representing reader type.
  * @return String containing reader type.
  * */
  
  public String GetReaderType() throws Exception {

      client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.GET_READER_TYPE.code());

      // A fixed 64-byte field, trimmed the same way as the reader name.
      String readerType = new String(responseBuffer, 0, 64, StandardCharsets.UTF_8);
      
      return readerType.trim();
}
  

  /********************************************************************************************************************/
  /**
  * Sets the reader date and time.  Format is YYYY-MM-DDTHH:MM:SS (ISO 8601 local time).
  * @param readerDateAndTime String representing reader date and time.
  * @return True if the reader date and time was successfully set, false otherwise.
  * */
  
  public boolean SetReaderDateAndTime(String readerDateAndTime) throws Exception {

	byte[] sendBuffer = readerDateAndTime.getBytes();
    int responseLength = client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.SET_READER_DATE_AND_TIME.code(), sendBuffer, sendBuffer.length);

    // Success needs a reply of exactly one byte, equal to 1. The request uses the platform
    // charset.
    if(responseLength == 1 && responseBuffer[0] == 1)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  /********************************************************************************************************************/
  /**
  * Gets the reader date and time.  Format is YYYY-MM-DDTHH:MM:SS (ISO 8601 local time).
  * @return String representing reader date and time.
  * */

  public String GetReaderDateAndTime() throws Exception {

	String readerDateAndTime;  
      
    int responseLength = client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.GET_READER_DATE_AND_TIME.code());
    
    readerDateAndTime = new String (responseBuffer, 0, responseLength, StandardCharsets.UTF_8);
    
 return readerDateAndTime;
}

  /********************************************************************************************************************/
  /**
  * Gets reader configuration items.
  * @return ReaderConfig instance containing reader configuration.
  * @see ReaderConfig
  * */
  public ReaderConfig GetReaderConfiguration() throws Exception {

   client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.GET_READER_CONFIG.code());

    // An unknown hardware code leaves every count at 0 and hasDCInput false.
    ReaderConfig readerConfig = new ReaderConfig(); 
    
    switch(responseBuffer[0]) 
    {
      case HW_CONFIG_SA_PLUS:
        readerConfig.numberOfAntennas = 4;
        readerConfig.numberOfEthernetPorts = 4;
        readerConfig.numberOfGPIs = 4;
        readerConfig.numberOfGPOs = 4;
        readerConfig.hasDCInput = true;
        break;
        
      case HW_CONFIG_SA:
        readerConfig.numberOfAntennas = 1;
        readerConfig.numberOfEthernetPorts = 2;
        readerConfig.numberOfGPIs = 0;
        readerConfig.numberOfGPOs = 0;
        readerConfig.hasDCInput = false;
        break;

      case HW_CONFIG_SA_ONE:
        readerConfig.numberOfAntennas = 1;
        readerConfig.numberOfEthernetPorts = 1;
        readerConfig.numberOfGPIs = 0;
        readerConfig.numberOfGPOs = 0;
        readerConfig.hasDCInput = false;
        break;

      case HW_CONFIG_SA_ONE_PRO:
        readerConfig.numberOfAntennas = 4;
        readerConfig.numberOfEthernetPorts = 1;
        readerConfig.numberOfGPIs = 4;
        readerConfig.numberOfGPOs = 4;
        readerConfig.hasDCInput = false;
        break;

      case HW_CONFIG_SA_PRO:
        readerConfig.numberOfAntennas = 4;
        readerConfig.numberOfEthernetPorts = 3;
        readerConfig.numberOfGPIs = 4;
        readerConfig.numberOfGPOs = 4;
        readerConfig.hasDCInput = true;
        break;

      case HW_CONFIG_SA_ENTERPRISE:
        readerConfig.numberOfAntennas = 4;
        readerConfig.numberOfEthernetPorts = 4;
        readerConfig.numberOfGPIs = 4;
        readerConfig.numberOfGPOs = 4;
        readerConfig.hasDCInput = false;
        break;

      case HW_CONFIG_SA_EXTREME:
        readerConfig.numberOfAntennas = 4;
        readerConfig.numberOfEthernetPorts = 4;
        readerConfig.numberOfGPIs = 2;
        readerConfig.numberOfGPOs = 2;
        readerConfig.hasDCInput = true;
        break;

      default:
        readerConfig.numberOfAntennas = 0;
        readerConfig.numberOfEthernetPorts = 0;
        readerConfig.numberOfGPIs = 0;
        readerConfig.numberOfGPOs = 0;
        readerConfig.hasDCInput = false;
        break;
    }
          
    return readerConfig;
  }

  /*******************************************************************************************************************/
 /**
 * Gets the reader network configuration settings which include IP address, netmask, gateway, DNS server, DHCP active 
 * flag and the TCP port for sensor data.
  * @return A ReaderNetworkSettings instance containing the reader's IP network configuration settings.
 * */
  
  public ReaderNetworkSettings GetIPv4Info() throws Exception {


    	ReaderNetworkSettings settings = new ReaderNetworkSettings();
    	
    	client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.GET_IPV4_CONFIG.code());
        
    
    // 19-byte layout: address, netmask, gateway and DNS (4 bytes each), the DHCP flag at 0x10,
    // then the sensor port big-endian at 0x11-0x12.
    for (int idx = 0; idx < 0x04; ++idx)
    {
      settings.IPv4Address[idx] = responseBuffer[idx];
      settings.IPv4Netmask[idx] = responseBuffer[idx + 0x04];
      settings.IPv4Gateway[idx] = responseBuffer[idx + 0x08];
      settings.IPv4DNSServer[idx] = responseBuffer[idx + 0x0C];
    }
    settings.DHCPActive = (responseBuffer[0x10] == 1);
    // For example, 0x13,0x88 gives port 5000. Ports above 32767 come back negative because the
    // field is a short.
    settings.sensorPort = (short)((responseBuffer[0x11] & BYTE_MASK) << 8);
    settings.sensorPort |= (responseBuffer[0x12] & BYTE_MASK);

    return settings;
}
  
  /**********************************************************************************************************************/
  /**
  * Sets the reader's network IP address, netmask, gateway, DNS server, DHCP active flag, and sensor port.
  * On success the current communication link is shut down and pointed at the new address and port.
  * @param settings ReaderNetworkSettings instance containing the reader's IP network configuration settings.
  * @return True if the network settings were changed successfully, false otherwise.
  * */
  
  public boolean SetIPv4Info(ReaderNetworkSettings settings) throws Exception {
  
    
    // Same 19-byte layout that GetIPv4Info decodes.
    byte[] sendBuffer = new byte[0x13];

    for (int idx = 0; idx < 0x04; ++idx)
    {
      sendBuffer[idx] = settings.IPv4Address[idx];
      sendBuffer[idx + 0x04] = settings.IPv4Netmask[idx];
      sendBuffer[idx + 0x08] = settings.IPv4Gateway[idx];
      sendBuffer[idx + 0x0C] = settings.IPv4DNSServer[idx];
    }
    sendBuffer[0x10] = (byte)((settings.DHCPActive) ? 1 : 0);
    sendBuffer[0x11] = (byte)((settings.sensorPort >> 0x08) & BYTE_MASK);
    sendBuffer[0x12] = (byte)(settings.sensorPort & BYTE_MASK);

    client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.SET_IPV4_CONFIG.code(), sendBuffer, sendBuffer.length);

    if(responseBuffer[0] == 1)
    {
      // Settings accepted: close the current link and switch it to the new address and port
      client.Shutdown();
      
      SetIPv4CommLink(settings.GetIPAddressString(),settings.sensorPort & WORD_MASK);

     
    }
    
    if(responseBuffer[0] == 1)
    {
      return true;
    }
    else
    {
      return false;
    }
}

  /*************************************************************************************************************/
  /**
  * Gets the configuration of the reader's heartbeat packet facility, which can be used to notify a remote server that a reader has power.
  * @return ReaderHeartbeatSettings instance containing the reader's heartbeat configuration settings.
  * @see ReaderHeartbeatSettings
  * */
  public ReaderHeartbeatSettings GetHeartbeatConfig() throws Exception 
  {
    ReaderHeartbeatSettings hbSettings = new ReaderHeartbeatSettings();
    

    client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.GET_HEARTBEAT_CONFIG.code());
    

    for (int idx = 0; idx < 0x04; ++idx)
    {
      hbSettings.IPv4Address[idx] = responseBuffer[idx];
    }
    // The port, interval and count are each 4-byte big-endian values at offsets 4, 8 and 12, after
    // the 4 address bytes.
    hbSettings.udpPort = ToUnsignedInt(responseBuffer,0x04);
    hbSettings.interval = ToUnsignedInt(responseBuffer,0x08);
    hbSettings.count = ToUnsignedInt(responseBuffer,0x0C);
    
    return hbSettings;
}
  
   public boolean SetHeartbeatConfig(ReaderHeartbeatSettings settings) throws Exception
        {

    byte[] sendBuffer =  new byte[0x10];

    for (int idx = 0; idx < 0x04; ++idx)
    {
      sendBuffer[idx] = settings.IPv4Address[idx];            
      // Writes the same 16-byte layout that GetHeartbeatConfig reads: byte idx of each field is
      // bits (3 - idx) × 8, so the most significant byte goes first.
      sendBuffer[idx + 0x04] = (byte)((settings.udpPort >> (8 * (3-idx))) & BYTE_MASK);
      sendBuffer[idx + 0x08] = (byte)((settings.interval >> (8 * (3-idx))) & BYTE_MASK);
      sendBuffer[idx + 0x0C] = (byte)((settings.count >> (8 * (3-idx))) & BYTE_MASK);
    }

    client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.SET_HEARTBEAT_CONFIG.code(), sendBuffer, sendBuffer.length);
    
    if(responseBuffer[0] == 1)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  /******************************************************************************************************************/
  /**
  * Returns whether or not the reader's locator signal is active.
  * @return True if the locator signal is active, false otherwise.
  * */
   
  public boolean IsLocatorSignalActive() throws Exception
  {
    
    client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.GET_DEVICE_LOCATOR_STATE.code());

    if(responseBuffer[0] == 1)
    {
      return true;
    } 
    else
    {
      return false;
    }
  }

  /******************************************************************************************************************/
  /**
  * Turns the reader's locator signal on or off.
  * @param stateActive true if the locator signal should be active, false otherwise.
  * @return Always true once the command was sent.
  * */
  
  public boolean SetLocatorSignalState(boolean stateActive) throws Exception {
  	
      
    byte[] sendBuffer = new byte[1];
    sendBuffer[0] = (byte)((stateActive) ? 1 : 0);
    client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.SET_DEVICE_LOCATOR_STATE.code(), sendBuffer, sendBuffer.length);

    // The reply is not inspected, so true means only that no exception was thrown while sending.
    return true;
}

  /*****************************************************************************************************************/
/**
 * Gets the reader's notification status.  This includes the notification interval (how often the reader notifies
 * the software library of its temperature), the interval for how often the reader will send temperature alerts,
 * the temperature warning threshold and temperature alert threshold.  Temperature values are expressed in degrees Centigrade.
 * @return TemperatureNotificationSettings instance containing notification settings.
 * @see TemperatureNotificationSettings
 * */
public TemperatureNotificationSettings GetTempNotificationSetup() throws Exception {
	
	TemperatureNotificationSettings tempSettings = new TemperatureNotificationSettings();
    
 
    client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.GET_TEMP_NOTIFICATION_SETUP.code());

    // Both intervals are unsigned 16-bit big-endian values. The thresholds are unsigned hundredths
    // of a degree: 0x11,0x94 gives 4500, which is 45.00.
    tempSettings.notificationInterval = ((responseBuffer[0] & BYTE_MASK) << 8) | (responseBuffer[1] & BYTE_MASK);
    tempSettings.alertInterval = ((responseBuffer[2] & BYTE_MASK) << 8) | (responseBuffer[3] & BYTE_MASK);
    tempSettings.warningThreshold = (((responseBuffer[4] & BYTE_MASK) << 8) | (responseBuffer[5] & BYTE_MASK) ) / 100.0;
    tempSettings.alertThreshold = (((responseBuffer[6] & BYTE_MASK) << 8) | (responseBuffer[7] & BYTE_MASK)) / 100.0;
 
    return tempSettings;
    
}

/**
 * Sets the reader's temperature notification settings.  This includes the notification interval (how often the reader notifies
 * the software library of its temperature), the interval for how often the reader will send temperature alerts,
 * the temperature warning threshold and temperature alert threshold.  Temperature values are expressed in degrees Centigrade
 * and are sent with two decimal places.
 * @param tempSettings TemperatureNotificationSettings instance containing reader's temperature notification settings.
 * @return True if the reader's temperature notification settings were successfully changed, false otherwise.
 * @see TemperatureNotificationSettings
 * */

  public boolean SetTempNotificationSetup(TemperatureNotificationSettings tempSettings) throws Exception
  {
    int idx=0;
    int sendBufLength = 8;
   
    byte[] sendBuffer = new byte[sendBufLength];

    sendBuffer[idx++] = (byte)((tempSettings.notificationInterval >> 8) & BYTE_MASK);
    sendBuffer[idx++] = (byte)(tempSettings.notificationInterval & BYTE_MASK);
    sendBuffer[idx++] = (byte)((tempSettings.alertInterval >> 8) & BYTE_MASK);
    sendBuffer[idx++] = (byte)(tempSettings.alertInterval & BYTE_MASK);

    // The × 100 is rounded. For example, 45.678 is sent as 4568 and reads back as 45.68.
    int temp = (int)Math.round(tempSettings.warningThreshold * 100);
    sendBuffer[idx++] = (byte)((temp >> 8) & BYTE_MASK);
    sendBuffer[idx++] = (byte)(temp & BYTE_MASK);

    temp = (int)Math.round(tempSettings.alertThreshold * 100);
    sendBuffer[idx++] = (byte)((temp >> 8) & BYTE_MASK);
    sendBuffer[idx++] = (byte)(temp & BYTE_MASK);       

    client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.SET_TEMP_NOTIFICATION_SETUP.code(), sendBuffer, sendBufLength);

    if(responseBuffer[0] == 1)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /******************************************************************************************************/
  
  /**
   * Saves the current reader network configuration to the reader's non-volatile memory.
   * @return True if the settings were successfully saved, false otherwise.
   * */
   

  public boolean SaveCurrentConfiguration() throws Exception
  {
    
    client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.SAVE_CURRENT_CONFIG.code());
    
    if(responseBuffer[0] == 1)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /***************************************************************************************************************/
  
  /**
  * Restores saved IP network configuration from reader non-volatile memory.
  * @return True if the settings were successfully restored, false otherwise.
  * */

  public boolean RestoreSavedConfiguration() throws Exception {
   
    client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.RESTORE_SAVED_CONFIG.code());
    
    if(responseBuffer[0] == 1)
    {
      // On success the link is shut down but, unlike SetIPv4Info, not re-pointed to a new address.
      client.Shutdown();
    }

    if(responseBuffer[0] == 1)
    {
      return true;
    }
    else
    {
      return false;
    }
}

  /**********************************************************************************************************************/
  /**
  * Sets the reader's network configuration to factory default values.
  * @return True if the settings were successfully set to factory defaults, false otherwise.
  * */
  
  public boolean ResetToDefaultConfiguration() throws Exception {
    
    client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.RESET_TO_DEFAULT_CONFIG.code());
    
     if(responseBuffer[0] == 1)
     {
       // As with RestoreSavedConfiguration, the link is shut down but not re-pointed.
       client.Shutdown();
     }

    if(responseBuffer[0] == 1)
    {
      return true;
    }
    else
    {
      return false;
    }
 }

  /**************************************************************************************************************************/
 
  /**
  * Gets the reader bootloader port number if it's available and enabled.  Otherwise, a
  * value of 0 is returned.
  * @return Bootloader TCP port as an integer. A value of 0 indicates the bootloader isn't available or is disabled.
  * */
  
  public int GetBootloaderInfo() throws Exception {
  	
  	BootloaderInfo bootloaderObj = new BootloaderInfo();
  	
  	GetBootloaderInfo(bootloaderObj);
    
  	return bootloaderObj.bootloaderPort;
}
  
  /**************************************************************************************************************************/
  
  /**
  * Gets the reader bootloader port number and version (if firmware is recent enough to report
  * version) if it's available and enabled.  If no port is available or the bootloader command
  * port is disabled, the bootloader port number set to 0 and the version numbers are set to 0.
  * @param bootloaderObj BootloaderInfo instance with data members filled in by this method. 
  * @see BootloaderInfo
  * */

  public void GetBootloaderInfo(BootloaderInfo bootloaderObj) throws Exception {
    
   int responseLength = client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.GET_BOOTLOADER_CONFIG.code());
      
    bootloaderObj.versionMajor = 0;
    bootloaderObj.versionMinor = 0;
    
    // Versions are zeroed first so that replies of 2 or 3 bytes leave them 0. The port needs at
    // least 2 bytes, and versions need exactly 4. For example, 0x1F,0x90 gives port 8080.
    if(responseLength >= 2)
    {
      bootloaderObj.bootloaderPort = (responseBuffer[0] & BYTE_MASK) << 8;
      bootloaderObj.bootloaderPort = bootloaderObj.bootloaderPort | Byte.toUnsignedInt(responseBuffer[1]);
      
      if(responseLength == 4)
      {
        bootloaderObj.versionMajor = responseBuffer[2];
        bootloaderObj.versionMinor = responseBuffer[3];
      }
    }
    else
    {
      bootloaderObj.bootloaderPort = 0;
    }
  }
    
   /**************************************************************************************************************/
    /**
    * Reboots the reader.  No reader response; the communication link is shut down afterwards.
    * */
   
    public boolean Reboot() throws Exception 
    {
  

      client.SendMessageNoReply(ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.REBOOT_READER.code());
      // No reply is waited for. client is left non-null, unlike Shutdown().
      client.Shutdown();        
       
     return true;
  }

    /*****************************************************************************************************************/
    /**
    * Gets the current GPIO setup and pin states.
    * @return Byte containing the current GPIO setup as reported by the module.
    * */
    
    public byte GetGPIOSetup() throws Exception
    {
    	
     int sendBufLength = 1;
   
     byte gpioSetup;
      byte[] sendBuffer =  new byte[sendBufLength];

      // The single parameter byte is 0xFF.
      sendBuffer[0] = -1;

      client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.GET_GPIO.code(), sendBuffer, sendBufLength);
         
      // The GPIO setup is taken from reply byte 2.
      gpioSetup =  responseBuffer[2];

      return gpioSetup;
}
   /***************************************************************************************************************/
    /**
    * Sets the General Purpose Outputs to desired state.
    * @param newGPOs byte indicating desired GPO states: bit 0 is GPO 0, bit 1 is GPO 1, bit 2 is GPO 2 and bit 3 is GPO 3
    * with 1 setting a GPO high and 0 setting a GPO low.
    * @return True if the GPOs were successfully set as requested, false otherwise.
    * */
   
    public boolean SetGeneralPurposeOutputs(byte newGPOs) throws Exception
    {

      int sendBufLength = 2;
      byte[] sendBuffer = new byte[sendBufLength];

      sendBuffer[0] = 0x0f;
      sendBuffer[1] = newGPOs;

      client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.SET_GPIO.code(), sendBuffer, sendBufLength);
       
      if(responseBuffer[0] == 1)
      {
        return true;
      }
      else
      {
        return false;
      }
}
  
    /*******************************************************************************************************/
    /**
    * Gets the 24V power output status of the reader.
    * @return Config24V instance containing current power states and startup states of 24 volt power status.
    * @see Config24V
    * */
    
    public Config24V Get24VDCStatus() throws Exception
    {   
        Config24V currentConfig = new Config24V();	
    
        client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.GET_24V_OUTPUT_STATE.code());

        currentConfig.state24V = (responseBuffer[0] == 1);
        currentConfig.startupState24V = (responseBuffer[1] == 1);
        
        return currentConfig;
}
    /**********************************************************************************************************/
    /**
    * Sets the 24V power output to desired state.  Also sets the 24V power status after a reset.
    * @param config24V Config24V instance containing the desired 24V state and the 24V state after a reset.
    * @return True if the 24V power status were successfully set as requested, false otherwise.
    * @see Config24V
    * * */

    public boolean Set24VStatus(Config24V config24V) throws Exception
    {
      int sendBufLength = 2;
      byte[] sendBuffer = new byte[sendBufLength];

      sendBuffer[0] = (byte)((config24V.state24V) ? 1 : 0);
      sendBuffer[1] = (byte)((config24V.startupState24V) ? 1 : 0);

      client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.SET_24V_OUTPUT_STATE.code(), sendBuffer, sendBufLength);
      
      if(responseBuffer[0] == 1)
      {
        return true;
      }
      else
      {
        return false;
      }
}

    /*************************************************************************************************************************/
  /**
   * Gets current select parameters.  The Select parameters set the mode and number of PreSelect commands.
   * @param selectParametersObj SelectParameters instance to be filled in by this method. 
   * @see SelectParameters
   * */
  
  public void GetSelectParameters(SelectParameters selectParametersObj) throws Exception {
	  
    int responseLength = client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.GET_SELECT_PARAMETERS.code());

    // Anything other than a 2-byte reply throws, and selectParametersObj is left untouched.
    if(responseLength != 2) {
    	
      throw new Exception("Invalid response length from reader.");
    }

    if(responseLength == 2)
    {
      selectParametersObj.inventoryMode = responseBuffer[0];
      selectParametersObj.preSelectCount = responseBuffer[1];
    }
  }

  /*******************************************************************************************************************************/
  /**
   * Sets select parameters.  The select parameters set the mode and number of PreSelect commands.
   * @param selectParametersObj Instance of SelectParameters containing the inventoryMode and preSelectCount values to set.
   * @return True if the select parameters were successfully set as requested, false otherwise.
   * @see SelectParameters
   * */
  
  public boolean SetSelectParameters(SelectParameters selectParametersObj) throws Exception {
  	
  	
    int responseLength, sendBufLength = 2;

    byte[] sendBuffer = new byte[sendBufLength];

    sendBuffer[0] = selectParametersObj.inventoryMode;
    sendBuffer[1] = selectParametersObj.preSelectCount;

    responseLength = client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.SET_SELECT_PARAMETERS.code(), sendBuffer, sendBufLength);

    // Success needs a reply of exactly one byte, equal to 1.
    if(responseLength == 1 && responseBuffer[0]==1) 
    {
     
      return true;
    }
    else
    {
      return false;
    }
  }

 /*****************************************************************************************************************************/
 /**
  * an overloaded method for Set Select parameters
 * @param inventoryMode Inventory mode to set.
 * @param preSelectCount Number of PreSelect commands.
 * @return True if the select parameters were successfully set as requested, false otherwise.
 * @throws Exception on communication failure.
 */
  public boolean SetSelectParameters(byte inventoryMode, byte preSelectCount) throws Exception{
	  
	  int responseLength, sendBufLength = 2;
	  byte[] sendBuffer = new byte[sendBufLength];
	  
	 sendBuffer[0] = inventoryMode;
	 sendBuffer[1] = preSelectCount;
	 
	 responseLength = client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.SET_SELECT_PARAMETERS.code(), sendBuffer, sendBufLength);
	 
	 if(responseLength == 1 && responseBuffer[0]==1) 
	    {
	     
	      return true;
	    }
	    else
	    {
	      return false;
	    }
	 
	 
  }
 
 /******************************************************************************************************************************/
  
  /**
   * Sends a customer key set to the reader module for secure reader mode.
   * @param CustomerKeyFile String containing the desired key set.
   * @return True if the new key file was saved, false otherwise.
   * */

  public boolean SetCustomerKey(String CustomerKeyFile) throws Exception 
  {
    
      // Fix line endings for key file
      String myString = CustomerKeyFile.replace("\r\n", "\n");
        
      byte[] converted = myString.getBytes();
      
      byte[] sendBuffer = new byte[converted.length];
      System.arraycopy(converted, 0, sendBuffer, 0, converted.length);

      client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.SET_CUSTOMER_KEY.code(), sendBuffer, sendBuffer.length);

      if(responseBuffer[0] == 1)
      {
        return true;
      }
      else
      {
        return false;
      }
  }

  /*************************************************************************************************************/
  /**
   * Gets current read and gap times for reading sequence of searching for tags.  Antenna gap time means the time between two antennas.
   * Antenna read time means the inventory time using a particular antenna.
   * @return ReadGapTimes instance containing the reader's read and gap times.
   * @see ReadGapTimes
   * */
  
  	public ReadGapTimes GetReadGapTimes() throws Exception {
  		
    
    client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.GET_ANT_READ_GAP_TIMES.code());

    // Both times are unsigned 16-bit big-endian values.
    int readTime  = ((responseBuffer[0] & BYTE_MASK) << 8) | (responseBuffer[1] & BYTE_MASK);
    readTime &= WORD_MASK;
    int gapTime = ((responseBuffer[2] & BYTE_MASK) << 8) | (responseBuffer[3] & BYTE_MASK);
    gapTime &= WORD_MASK;

    return new ReadGapTimes(readTime, gapTime);
	
  }
  
  /****************************************************************************************************/
  /**
   * Sets read and gap times for reading sequence of searching for tags.  Antenna gap time means the time between two antennas.
   * Antenna read time means the inventory time using a particular antenna.
   * @param readGapTimes ReadGapTimes instance containing the desired read and gap times.
   * @return True if new read and gap times were set, false otherwise.
   * @see ReadGapTimes
   * * */
  
  public boolean SetReadGapTimes(ReadGapTimes readGapTimes) throws Exception {
     
      
      byte[] sendBuffer = new byte[4];
      sendBuffer[0] = (byte)((readGapTimes.readTime >> 8) & BYTE_MASK);
      sendBuffer[1] = (byte)(readGapTimes.readTime & BYTE_MASK);
      sendBuffer[2] = (byte)((readGapTimes.gapTime >> 8) & BYTE_MASK);
      sendBuffer[3] = (byte)(readGapTimes.gapTime & BYTE_MASK);

      client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.SET_ANT_READ_GAP_TIMES.code(), sendBuffer, 4);

      if(responseBuffer[0] == 1)
      {
        return true;
      }
      else
      {
        return false;
      }
}

  /******************************************************************************************************/

  /**
   * Gets the read sequence table which specifies the order in with antennas should be checked for tag.
   * @return Array of integers containing list of antennas in scanning order.
   * */
  
  public int[] GetReadSequence() throws Exception{
	  
	 
    
    client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.GET_ANT_READ_SEQUENCE.code());
    // Byte 0 is the entry count, and the entries follow from byte 1.
    int sequenceLength = responseBuffer[0];
    int[] sequence = new int[sequenceLength];

    for(int idx = 0; idx < sequenceLength; ++idx)
    {
      sequence[idx] = responseBuffer[idx + 1];
    }

    return sequence;
  }

  /*****************************************************************************************************/
  

  /**
   * Sets the read sequence table which specifies the order in with antennas should be checked for tag.  Maximum number in sequence can be no more than 16.
   * @param antennaSequence Integer array with list of antennas in order to be scanned.
   * @return True if the antenna sequence was successfully updated, false otherwise.
   * */

  public boolean SetReadSequence(int[] antennaSequence) throws Exception {
  	
    byte[] sendBuffer = new byte[17];
    
    // Checked before anything is sent. The request is always 17 bytes: a count, then 16 slots
    // zero-padded. For example, {2, 0, 1} is sent as 3, 2, 0, 1, 0, ...
    if(antennaSequence.length > 16)
    {
      throw new RFIDReaderDataException("Antenna sequence is too long.");
    }

    sendBuffer[0] = (byte)antennaSequence.length;
    for(int idx = 0; idx < 16; ++idx)
    {
      if(idx < antennaSequence.length)
      {
        sendBuffer[idx + 1] = (byte)antennaSequence[idx];
      }
      else
      {
        sendBuffer[idx + 1] = 0;
      }
    }

    client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.SET_ANT_READ_SEQUENCE.code(), sendBuffer, 17);

    if(responseBuffer[0] == 1)
    {
      return true;
    }
    else
    {
      return false;
    }
}
  /******************************************************************************************************************/
  /**
   * Sets a unique tag epc mask to filter during inventory acts like a pre select command
   * @param filter TagMask instance containing reader's tag selection/filter parameters.  
   * @return Returns true if the filter mask was successfully set, false otherwise.
   * @see TagMask
   * */
  
  public boolean SetInventoryFilter(TagMask filter) throws Exception {
  	
    // Filter layout is persistent flag, bank, start bit (2 bytes), bit length (2 bytes), then the
    // mask rounded up to whole bytes.
    int maskByteLength = (filter.maskBitLength + 7) / 8;
    int sendBufLength = maskByteLength + 6;
 	byte[] sendBuffer = new byte[sendBufLength];
    
    sendBuffer[0] = (byte)((filter.makePersistent) ? 1 : 0);
    sendBuffer[1] = (byte)filter.maskBank;
    sendBuffer[2] = (byte)((filter.maskStartBitAddress >> 8) & BYTE_MASK);
    sendBuffer[3] = (byte)((filter.maskStartBitAddress >> 0) & BYTE_MASK);
    sendBuffer[4] = (byte)((filter.maskBitLength >> 8) & BYTE_MASK);
    sendBuffer[5] = (byte)((filter.maskBitLength >> 0) & BYTE_MASK);
 
    for(int idx = 0; idx < maskByteLength; ++idx)
    {
      sendBuffer[idx + 6] = filter.mask[idx];
    }  
    
     client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.SET_INVENTORY_FILTER.code(), sendBuffer, sendBufLength);    
    
    if(responseBuffer[0] == 1)
    {
      return true;
    }
    else
    {
      return false;
    }
}

  /*********************************************************************************************************/

  /**
   * Clears unique tag mask or epc
   * @param makePersistent True if the filter should persist across reboots of the reader, false otherwise.
   * @return Returns true if the filter mask was successfully cleared, false otherwise.
   * */
  
   public boolean ClearInventoryFilter(boolean makePersistent) throws Exception {
  	
    TagMask filter = new TagMask();
    
    filter.makePersistent = makePersistent;
    filter.maskBank = filter.CLEAR_FILTER;
    filter.maskStartBitAddress = 0;
    // A bit length of 0 makes the mask byte count 0, so the null mask below is never indexed.
    filter.maskBitLength = 0;
    filter.mask = null;

    return SetInventoryFilter(filter);
}

   /****************************************************************************************************************/
   /**
   * Gets a single tag inventory.
   * @return SingleTagInfo instance with EPC, RSSI and antenna number filled in.
   * @see SingleTagInfo
   * */   
   
   public SingleTagInfo ReadTag() throws Exception{

	   int responseLength;
	   int sendBufLength = 2;
	   byte[] sendBuffer = new byte[sendBufLength];	
	   SingleTagInfo singleTagInfo = new SingleTagInfo();
	   
	   sendBuffer[0] = 0x00;
	   sendBuffer[1] = 0x64;
	   
       responseLength=client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.READ_SINGLE_TAG.code(), sendBuffer, sendBufLength);
       
       if(responseLength == 0){
    	   
         singleTagInfo.EPC = "No Data";
       }
       else if(responseLength > 3)
       {
         // 1st 2 bytes are the PC
         if(responseLength > 5)
         {
           // Frame is PC (2 bytes), EPC, RSSI (2 bytes), antenna. For example, a 17-byte reply
           // gives a 12-byte EPC. Replies of 4 or 5 bytes still yield RSSI and antenna but leave
           // the EPC unset.
           singleTagInfo.EPC = BitConverter.toString(responseBuffer,2, responseLength-5);
         } 

	         // Signed tenths of a dB, the same encoding as in the continuous-read frames.
	         int rssiX10 = ToSignedInt(responseBuffer[responseLength-3] ,responseBuffer[responseLength-2]);
	         singleTagInfo.RSSI = rssiX10 / 10.0;
         
         singleTagInfo.antennaNumber = responseBuffer[responseLength-1];
       }
       else
       {

         singleTagInfo.EPC = "Bad Response";
       }      
          
       return singleTagInfo;   	  
   }
   
/*************************************************************************************************************/
/**
 * Called once in order to put the reader in continuous read mode. Tag reads are then reported through the
 * callback handler that was set beforehand.
 * @return True if continuous reading has been started, false otherwise.
 * */
  
  public boolean StartContinuousRead() throws Exception{
	 
    // put reader into continuous read mode
    
    int sendBufLength = 2;
    
    byte[] sendBuffer = new byte[sendBufLength];

    sendBuffer[0] = 0;
    sendBuffer[1] = 0;

    
    // create thread for the read handler that was set.  If no handler set up, throw exception.

    if((tagReadHandler == null) &&
        (tagReadWithReaderHandler == null) &&
        (sensorDataReadHandler == null))
    {
      throw new RFIDReaderCallbackException();
    }

    // The saved timeout is restored by ResetReceiveTimeout.
    savedReceiveTimeout = client.ReceiveTimeout;
    client.ReceiveTimeout = ZaltaVia_2.getInfiniteTimeout();

    // Only one handler is used, in this order of precedence. The Set...Callback methods clear the
    // other two, but the constructors set only their own, so with those the others stay null.
    if(tagReadHandler != null)
    {
      tagReadThread = new Thread(new TagReadThread(this, tagReadHandler));
    }
    else if(tagReadWithReaderHandler != null)
    {
      tagReadThread = new Thread(new TagReadThread(this, tagReadWithReaderHandler));
    }
    else
    {
      tagReadThread = new Thread(new TagReadThread(this, sensorDataReadHandler));
    }

    // No reply is awaited. Tag frames are delivered to the thread through ReadNextTag or
    // ReadNexSensorInfoItem.
    client.SendMessageNoReply(ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.CONTINUOUS_TAG_READ.code(), sendBuffer, sendBufLength);
    tagReadThread.start();
    
    return true;
}
  
  /**********************************************************************************************************/
  
  public TagReadInfo ReadNextTag() throws Exception{

 	   TagReadInfo readInfo = new TagReadInfo();
 	   
 	   try{
	 	  // Receives one frame of a continuous read. A length of 0 is reported as "No Data". An
	 	  // invalid frame is logged to stderr and the partly filled readInfo is returned instead;
	 	  // any other failure, such as a lost link, is thrown.
	 	  int responseLength = client.DoReceive(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.CONTINUOUS_TAG_READ.code(), ModuleCommands.STOP_CONTINUOUS_READ.code());
	       
	       if(responseLength == 0){
	  
	         //  return that there was a time out
	    	   readInfo.EPC="No Data";
	        
	       }
	       else
	       {
	         // if this is a clear to send response then return result info
	         if(responseLength == 1 && responseBuffer[0] == (byte)0xAB) 
	         {
	           // A single 0xAB byte is the clear-to-send frame, reported as DONE with
	           // no tag data.
	           readInfo.tagReadStatus=TagReadInfo.DONE;
	           return readInfo;
	         }
	         // Frames of 5 bytes or fewer cannot hold PC, RSSI and antenna together, so they are
	         // reported as FAILED.
	         if(responseLength <= 5)
	         {
	           readInfo.EPC = "Bad Response 0";
	           readInfo.tagReadStatus = TagReadInfo.FAILED;
	           return readInfo;
	         }
	       }

	       // If the high bit of the last byte is set, the frame ends with 8 extended bytes and the
	       // sensor id sits just before them. For example, with a 30-byte frame and the bit set,
	       // the sensor id is read from index 30-9 = 21. Without the bit it is the last byte.
	       int numExtendedBytes = ((responseBuffer[responseLength-1] & 0x80) != 0) ? 8 : 0;
	       int sensorId;
	 
	       sensorId = responseBuffer[responseLength-(1+numExtendedBytes)];
	       switch (sensorId){
	        
		         case 0x00:
		         case 0x01:
		         case 0x02:
		         case 0x03:
		             // Sensor ids 0-3 are tag reads. readInfo is replaced by the decoder's new
		             // object.
		             readInfo = DecodeEPCInfo(readInfo,responseBuffer,responseLength);  
		             break;
	
		         case 0x20:
		            GPSData gpsData = new GPSData();
		            gpsData = DecodeGPSInfo(gpsData,responseBuffer,responseLength);  		            
		            break;    

		         default:
		            break;
	       }

	       // -9000 is the "no RSSI" value, -900.0 after scaling. It is overwritten whenever the
	       // frame has more than 3 bytes.
	       int rssiX10 = -9000;
	 
	       if(responseLength > 3)
	       {
	            // This re-reads RSSI and antenna from the three bytes before any extended bytes, as
	            // DecodeEPCInfo does.
	            rssiX10 = (responseBuffer[responseLength-(3+numExtendedBytes)] << 8) | (responseBuffer[responseLength-(2+numExtendedBytes)] & BYTE_MASK);
	       }
	       else
	       {
	         readInfo.EPC = "Bad Response 1";
	         readInfo.tagReadStatus = TagReadInfo.FAILED;
	       }
	 
	       readInfo.RSSI = rssiX10 / 10.0;
	 
	       if(responseLength > 0)
	       {
	            readInfo.antennaNumber = responseBuffer[responseLength-(1+numExtendedBytes)];
	       }
	       else
	       {
	         readInfo.EPC = "Bad Response 2";
	         readInfo.tagReadStatus = TagReadInfo.FAILED; 
	       }

	         
   	   }catch(RFID_InvalidMessageException ex){
       
 		   System.err.println("ReadNextTag ignoring: " + ex.toString());
   	   }
   return readInfo;
   }

 /**************************************************************************************************************************/
  /**
   * Continuously reads the next tag during inventory process.  The Continuous read must be started first.
   * @see TagReadInfo
   * */
  
  public SensorInfo ReadNexSensorInfoItem() throws Exception 
  {

        SensorInfo sensorInfo = new SensorInfo();
        
        try{
	       // Same framing as ReadNextTag, but each outcome is returned as a SensorInfo subtype:
	       // TagReadInfo, GPSData or ErrorInfo.
	       int responseLength = client.DoReceive(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.CONTINUOUS_TAG_READ.code(), ModuleCommands.STOP_CONTINUOUS_READ.code());
	       
	          
	       if(responseLength == 0)
	       {
	         //  return that there was a time out
	         sensorInfo = new ErrorInfo("No Data");
	
	       }
	       // if this is a clear to send response and we're doing a read with reader callback then return result info
	       else if(responseLength == 1 && (responseBuffer[0] == (byte)0xAB)) 
	       {
	         // Marks the link as clear to send, in addition to reporting DONE.
	         client.clearedToSend = true;
	         sensorInfo.status = TagReadInfo.DONE;
	       }
	       else if(responseLength > 5)
	       {
	         int numExtendedBytes = ((responseBuffer[responseLength-1] & 0x80) != 0) ? 8 : 0;
	         int sensorId;
	         sensorId = responseBuffer[responseLength-(1+numExtendedBytes)];
	         switch (sensorId)
	         {
	        
		         case 0x00:
		         case 0x01:
		         case 0x02:
		         case 0x03:
		             sensorInfo = DecodeEPCInfo(sensorInfo,responseBuffer,responseLength);  
		             break;
	
		         case 0x20:
		            sensorInfo = DecodeGPSInfo(sensorInfo,responseBuffer,responseLength);  
		           break;                  
		          
                 default:
                    // An unknown sensor id becomes an ErrorInfo. Its status is not set here.
                    sensorInfo = new ErrorInfo("Unexpected sensor type: " + sensorId);
                    break;
	         }
	       }  
	       else
	       {
	         sensorInfo = new ErrorInfo("BadResponse");
	       }
       
        
        }
        // tolerate invalid messages
        catch (RFID_InvalidMessageException ire) 
        {
          
        	// Invalid messages are logged and skipped so that the continuous read keeps going.
        	// Anything else, such as a lost link, is thrown and ends the read.
        	System.out.println("ReadNextTag ignoring: " + ire.getMessage());
        }
        
       
        // Guarantees a non-null result, so callers never need a null check.
        if(sensorInfo == null)
        {
         
          sensorInfo = new ErrorInfo("Bad Response");
        }

     return sensorInfo;        
 }
  
  /*************************************************************************************************/

   private TagReadInfo DecodeEPCInfo(TagReadInfo readInfo, byte [] responseBuffer, int responseLength) throws Exception
  { 
   	 	// The readInfo argument is discarded and a fresh object is filled, so callers must use the
   	 	// return value, not the instance they passed in.
   	 	readInfo = new TagReadInfo(); 
   	 	// Decodes the same frame layout as ReadNextTag: PC (2 bytes), EPC, RSSI (2 bytes), antenna
   	 	// (1 byte), then an optional 8-byte extended block flagged by the high bit of the last
   	 	// byte.
   	 	int numExtendedBytes = ((responseBuffer[responseLength-1] & 0x80) != 0) ? 8 : 0;
   	 	
   	 	// The protocol control word is the first two bytes of the frame. The EPC always starts at
   	 	// index 2.
   	 	readInfo.PC = (short)(((responseBuffer[0] & BYTE_MASK) << 8) + (responseBuffer[1] & BYTE_MASK));
  	 	// The EPC is everything between the 2 PC bytes and the 5 bytes of RSSI and antenna (plus
  	 	// any extended bytes). For example, a 17-byte frame without extension gives 17 - 5 = 12
  	 	// EPC bytes.
  	 	readInfo.EPC = BitConverter.toString(responseBuffer, 2, responseLength - (5 + numExtendedBytes));
  	 	// The EPC length in bytes is PC bits 15..11 counted in 16-bit words, times 2. For example,
  	 	// PC 0x3000 gives 0x3000 >> 11 = 6 words, which is 12 bytes.
  	 	readInfo.epcLength = ((readInfo.PC >> 11) & 0x1f) * 2;
        // RSSI is a signed big-endian value in tenths of a dB, taken just before the antenna byte.
        // For example, 0xFD,0x8A gives -630, which is -63.0.
        int rssiX10 = ToSignedInt(responseBuffer[responseLength-(3+numExtendedBytes)],responseBuffer[responseLength-(2+numExtendedBytes)]);
        
        readInfo.RSSI = rssiX10 / 10.0;
        readInfo.antennaNumber = responseBuffer[responseLength-(1+numExtendedBytes)];

        if(numExtendedBytes > 0)
        {
          readInfo.sensorStatus = responseBuffer[responseLength - 2];
          // Extended trailer layout, counted from the end of the frame: epoch seconds at
          // len-8..len-5, milliseconds at len-4..len-3, sensor status at len-2, and the flag byte
          // last. The timestamp is 1970-01-01T00:00 UTC plus those seconds, plus milliseconds ×
          // 1,000,000 ns.
          readInfo.timeStamp = DecodeTrailerTime(responseBuffer, responseLength);
          
         
        }
        return readInfo;
}
   
 
    private SensorInfo DecodeEPCInfo(SensorInfo sensorInfo, byte [] responseBuffer, int responseLength) throws Exception
    { 
  	TagReadInfo readInfo = new TagReadInfo(); 
  	sensorInfo = readInfo;
       // epicData needs both the high bit and bit 0 of the last byte set. The plain extended flag
       // (0x80 alone) does not qualify.
       boolean epicData = ((responseBuffer[responseLength-1] & 0x81) == 0x81);
       int numExtendedBytes = ((responseBuffer[responseLength-1] & 0x80) != 0) ? 8 : 0;
      readInfo.PC = (short)(((responseBuffer[0] & BYTE_MASK) << 8) + (responseBuffer[1] & BYTE_MASK));
      readInfo.epcLength = ((readInfo.PC >> 11) & 0x1f) * 2;

      if(epicData){
		    readInfo.sensorStatus = responseBuffer[responseLength - 2];
		    // In the epicData case the EPC length comes from the PC word, not from the frame
		    // length, so any bytes between the EPC and the trailer are ignored.
		    readInfo.EPC = BitConverter.toString(responseBuffer, 2, readInfo.epcLength );
      }
      else
      {
    	  // Placeholder only. With the extended trailer, the block further down replaces it with the
    	  // byte at len-2.
    	  readInfo.sensorStatus = (byte)0x80;
    	  readInfo.EPC = BitConverter.toString(responseBuffer, 2, responseLength - (5 + numExtendedBytes));
      }


      int rssiX10 = ToSignedInt(responseBuffer[responseLength-(3+numExtendedBytes)],responseBuffer[responseLength-(2+numExtendedBytes)]);
      readInfo.RSSI = rssiX10 / 10.0;
      readInfo.antennaNumber = responseBuffer[responseLength-(1+numExtendedBytes)];

      if (!epicData && numExtendedBytes > 0){
	      readInfo.sensorStatus = responseBuffer[responseLength-2] ;
      
					   
	      readInfo.timeStamp = DecodeTrailerTime(responseBuffer, responseLength);
      }
      
		    return sensorInfo;
    }
    
    private SensorInfo DecodeGPSInfo(SensorInfo sensorInfo, byte [] responseBuffer, int responseLength)
    {
     
	  GPSData gpsData = new GPSData();
      sensorInfo = gpsData;
      int numExtendedBytes = ((responseBuffer[responseLength-1] & 0x80) != 0) ? 8 : 0;        
      // The whole frame is turned into text with the platform charset, including the trailing
      // RSSI, antenna and extended bytes, so the last '|' field can carry those bytes as well.
      gpsData.unparsedGpsData = new String(responseBuffer, 0, responseLength);
      String[] gpsFields = gpsData.unparsedGpsData.split("\\|");
 
      // note:  due to how split() works, field 0 is empty
      try
      {
    	  // Field order after the empty field 0 is latitude, longitude, elevation, speed, heading,
    	  // then time at index 6. A parse failure in any field is logged, and every field after it
    	  // keeps its default.
    	  gpsData.latitude = ParseGPSField(gpsFields[1]);
    	  gpsData.longitude = ParseGPSField(gpsFields[2]);
    	  gpsData.elevation = ParseGPSField(gpsFields[3]);
    	  gpsData.speed = ParseGPSField(gpsFields[4]);
    	  gpsData.heading = ParseGPSField(gpsFields[5]);
    	  
    	  gpsData.gpsTime = null;
        if(gpsFields[6].trim().length() > 0)
        {
        	// LocalDateTime.parse expects ISO form, for example 2000-01-01T12:00:00. Whitespace
        	// around the text makes it throw, and the catch below handles that.
        	gpsData.gpsTime = LocalDateTime.parse(gpsFields[6]);
        }
      }
      catch (Exception e)
      {
          System.out.println("Error parsing GPS fields: " + e.getMessage());
          System.out.println(e.getMessage().toString());
      }

      // The antenna number is the byte just before the extended block, as in the EPC decoders.
      gpsData.antennaNumber = responseBuffer[responseLength - (1 + numExtendedBytes)];

      if(numExtendedBytes > 0)
      {
        gpsData.sensorStatus = responseBuffer[responseLength - 2];
        gpsData.timeStamp = DecodeTrailerTime(responseBuffer, responseLength);

      }
     return sensorInfo;
    }
    
    private GPSData DecodeGPSInfo(GPSData gpsData, byte [] responseBuffer, int responseLength)
    {
     
	  
      // Like the EPC decoder, the incoming gpsData is replaced with a new instance, so only the
      // return value carries the result.
      gpsData = new GPSData();
     
      int numExtendedBytes = ((responseBuffer[responseLength-1] & 0x80) != 0) ? 8 : 0;        
      gpsData.unparsedGpsData = new String(responseBuffer, 0, responseLength);
      String[] gpsFields = gpsData.unparsedGpsData.split("\\|");
 
      // note:  due to how split() works, field 0 is empty
      try
      {
    	  gpsData.latitude = ParseGPSField(gpsFields[1]);
    	  gpsData.longitude = ParseGPSField(gpsFields[2]);
    	  gpsData.elevation = ParseGPSField(gpsFields[3]);
    	  gpsData.speed = ParseGPSField(gpsFields[4]);
    	  gpsData.heading = ParseGPSField(gpsFields[5]);
    	  
    	  gpsData.gpsTime = null;
        if(gpsFields[6].trim().length() > 0)
        {
        	gpsData.gpsTime = LocalDateTime.parse(gpsFields[6]);
        }
      }
      catch (Exception e)
      {
          System.out.println("Error parsing GPS fields: " + e.getMessage());
          System.out.println(e.getMessage().toString());
      }

      gpsData.antennaNumber = responseBuffer[responseLength - (1 + numExtendedBytes)];

      if(numExtendedBytes > 0)
      {
        gpsData.sensorStatus = responseBuffer[responseLength - 2];
        gpsData.timeStamp = DecodeTrailerTime(responseBuffer, responseLength);

      }
     return gpsData;
    }
 
   private static BigDecimal ParseGPSField(String gpsField)
    {
  		
        return (gpsField.trim().length() > 0) ? new BigDecimal (gpsField) : new BigDecimal (0);        
      }
  

  /*************************************************************************************************/

  /**
   * Stops continuous read.
   * @return True if the command to stop continuous read was successfully sent, false otherwise.
   * */
  public boolean StopContinuousRead() throws Exception {
 
    // Sent without waiting for a reply.
    client.SendMessageNoReply(ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.STOP_CONTINUOUS_READ.code());

    return true;
}

 /**************************************************************************************************************/
 /**
  * Overload of stop continuous read that sends a resume time. 
 * @param resumeTime Indicates the time, in seconds, to resume continuous read.
 * @return True once the command was sent.
 * @throws Exception on communication failure.
 */
  public boolean StopContinuousRead(byte resumeTime) throws Exception {
	  
	  // The resume time in seconds is sent as a single byte.
	  byte[] sendBuffer = { resumeTime };
	  
	    client.SendMessageNoReply(ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.STOP_CONTINUOUS_READ.code(), sendBuffer, sendBuffer.length);

	    return true;
	  
		  
	  
  }

  /***********************************************************************************************/
  
 /**
  * Restores the receive timeout that was saved before switching to an infinite timeout.
  * 
  */
  
  public boolean ResetReceiveTimeout(){
	  
      // Clearing the saved value means a second call sets ReceiveTimeout to 0.
      client.ReceiveTimeout = savedReceiveTimeout;
      savedReceiveTimeout = 0;
      
      return true;
  }
  
  
  /******************************************************************************************************************/
   
   /**
    * Reads tag data in a specified memory space (EPC, TID, USER, etc.).
    * @param accessPassword The access password for locked non-public tags as a 0-4294967295 or 0x00000000-0xffffffff quantity.
    * @param tagMask TagMask instance containing tag mask values indicating which tag to read.
    * @param tagFields TagFields instance containing the memory bank, start word address (starting at 0 not 1), and words to read.
    * @return TagFields instance filled in with the error code and data returned from the reader.
    * @see TagFields
    * @see TagMask
    * */
  
  public TagFields ReadTagData(int accessPassword, TagMask tagMask, TagFields tagFields) throws Exception{
  	  
    // Request layout is 4 password bytes (big-endian), mask bank, then either start bit, bit
    // length and mask bytes, or four zeros, then data bank, start word and word count. That adds
    // up to 14 plus the mask bytes. For example, 12 mask bits give 16 bytes.
    int sendBufLength = 14 + (tagMask.maskBitLength + 7) / 8;
    
    byte[] sendBuffer = new byte[sendBufLength];

    int idx, jdx;
    for(idx = 0; idx < 4; ++idx)
    {
      sendBuffer[idx] = (byte)((accessPassword >> ((3 - idx) * 8)) & BYTE_MASK);
    }

    sendBuffer[idx] = (byte)(tagMask.maskBank & BYTE_MASK);
    ++idx;
    if(tagMask.maskBank != 0)
    {
      sendBuffer[idx] = (byte)((tagMask.maskStartBitAddress >> 8) & BYTE_MASK);
      ++idx;
      sendBuffer[idx] = (byte)((tagMask.maskStartBitAddress >> 0) & BYTE_MASK);
      ++idx;
      sendBuffer[idx] = (byte)((tagMask.maskBitLength >> 8) & BYTE_MASK);
      ++idx;
      sendBuffer[idx] = (byte)((tagMask.maskBitLength >> 0) & BYTE_MASK);
      ++idx;
      // (bits + 7) / 8 rounds up to whole bytes: 12 bits become 2 bytes, 96 bits 12 bytes, 0 bits
      // none.
      for(jdx = 0; jdx < (tagMask.maskBitLength + 7)/ 8; ++jdx)
      {
        sendBuffer[idx] = tagMask.mask[jdx];
        ++idx;
      }
    }
    else
    {
      sendBuffer[idx] = 0;
      ++idx;
      sendBuffer[idx] = 0;
      ++idx;
      sendBuffer[idx] = 0;
      ++idx;
      sendBuffer[idx] = 0;
      ++idx;
    }
        
    sendBuffer[idx] = tagFields.dataBank;
    ++idx;

    sendBuffer[idx] = (byte)(tagFields.dataStartWord >> 8);
    ++idx;
    sendBuffer[idx] = (byte)(tagFields.dataStartWord & BYTE_MASK);
    ++idx;
    sendBuffer[idx] = (byte)(tagFields.dataWordLength >> 8);
    ++idx;
    sendBuffer[idx] = (byte)(tagFields.dataWordLength & BYTE_MASK);
    ++idx;

    client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.READ_TAG_DATA.code(), sendBuffer, sendBufLength);

    // Reply byte 0 is the success flag and byte 1 the error code. Data words start at byte 4, two
    // bytes each, big-endian.
    tagFields.errorCode = responseBuffer[1];
           
    if(responseBuffer[0]!= 0) // success
    {
    	for(idx = 0; idx < tagFields.dataWordLength; ++idx) { 
      
    		// tagFields.data must hold at least dataWordLength entries. Word n is read from bytes
    		// 4 + 2n and 5 + 2n.
    		tagFields.data[idx] = (short)((responseBuffer[4 + (idx * 2)] << 8) | (responseBuffer[5 + (idx * 2)] & BYTE_MASK));  
    	}	   
    }
    
  return tagFields;  	
}
  
  /******************************************************************************************************************/
  
  /**
   * read sensor data from a sensor tag
   * @param rfMicronSensorDataObj  Pre-populated RFMicronSensorData instance with tag model and data to be read.
   * @return An updated RFMicronSensorData instance with error code and sensor data read filled in.
   * @throws Exception on communication failure.
   */

  public RFMicronSensorData ReadRfMicronSensorData(RFMicronSensorData rfMicronSensorDataObj) throws Exception {
  	  
    // Request layout is function id, tag model, 4 password bytes, bank, mask header or four zeros,
    // mask, data bank, start word and word count. That adds up to 16 plus the mask bytes.
    int sendBufLength = 16 + (rfMicronSensorDataObj.maskBitLength + 7) / 8;
    byte[] sendBuffer = new byte[sendBufLength];

    int jdx, bufferIndex = 0;

    sendBuffer[bufferIndex++] = rfMicronSensorDataObj.functionId;
    sendBuffer[bufferIndex++] = rfMicronSensorDataObj.tagModel;

    // Pack access password into buffer
    for( jdx = 0; jdx < 4; ++jdx)
    {
      sendBuffer[bufferIndex++] = (byte)((rfMicronSensorDataObj.accessPassword >> ((3 - jdx) * 8)) & BYTE_MASK);
    }

    sendBuffer[bufferIndex++] = rfMicronSensorDataObj.maskBank;
        
    if(rfMicronSensorDataObj.maskBank != 0)
    {
      sendBuffer[bufferIndex++] = (byte)((rfMicronSensorDataObj.maskStartBit >> 8) & BYTE_MASK);
      
      sendBuffer[bufferIndex++] = (byte)((rfMicronSensorDataObj.maskStartBit >> 0) & BYTE_MASK);
      
      sendBuffer[bufferIndex++] = (byte)((rfMicronSensorDataObj.maskBitLength >> 8) & BYTE_MASK);
      
      sendBuffer[bufferIndex++] = (byte)((rfMicronSensorDataObj.maskBitLength >> 0) & BYTE_MASK);
      
      for(jdx = 0; jdx < (rfMicronSensorDataObj.maskBitLength + 7)/ 8; ++jdx)
      {
        sendBuffer[bufferIndex++] = rfMicronSensorDataObj.mask[jdx];
       
      }
    }
    else
    {
      sendBuffer[bufferIndex++] = 0;
      sendBuffer[bufferIndex++] = 0;
      sendBuffer[bufferIndex++] = 0;
      sendBuffer[bufferIndex++] = 0;
    }
        
    sendBuffer[bufferIndex++] = rfMicronSensorDataObj.dataBank;
    
    sendBuffer[bufferIndex++] = (byte)(rfMicronSensorDataObj.dataStartWord >> 8);
    sendBuffer[bufferIndex++] = (byte)(rfMicronSensorDataObj.dataStartWord & BYTE_MASK);
    sendBuffer[bufferIndex++] = (byte)(rfMicronSensorDataObj.dataWordLength >> 8);
    sendBuffer[bufferIndex++] = (byte)(rfMicronSensorDataObj.dataWordLength & BYTE_MASK);

     client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.READ_RF_MICRON_SENSOR_DATA.code(), sendBuffer, sendBufLength);
      
     
     rfMicronSensorDataObj.errorCode = responseBuffer[1];
          
     if(responseBuffer[0]!= 0) // success
     {
    	 // Same reply layout as ReadTagData. rfMicronSensorDataObj.data must hold dataWordLength
    	 // entries.
    	 for(bufferIndex = 0; bufferIndex < rfMicronSensorDataObj.dataWordLength; ++bufferIndex){
        
    		  rfMicronSensorDataObj.data[bufferIndex] = (short)((responseBuffer[4 + (bufferIndex * 2)] << 8) | (responseBuffer[5 + (bufferIndex * 2)] & BYTE_MASK));         
         }
    	 return rfMicronSensorDataObj;
     }  
     
        return rfMicronSensorDataObj;
    }

/*****************************************************************************************************************/
    
  /**
   * Writes tag data in a specified memory space (EPC, TID, USER, etc.).
   * @param accessPassword The access password for locked non-public tags as a 0-4294967295 or 0x00000000-0xffffffff quantity.
   * @param tagMask TagMask instance containing tag mask values indicating which tag to write.
   * @param tagFields TagFields instance containing tag memory bank, word address address (starting at 0 not 1), words to write and data.
   * @return TagFields instance filled in with error code information of write (may not succeed).
   * @see TagFields
   * @see TagMask
   * */
    
  public TagFields WriteTagData(int accessPassword, TagMask tagMask, TagFields tagFields) throws Exception {
  	  
    // Same layout as ReadTagData plus 2 bytes per data word. For example, with no mask and 2 words
    // the buffer is 14 + 4 = 18 bytes.
    int sendBufLength = 14 + (tagMask.maskBitLength + 7) / 8 + (tagFields.dataWordLength * 2);
    
    byte[] sendBuffer = new byte[sendBufLength];
   
    int idx, jdx;
    
    for(idx = 0; idx < 4; ++idx)
    {
      sendBuffer[idx] = (byte)(accessPassword >> ((3 - idx) * 8));
    }

    sendBuffer[idx] = (byte)tagMask.maskBank;
    ++idx;
    if(tagMask.maskBank != 0)
    {
      sendBuffer[idx] = (byte)((tagMask.maskStartBitAddress >> 8) & BYTE_MASK);
      ++idx;
      sendBuffer[idx] = (byte)((tagMask.maskStartBitAddress >> 0) & BYTE_MASK);
      ++idx;
      sendBuffer[idx] = (byte)((tagMask.maskBitLength >> 8) & BYTE_MASK);
      
      ++idx;
      sendBuffer[idx] = (byte)((tagMask.maskBitLength >> 0) & BYTE_MASK);
      ++idx;
      for(jdx = 0; jdx < (tagMask.maskBitLength + 7)/ 8; ++jdx)
      {
        sendBuffer[idx] = tagMask.mask[jdx];
        ++idx;
      }
    }
    else
    {
      sendBuffer[idx] = 0;
      ++idx;
      sendBuffer[idx] = 0;
      ++idx;
      sendBuffer[idx] = 0;
      ++idx;
      sendBuffer[idx] = 0;
      ++idx;
    }
        
    sendBuffer[idx] = tagFields.dataBank;
    ++idx;
    sendBuffer[idx] = (byte)(tagFields.dataStartWord >> 8);
    ++idx;
    sendBuffer[idx] = (byte)(tagFields.dataStartWord & BYTE_MASK);
    ++idx;
    sendBuffer[idx] = (byte)(tagFields.dataWordLength >> 8);
    ++idx;
    sendBuffer[idx] = (byte)(tagFields.dataWordLength & BYTE_MASK);
    ++idx;
    for(jdx = 0; jdx < tagFields.dataWordLength; ++jdx)
    {
      // Each data word goes out high byte first.
      sendBuffer[idx] = (byte)((tagFields.data[jdx] >> 8) & BYTE_MASK);
      ++idx;
      sendBuffer[idx] = (byte)((tagFields.data[jdx] >> 0) & BYTE_MASK);
      ++idx;
    }
    
      client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.WRITE_TAG_DATA.code(), sendBuffer, sendBufLength);
      // Only the error code is stored. The success flag in byte 0 is not copied into tagFields.
      tagFields.errorCode = responseBuffer[1];
          
    return tagFields;
 }

  /********************************************************************************************************************/
  /**
   * Locks tag data in a specified memory space (EPC, TID, USER, etc.).
   * @param accessPassword The access password for locked non-public tags as a 0-4294967295 or 0x00000000-0xffffffff quantity.
   * @param tagMask TagMask instance containing tag mask values indicating which tag to lock.
   * @param killPwdLock Lock flags for the kill password (bit 0 or bit 1, not both).
   * @param accessPwdLock Lock flags for the access password (bit 0 or bit 1, not both).
   * @param epcLock Lock flags for the EPC memory (bit 0 or bit 1, not both).
   * @param userDataLock Lock flags for the user memory (bit 0 or bit 1, not both).
   * @param tagFields TagFields instance to receive the error code of the lock operation.
   * @return RFIDStatus of lock operation.  FAILED indicates lock didn't succeed, OK means it did.
   * @see TagFields
   * @see TagMask
   * */
   
  public RFIDStatus LockTagData(int accessPassword, TagMask tagMask, int killPwdLock, int accessPwdLock, int epcLock, int userDataLock, TagFields tagFields) throws Exception {
  
    // Buffer size is 4 password bytes + bank + 4 mask-header bytes + 3 lock bytes = 12, plus one
    // byte per 8 mask bits, rounded up.
    int sendBufLength = 12 + (tagMask.maskBitLength + 7) / 8;
    byte[] sendBuffer = new byte[sendBufLength];

    int idx, jdx;

    // Cleared first so the early FAILED returns below leave a defined error code.
    tagFields.errorCode=0;
        
    for(idx = 0; idx < 4; ++idx)
    {  
      sendBuffer[idx] = (byte)((accessPassword >> ((3 - idx) * 8)) & BYTE_MASK);
     

    }

    sendBuffer[idx] = (byte)(tagMask.maskBank & BYTE_MASK);
    ++idx;
    if(tagMask.maskBank != 0)
    {
      sendBuffer[idx] = (byte)((tagMask.maskStartBitAddress >> 8) & BYTE_MASK);
      ++idx;
      sendBuffer[idx] = (byte)((tagMask.maskStartBitAddress >> 0) & BYTE_MASK);
      ++idx;
      sendBuffer[idx] = (byte)((tagMask.maskBitLength >> 8) & BYTE_MASK);
      ++idx;
      sendBuffer[idx] = (byte)((tagMask.maskBitLength >> 0) & BYTE_MASK);
      ++idx;
      for(jdx = 0; jdx < (tagMask.maskBitLength + 7)/ 8; ++jdx)
      {
        sendBuffer[idx] = tagMask.mask[jdx];
        ++idx;
      }
    }
    else
    {
      sendBuffer[idx] = 0;
      ++idx;
      sendBuffer[idx] = 0;
      ++idx;
      sendBuffer[idx] = 0;
      ++idx;
      sendBuffer[idx] = 0;
      ++idx;
    }
        
    // Builds a 20-bit lock word. Each memory area has two mask bits (kill 18-19, access 16-17, EPC
    // 14-15, user 10-11) and one action bit (9, 7, 5, 1). Flag bit 0 sets both mask bits and the
    // action bit. Flag bit 1 sets the mask bits only.
    int lockSetup = 0;

    if(killPwdLock != 0)
    {
      // A value with both bits 0 and 1 set is rejected here, before anything is sent. Since
      // errorCode was zeroed above, it stays 0 on this path.
      if((killPwdLock & 0x03) == 0x03)
      {
        return RFIDStatus.FAILED;
      }

      if((killPwdLock & 0x01) != 0)
      {
        // For example, killPwdLock = 1 gives (3 << 18) | (1 << 9) = 0xC0200, which is sent as the
        // bytes 0x0C, 0x02, 0x00.
        lockSetup |= (0x03 << 18) | (0x01 << 9);
      }
      else if((killPwdLock & 0x02) != 0)
      {
        lockSetup |= (0x03 << 18);
      }
    }

    if(accessPwdLock != 0)
    {
      if((accessPwdLock & 0x03) == 0x03)
      {
        return RFIDStatus.FAILED;
      }

      if((accessPwdLock & 0x01) != 0)
      {
        lockSetup |= (0x03 << 16) | (0x01 << 7);
      }
      else if((accessPwdLock & 0x02) != 0)
      {
        lockSetup |= (0x03 << 16);
      }
    }

    if(epcLock != 0)
    {
      if((epcLock & 0x03) == 0x03)
      {
        return RFIDStatus.FAILED;
      }

      if((epcLock & 0x01) != 0)
      {
        lockSetup |= (0x03 << 14) | (0x01 << 5);
      }
      else if((epcLock & 0x02) != 0)
      {
        lockSetup |= (0x03 << 14);
      }
    }

    if(userDataLock != 0)
    {
      if((userDataLock & 0x03) == 0x03)
      {
        return RFIDStatus.FAILED;
      }

      if((userDataLock & 0x01) != 0)
      {
        lockSetup |= (0x03 << 10) | (0x01 << 1);
      }
      else if((userDataLock & 0x02) != 0)
      {
        lockSetup |= (0x03 << 10);
      }
    }

    // The lock word goes out as its low 3 bytes, big-endian. Bits above 23 are never set by the
    // code above.
    sendBuffer[idx] = (byte)((lockSetup >> 16) & BYTE_MASK);
    ++idx;
    sendBuffer[idx] = (byte)((lockSetup >> 8) & BYTE_MASK);
    ++idx;
    sendBuffer[idx] = (byte)(lockSetup & BYTE_MASK);
    ++idx;
   
    
    client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.LOCK_TAG_DATA.code(), sendBuffer, sendBufLength);          

    tagFields.errorCode = responseBuffer[1];

    // Byte 0 of the reply is the success flag and byte 1 the module error code, the same layout as
    // in read, write and kill.
    return (responseBuffer[0] == 1) ? RFIDStatus.OK : RFIDStatus.FAILED;
}
  /*****************************************************************************************************************/
  /**
   * Kills a tag, which should no longer respond to inventory requests.  It can only happen once.
   * @param killPassword The kill password for a tag.
   * @param tagMask TagMask instance containing tag mask values indicating which tag to kill.
   * @param tagFields TagFields instance for error code information (kill success or not) to be populated by this method.
   * @return RFIDStatus.OK is returned for success, RFIDStatus.FAILED for failure.
   * @see TagFields
   * @see TagMask
   * */
  
  
  public RFIDStatus KillTag(int killPassword, TagMask tagMask, TagFields tagFields) throws Exception{
  	  


    // Buffer size is 4 kill-password bytes + bank + 4 mask-header bytes = 9, plus the mask bytes.
    // There are no data fields.
    int sendBufLength = 9 + (tagMask.maskBitLength + 7) / 8;
    
    byte[] sendBuffer = new byte[sendBufLength];

    int idx, jdx;
    
    for(idx = 0; idx < 4; ++idx)
    {
      sendBuffer[idx] = (byte)((killPassword >> ((3 - idx) * 8)) & BYTE_MASK);
    }

    sendBuffer[idx] = (byte)tagMask.maskBank;
    ++idx;
    if(tagMask.maskBank != 0)
    {
      sendBuffer[idx] = (byte)((tagMask.maskStartBitAddress >> 8) & BYTE_MASK);
      ++idx;
      sendBuffer[idx] = (byte)((tagMask.maskStartBitAddress >> 0) & BYTE_MASK);
      ++idx;
      sendBuffer[idx] = (byte)((tagMask.maskBitLength >> 8) & BYTE_MASK);
      ++idx;
      sendBuffer[idx] = (byte)((tagMask.maskBitLength >> 0) & BYTE_MASK);
      ++idx;
      for(jdx = 0; jdx < (tagMask.maskBitLength + 7)/ 8; ++jdx)
      {
        sendBuffer[idx] = tagMask.mask[jdx];
        ++idx;
      }
    }
    else
    {
      sendBuffer[idx] = 0;
      ++idx;
      sendBuffer[idx] = 0;
      ++idx;
      sendBuffer[idx] = 0;
      ++idx;
      sendBuffer[idx] = 0;
      ++idx;
    }
     
  client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.KILL_TAG.code(), sendBuffer, sendBufLength);
  tagFields.errorCode = responseBuffer[1];

  return (responseBuffer[0] == 1) ? RFIDStatus.OK : RFIDStatus.FAILED;

}

  /**********************************************************************************************************************/
  /**
   * Gets the reader operational error list.
   * @return ErrorList instance containing list of errors.
   * @see ErrorList
   * */
  
     public ErrorList GetErrorList() throws Exception{

    client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.GET_ERROR_LIST.code());

    // Each error is a 10-byte record after the count byte. Record n starts at 1 + 10n and holds
    // when (4 bytes), code (2), data1 (2) and data2 (2), all big-endian.
    int numberOfErrors = responseBuffer[0];
    ErrorList readerError = new ErrorList(numberOfErrors);

    for(int idx = 0; idx < readerError.numberOfErrors; ++idx)
    {
      readerError.errors[idx] = new Error();
      readerError.errors[idx].when = ToUnsignedInt(responseBuffer,(idx*10) + 1);
      readerError.errors[idx].code = (short)((responseBuffer[(idx*10) + 5] << 8) | (responseBuffer[(idx*10) + 6] & BYTE_MASK));
      readerError.errors[idx].data1 = (short)(ToSignedInt(responseBuffer[(idx*10) + 7], responseBuffer[(idx*10) + 8]));
      readerError.errors[idx].data2 = (short)(ToSignedInt(responseBuffer[(idx*10) + 9], responseBuffer[(idx*10) + 10]));
    }

    return readerError;
  }

  /**************************************************************************************************************************/
  /**
   * Clears the reader operational error list.
   * @return True if the reader error list was successfully cleared, false otherwise.
   * */
  
  public boolean ClearErrorList() throws Exception{

     client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.CLEAR_ERROR_LIST.code());

    return responseBuffer[0] == 1;
  }

  /*****************************************************************************************************************/

  /**
   * Gets current automatic sensing program as a String.
   * @return String value with the current macro program.
   * */
  
  public String GetAutoSenseProgram() throws Exception {
	  
	 String macroProgram;
	 int responseLength;
	  
    responseLength = client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.GET_AUTOSENS_MACRO_PROGRAM.code());
  
    macroProgram = new String(responseBuffer, 0, responseLength, StandardCharsets.UTF_8);
     
    return macroProgram;
}
  
  /*******************************************************************************************************************/
  
  /**
   * Sets the automatic sensing program.
   * @param macroProgram String containing the new macro program to use.
   * @return True if the macro program was successfully set, false otherwise.
   * */

  public boolean SetAutoSenseProgram(String macroProgram) throws Exception {
  	  

    // The trailing 0 comes from the array default. The program must encode to no more bytes than
    // it has chars, or arraycopy throws.
    int sendBufLength = macroProgram.length() + 1;
    byte[] sendBuffer = new byte[sendBufLength];
    
    byte [] converted = macroProgram.getBytes();
    
    System.arraycopy(converted, 0, sendBuffer, 0, converted.length);

  client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.SET_AUTOSENS_MACRO_PROGRAM.code(), sendBuffer, sendBufLength);
   
    if(responseBuffer[0] == 1)
    {
      return true;
    }
    else
    {
      return false;
    }
}

/************************************************************************************************************/
  /**
   * Gets current operational mode as a String.
   * @return String indicating the current operational mode.
   * */
  
  public String GetOperatingMode() throws Exception{
	  
	  String operatingMode;
	  int responseLength;
    
    responseLength = client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.GET_OPERATING_MODE.code());

    operatingMode = new String(responseBuffer, 0, responseLength, StandardCharsets.UTF_8);
     
    return operatingMode;
}

 /*************************************************************************************************************************/
  /**
   * Gets configuration for specified connection number.
   * @param connectionNumber Number of the reader connection whose configuration to get.
   * @return A string indicating the chosen connection type's configuration.
   * */
  
  public String GetConnectionInfo(byte connectionNumber) throws Exception {
	  
	  int responseLength;
	  String connectionString;
	  
    byte[] sendBuffer = new byte[1]; 
    sendBuffer[0] = connectionNumber;
     
    responseLength = client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.GET_NTH_CONNECTION_INFO.code(), sendBuffer, sendBuffer.length);
      
    connectionString = new String(responseBuffer, 0, responseLength, StandardCharsets.UTF_8);
     
    return connectionString;
}

  /******************************************************************************************************************/
  /**
   * Sets configuration for specified connection number.  Changes to some settings may cause loss of connectivity.
   * @param connectionNumber Number of the reader connection whose configuration to set.
   * @param connectionString String with new configuration value for connection.
   * @return Returns true if the new connection configuration was set, false otherwise.
   * */
  
  public boolean SetConnectionInfo(byte connectionNumber, String connectionString) throws Exception{

    // Layout is connection number, string bytes, trailing 0. The size counts chars, so the string
    // is expected to encode to one byte per char.
    byte[] sendBuffer = new byte[connectionString.length() + 2];
    
    sendBuffer[0] = connectionNumber;
    byte [] converted = connectionString.getBytes();
  
    System.arraycopy(converted, 0, sendBuffer, 1, converted.length);
    sendBuffer[sendBuffer.length-1] = 0;
      
    client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.SET_NTH_CONNECTION_INFO.code(), sendBuffer, sendBuffer.length);
      
    if(responseBuffer[0] == 1)
    {
      return true;
    }
    else
    {
      return false;
    }       
  }

/*******************************************************************************************/
  
  /**
   * Gets current automatic startup sensing state as either true for running or false for halted.
   * @return True if macro program is currently running, false otherwise.
   * */


  public boolean GetAutoSensStartupState() throws Exception {
  	  
    int responseLength = client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.GET_AUTOSENS_STARTUP_STATE.code());
     
     if(responseLength == 0)
     {
       throw new Exception("Invalid response from reader.");
     }
     // Any non-zero first byte counts as running.
     if(responseBuffer[0]!= 0)
     {
       return true;
     }
     else
     {
       return false;
     }
 }
  
  /*****************************************************************************************************************/
  /**
   * Sets current automatic startup sensing state as either true for running or false for halted.
   * @param Running True if presence should start macro program automatically when the reader starts, false otherwise.
   * @return True if the start of the macro to be performed on power up was successfully set, false otherwise.
   * */

  public boolean SetAutoSensStartupState(boolean Running) throws Exception {

    byte[] sendBuffer = new byte[1];
    int responseLength;
    sendBuffer[0] = (byte)((Running) ? 1 : 0);
     
    responseLength = client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.SET_AUTOSENS_STARTUP_STATE.code(), sendBuffer, sendBuffer.length);
     
    if(responseLength == 0)
    {
      throw new Exception("Invalid reponse from reader.");
    }
    if(responseBuffer[0] == 1)
    {
      return true;
    }
    else
    {
      return false;
    }
}

  /*****************************************************************************************************************/
  /**
   * Configures the reader's WiFi SSID and passcode.
   * @param SSID Name of the WiFi network.
   * @param Passcode Network password.
   * @return True if the new configuration values were successfully set, false otherwise.
   * */
  public boolean SetWiFiConfiguration(String SSID, String Passcode) throws Exception{
  
    byte[] bSSID = SSID.getBytes();
    byte[] bPasscode = Passcode.getBytes();

    // Layout is SSID bytes, 0, passcode bytes, 0. For example, "ab" and "1234" give 2 + 4 + 2 = 8
    // bytes. Both strings use the platform charset.
    byte[] sendBuffer = new byte[bSSID.length + bPasscode.length + 2];

    System.arraycopy(bSSID, 0, sendBuffer, 0, bSSID.length);

    sendBuffer[bSSID.length] = 0;

    System.arraycopy(bPasscode, 0, sendBuffer, bSSID.length + 1, bPasscode.length);

    sendBuffer[bSSID.length + bPasscode.length + 1] = 0;
      
    int responseLength = client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.SET_WIFI_CONFIG.code(), sendBuffer, sendBuffer.length);
      
    if(responseLength == 0)
    {
      throw new Exception("Invalid response from reader.");
    }
      
    if(responseBuffer[0] == 1)
    {
      return true; 
    }
    else
    {
      return false;
    }       
  }

  /***************************************************************************************************************/
  /**
   * Gets current WiFi SSID of the reader.
   * @return String containing current reader WiFi SSID.
   * */
  
  public String GetWiFiConfiguration() throws Exception{

    int responseLength = client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.GET_WIFI_CONFIG.code());
      
    if(responseLength == 0)
    {
      throw new Exception("Invalid response from reader.");
    }
    
    // Skips the first and last reply bytes. For example, a 10-byte reply gives an 8-character
    // SSID.
    String SSID = new String(responseBuffer, 1, responseLength - 2);
       
    return SSID;
  }

  /********************************************************************************************************/
  /**
   * Sets the reader's Bluetooth address.
   * @param Address String containing reader's Bluetooth address in the format of FF:FF:FF:FF:FF:FF.
   * @param PairingCode String containing the desired Bluetooth pairing code (digits only).
   * @return True if the Bluetooth address and pairing code were successfully set, false otherwise.
   * */
  
  public boolean SetBluetoothConfiguration(String Address, String PairingCode) throws Exception{
  
    int idx;
      
    String[] addressParts = Address.split(":");
      
    if(addressParts.length != 6)
    {
      throw new Exception("Address did not contain 6 fields");
    }

    byte[] bAddress = new byte[6];

    try
    {
      for(idx = 0; idx < bAddress.length; ++idx)
      {
        // Each field is parsed as hex. Any field that fails to parse, or falls outside -128..255,
        // makes the method return false before anything is sent.
        int addressByte = Integer.parseInt(addressParts[idx], 16);
        if(addressByte < -128 || addressByte > 0xFF)
        {
          return false;
        }
        bAddress[idx] = (byte)addressByte;
      }
    }
    catch(Exception e)
    {
      return false;
    }

    byte[] bPairingCode = PairingCode.getBytes();

    for(idx = 0; idx < bPairingCode.length; ++idx)
    {
      // Pairing digits are sent as values 0-9, not as characters: "1234" becomes 1, 2, 3, 4.
      bPairingCode[idx] = (byte)(bPairingCode[idx] - '0');
    }

    // Layout is the 6 address bytes, 0, the digit values, 0. For example, a 4-digit code gives 12
    // bytes.
    byte[] sendBuffer = new byte[bAddress.length + bPairingCode.length + 2];

    System.arraycopy(bAddress, 0, sendBuffer, 0, bAddress.length);

    sendBuffer[bAddress.length] = 0;

    System.arraycopy(bPairingCode, 0, sendBuffer, bAddress.length + 1, bPairingCode.length);

    sendBuffer[bAddress.length + bPairingCode.length + 1] = 0;
      
    int responseLength = client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.SET_BLUETOOTH_CONFIG.code(), sendBuffer, sendBuffer.length);
      
    if(responseLength == 0)
    {
      throw new Exception("Invalid response from reader.");
    }
      
    if(responseBuffer[0] == 1)
    {
      return true;
    }
    else
    {
      return false;
    }   
  }

  /********************************************************************************************************/
   /**
   * Gets the Bluetooth address of the reader.
   * @return String containing the Bluetooth address of the reader.
   * */
  
  public String GetBluetoothConfiguration() throws Exception{

    String Address;

    int responseLength = client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.GET_BLUETOOTH_CONFIG.code());
      
    if(responseLength == 0)
    {
      throw new Exception("Invalid response from reader.");
    }
    
    // The last two reply bytes are left out. The '-' separators become ':'.
    Address = BitConverter.toString(responseBuffer, 0, responseLength - 2);
    Address = Address.replace('-',':');
     
    return Address;
  }

  /*****************************************************************************************************************/
  /**
   * Gets GPS data from the reader's GPS unit if the reader has one.
   * @return GPSData instance containing GPS data.
   * @see GPSData
   * */
  
    
  public GPSData GetGPSData() throws Exception{

    GPSData gpsData = new GPSData();
    
    int responseLength = client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.GET_GPS_READINGS.code());
      
    // Byte 0 is skipped. The remaining text is comma-separated in the order latitude, longitude,
    // elevation, time, speed, heading, so time is field 3, unlike the '|' stream format.
    String gpsResponse = new String(responseBuffer, 1, responseLength - 1);
    String[] gpsFields = gpsResponse.split(",");

    try
    {
        gpsData.latitude = new BigDecimal(gpsFields[0]);
        gpsData.longitude = new BigDecimal(gpsFields[1]);
        gpsData.elevation = new BigDecimal(gpsFields[2]);
        gpsData.speed = new BigDecimal(gpsFields[4]);
        gpsData.heading = new BigDecimal(gpsFields[5]);
            
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // A time of 5 characters or fewer leaves gpsTime unset. The 'T' is replaced so the
        // "yyyy-MM-dd HH:mm:ss" pattern matches ISO text.
        if(gpsFields[3].length() > 5)
        {
            gpsData.gpsTime = LocalDateTime.parse(gpsFields[3].replace('T',' '), formatter);
        }
    }
    catch (Exception ex)
    {
       throw new Exception("Problem decoding GPS information: " + ex.toString());
    }
     
    return gpsData;
  }
  
  /************************************************************************************************************/
  /**
   * Gets a GPS config object contating the configuration from the GPS module.
   * @return GPSConfig object containing the current configuration from the GPS module.
   */

  public GPSConfig GetGPSConfiguration() throws Exception
  {
    GPSConfig gpsConfig = new GPSConfig();
      
    int responseLength = client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.GET_GPS_CONFIGURATION.code());      
      
    if(responseLength == 0)
    {
      throw new Exception("Invalid repsonse from reader.");
    }

    // The reply has one leading byte before the fields SetGPSConfiguration sends, so each offset
    // here is one more: rate at 1-2, flags at 3, include flag at 5.
    gpsConfig.refresh_rate = (short)((responseBuffer[1] << 8) | Byte.toUnsignedInt(responseBuffer[2]));
    gpsConfig.include_in_data_stream = (responseBuffer[5] == 1);
    gpsConfig.location_enabled = (responseBuffer[3] & 0x80) != 0;
    gpsConfig.elevation_enabled = (responseBuffer[3] & 0x40) != 0;
    gpsConfig.speed_enabled = (responseBuffer[3] & 0x20) != 0;
    gpsConfig.heading_enabled = (responseBuffer[3] & 0x10) != 0;
    gpsConfig.gps_time_enabled = (responseBuffer[3] & 0x08)!= 0;
    gpsConfig.reader_time_enabled = (responseBuffer[3] & 0x04) != 0;

    return gpsConfig;
  }

  public boolean SetGPSConfiguration(GPSConfig gpsConfig) throws Exception
  {
    byte[] sendBuffer = new byte[5];   
    // Refresh rate is big-endian. Byte 2 holds the enable flags, bits 0x80 down to 0x04, byte 3 is
    // 0, and byte 4 is the include-in-stream flag.
    sendBuffer[0] = (byte)((gpsConfig.refresh_rate >> 8) & BYTE_MASK);
    sendBuffer[1] = (byte)(gpsConfig.refresh_rate & BYTE_MASK);
    sendBuffer[2] = 0;

    if(gpsConfig.location_enabled)
    {
      sendBuffer[2] |= 0x80;
    }
    if(gpsConfig.elevation_enabled)
    {
      sendBuffer[2] |= 0x40;
    }
    if(gpsConfig.speed_enabled)
    {
      sendBuffer[2] |= 0x20;
    }
    if(gpsConfig.heading_enabled)
    {
      sendBuffer[2] |= 0x10;
    }
    if(gpsConfig.gps_time_enabled)
    {
      sendBuffer[2] |= 0x08;
    }
    if(gpsConfig.reader_time_enabled)
    {
      sendBuffer[2] |= 0x04;
    }
    sendBuffer[3] = 0;
    sendBuffer[4] = (byte)((gpsConfig.include_in_data_stream) ? 1 : 0);

    int responseLength = client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.SET_GPS_CONFIGURATION.code(), sendBuffer, sendBuffer.length);
      
    if(responseLength == 0)
    {
      throw new Exception("Invalid response from reader.");
    }
      
    if(responseBuffer[0] == 1)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
      

  /***************************************************************************************************************/

  /**
   * Gets the RFID module hardware ID string (MAJOR.MINOR.VERSION).
   * @return String containing formatted module hardware ID string as "V<MAJOR>.<MINOR>.<VERSION>".
   * */

  public String  GetModuleHardwareId() throws Exception{

    client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.GET_MODULE_HARDWARE_ID.code());

    String moduleHWId  = String.format("V%d.%d.%d",responseBuffer[0],responseBuffer[1],responseBuffer[2]);
          
    return moduleHWId;
  }


  /*******************************************************************************************************************/
  /**
   * Gets the RFID module firmware ID string (MAJOR.MINOR.VERSION).
   * @return String containing formatted module firmware ID string as "V<MAJOR>.<MINOR>.<VERSION>".
   * */

  public String  GetModuleFirmwareId() throws Exception{

   client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.GET_MODULE_FIRMWARE_ID.code());

    String moduleFWId  = String.format("V%d.%d.%d",responseBuffer[0],responseBuffer[1],responseBuffer[2]);

    return moduleFWId;
  }

  /***************************************************************************************************************/
  /**
   * Gets Reader ID from RFID module.
   * @return String containing reader ID.
   * */
  
  public String GetModuleReaderID() throws Exception{

    client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.GET_MODULE_ID.code());

    int iReaderId = ToUnsignedInt(responseBuffer,0);
    
     String readerId  = Integer.toUnsignedString(iReaderId);
    
    return readerId;
    }

  /**
   * Sets the read and write power levels of the module using the first entry of the given settings.
   * @param pSettings PowerSettings instance whose first read and write powers are sent.
   * @return True if the power levels were successfully set, false otherwise.
   * @throws Exception on communication failure.
   */

   public boolean SetModulePower(PowerSettings pSettings) throws Exception
    {
         
      // Only index 0 of each array is used, and byte 1 (the antenna) is sent as 0. Powers are in
      // hundredths, rounded: 27.5 gives 2750, sent as 0x0A, 0xBE.
      int readPow = (int)Math.round(pSettings.readPowers[0] * 100);
      int writePow = (int)Math.round(pSettings.writePowers[0] * 100);
      int sendBufLength = 6;
      byte[] sendBuffer = new byte[sendBufLength];

      sendBuffer[0] = 0;
     sendBuffer[1] = 0;
      sendBuffer[2] = (byte)((readPow >> 8) & BYTE_MASK);
      sendBuffer[3] = (byte)(readPow & BYTE_MASK);
      sendBuffer[4] = (byte)((writePow >> 8) & BYTE_MASK);
      sendBuffer[5] = (byte)(writePow & BYTE_MASK);

      client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.SET_ANT_POWER_LEVELS.code(), sendBuffer, sendBufLength);

      if(responseBuffer[0] == 1)
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    
   
    public PowerSettings GetModulePowerSetting() throws Exception
    {

      PowerSettings pSettings = new PowerSettings(1);
      int readPow, writePow;

      client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.GET_ANT_POWER_LEVELS.code());

      // The reply carries two leading bytes before the read and write powers, matching the two
      // leading bytes in SetModulePower's request.
      readPow = ((responseBuffer[2] & BYTE_MASK) << 8) | (responseBuffer[3] & BYTE_MASK);
      pSettings.readPowers[0] = readPow / 100.0;
               
      writePow = ((responseBuffer[4] & BYTE_MASK) << 8) | (responseBuffer[5] & BYTE_MASK);
      pSettings.writePowers[0] = writePow / 100.0;      	

      return pSettings;
    }
    
    
    public boolean SetAntennaPower(int antennaId, PowerSettings pSettings) throws Exception
    {
        // antennaId indexes the settings arrays and is also sent in byte 1, so the arrays must
        // have an entry at that index.
        int readPow = (int)Math.round(pSettings.readPowers[antennaId] * 100);
        int writePow = (int)Math.round(pSettings.writePowers[antennaId] * 100);
        int sendBufLength = 6;
        byte[] sendBuffer = new byte[sendBufLength];

        sendBuffer[0] = 0;
        sendBuffer[1] = (byte)antennaId;
        sendBuffer[2] = (byte)((readPow >> 8) & BYTE_MASK);
        sendBuffer[3] = (byte)(readPow & BYTE_MASK);
        sendBuffer[4] = (byte)((writePow >> 8) & BYTE_MASK);
        sendBuffer[5] = (byte)(writePow & BYTE_MASK);

        client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.SET_ANTENNA_POWER.code(), sendBuffer, sendBufLength);

        if(responseBuffer[0]== 1)
        {
          return true;
        }
        else
        {
          return false;
        }
    }
    
    
    /*******************************************************************************************************************/
    /**
     * Gets current RF transmit power levels.
     * @return PowerSettings instance with read and write power settings for all antennas.
     * */
    
    public PowerSettings GetAntennaPowers() throws Exception
    {

	  int readPow, writePow, responseLength;
     
      responseLength = client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.GET_ANTENNA_POWER.code());
      // The reply is one leading byte followed by 5-byte records. The first byte of each record is
      // skipped, then come read power and write power. For example, a 21-byte reply gives (21 - 1)
      // / 5 = 4 antennas.
      int numberOfAntennas = (responseLength - 1) / 5;

      PowerSettings pSettings = new PowerSettings(numberOfAntennas);

      for(int idx = 0; idx < numberOfAntennas; ++idx)
      {
        readPow = ((responseBuffer[2 + (idx * 5)] & BYTE_MASK) << 8) | (responseBuffer[3 + (idx * 5)] & BYTE_MASK);
        pSettings.readPowers[idx] = readPow / 100.0;
        writePow = ((responseBuffer[4 + (idx * 5)] & BYTE_MASK) << 8) | (responseBuffer[5 + (idx * 5)] & BYTE_MASK);
        pSettings.writePowers[idx] = writePow / 100.0;
      }

      return pSettings;
    }

    public PowerSettings GetAntennaPowers1() throws Exception
    {

	  int readPow, writePow ;
     
      client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.GET_ANTENNA_POWER.code());
      
      PowerSettings pSettings = new PowerSettings(4);

      // Always decodes four records, whatever the reply length.
      for(int idx = 0; idx < 4; ++idx)
      {
        readPow = ((responseBuffer[2 + (idx * 5)] & BYTE_MASK) << 8) | (responseBuffer[3 + (idx * 5)] & BYTE_MASK);
        pSettings.readPowers[idx] = readPow / 100.0;
        writePow = ((responseBuffer[4 + (idx * 5)] & BYTE_MASK) << 8) | (responseBuffer[5 + (idx * 5)] & BYTE_MASK);
        pSettings.writePowers[idx] = writePow / 100.0;
      }

      return pSettings;
    }


    public boolean SetActiveAntenna(int antennaId) throws Exception
    {
    
        int sendBufLength = 3;
        byte[] sendBuffer = new byte[sendBufLength];

        sendBuffer[0] = 0;
        sendBuffer[1] = 0;
        // The antenna is selected as a one-hot bit: antenna 2 gives 0x04. Ids of 8 and above mask
        // to 0.
        sendBuffer[2] = (byte)((1 << antennaId) & BYTE_MASK);

        client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.SET_ACTIVE_ANTENNA.code(), sendBuffer, sendBufLength);

        if(responseBuffer[0]==1)
        {
          return true;
        }
        else
        {
          return false;
        }
    }
    
    public int GetActiveAntenna() throws Exception
    {
    
         int activeAntenna = -1;

         client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.GET_ACTIVE_ANTENNA.code());
            
         // The module reports the active antenna as 1 << antenna number; convert it to a 0-based antenna number.

         switch(responseBuffer[1])
         {
           case 1:
             activeAntenna = 0;
             break;
           case 2:
             activeAntenna = 1;
             break;
        
           case 4:
             activeAntenna = 2;
             break;
                
           case 8:
             activeAntenna = 3;
             break;
          
           // Only single-bit masks for antennas 0-3 are recognised. Any other value, including
           // several bits set, gives -1.
           default:
             activeAntenna = -1;
             break;
         }

         return activeAntenna;
    }
    
    public boolean GetTemperatureProtect() throws Exception
    {

     client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.GET_TEMP_PROTECT.code());

      boolean tempProtectOn = (responseBuffer[0] == 1);
      return tempProtectOn;
    }
    
    public InventoryParameters GetGen2Params() throws Exception
    {
      InventoryParameters ip; 

      int  responseLength = client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.GET_GEN2_PARAMS.code());

      ip = new InventoryParameters();

      // Fields are decoded only from an exactly 8-byte reply. Otherwise the default-constructed
      // parameters are returned.
      if(responseLength == 8)
      {
        ip.target = (byte)((responseBuffer[0] >> 5) & 0x07);
        ip.action = (byte)((responseBuffer[0] >> 2) & 0x07);
        ip.truncateReply = (byte)((responseBuffer[0] >> 1) & 0x01);
        ip.dynamicQ = (byte)(responseBuffer[0] & 0x01);
        ip.startQ = (byte)((responseBuffer[1] >> 4) & 0x0f);
        ip.minQ = (byte)(responseBuffer[1] & 0x0f);
        ip.maxQ = (byte)((responseBuffer[2] >> 4) & 0x0f);
        ip.divideRatio = (byte)((responseBuffer[2] >> 3) & 0x01);
        ip.encoding = (byte)((responseBuffer[2] >> 1) & 0x03);
        ip.pilotTone = (byte)(responseBuffer[2] & 0x01);
        ip.select = (byte)((responseBuffer[3] >> 6) & 0x03);
        ip.session = (byte)((responseBuffer[3] >> 4) & 0x03);
        ip.targetA_B = (byte)((responseBuffer[3] >> 3) & 0x01);
        ip.linkFrequency = (byte)(responseBuffer[3] & 0x07);
      }      	

      return ip;
    }
    
    public RFIDStatus SetGen2Params(InventoryParameters ip) throws Exception
    {
       
      byte[] payload = new byte[8];

      payload[0] = (byte)((ip.target << 5) + (ip.action << 2) + (ip.truncateReply << 1) + ip.dynamicQ);
      payload[1] = (byte)((ip.startQ << 4) + ip.minQ);
      payload[2] = (byte)((ip.maxQ << 4) + (ip.divideRatio << 3) + (ip.encoding << 1) + ip.pilotTone);
      payload[3] = (byte)((ip.select << 6) + (ip.session << 4) + (ip.targetA_B << 3) + ip.linkFrequency);
      payload[4] = 0;
      payload[5] = 0;
      payload[6] = 0;
      payload[7] = 0;

      int responseLength = client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.SET_GEN2_PARAMS.code(), payload, payload.length);

      // Success needs a reply of exactly one byte, equal to 1.
      return (responseLength == 1 && responseBuffer[0] == 1) ? RFIDStatus.OK : RFIDStatus.FAILED;
    }

    public RFIDStatus SetSessionParameter(byte sessionParam) throws Exception
    {
    
      // Read-modify-write, so the other Gen2 fields keep their current values. If the read was not
      // 8 bytes, the defaults are written back along with the new session.
      InventoryParameters ip = GetGen2Params();
      ip.session = sessionParam;
      return SetGen2Params(ip);
    }
    
   
    public byte GetSessionParameter() throws Exception
    {
   
      InventoryParameters ip = GetGen2Params();
      return ip.session;
    }   
    
    
    /*****************************************************************************************************************/
    /**
     * Gets either Single or Dual mode for searching.
     * @return Current RF search mode.
     * */
    
    public byte GetSearchMode() throws Exception{
    	
        client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.GET_SEARCH_MODE.code());

        byte searchMode = responseBuffer[1];

        return searchMode;
    }
    
    
    /*****************************************************************************************************************/
    /**
     * Sets either Single or Dual mode for searching.
     * @param searchMode New search mode.
     * @return True if the search mode was successfully set, false otherwise.*/

    public boolean SetSearchMode(byte searchMode) throws Exception  {
    	
        int sendBufLength = 2;

        byte[] sendBuffer = new byte[sendBufLength];

        // Byte 0 is always 1. The mode is one of SearchModeDual or SearchModeSingle, and
        // GetSearchMode reads it back from reply byte 1.
        sendBuffer[0] = 1;
        sendBuffer[1] = searchMode;

        client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.SET_SEARCH_MODE.code(), sendBuffer, sendBufLength);

        if(responseBuffer[0] == 1)
        {
          return true;
        }
        else
        {
          return false;
        }
    }
    
    /*****************************************************************************************************************/
    
    /**
    * Gets the Link Parameters of the module. 
     *  
   * @return Current link parameters byte.
   *  
   * @throws Exception on communication failure.
   **/

    public byte GetLinkParams() throws Exception {
                
        int sendBufLength = 2;

        byte[] sendBuffer = new byte[sendBufLength];

        sendBuffer[0] = 0;
        sendBuffer[1] = 0;

        client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.GET_LINK_PARAMS.code(), sendBuffer, sendBufLength);
        
        byte linkParams = responseBuffer[2];

        return linkParams;
    }

    /**
    * Sets the Link Parameters of the module.
    * @param linkParams New link parameters byte.
    * @param save True if the setting should be saved, false otherwise.
    * @return True if the link parameters were successfully set, false otherwise.
    * @throws Exception on communication failure.
    */

    public boolean SetLinkParams(byte linkParams, boolean save) throws Exception {
        
    int sendBufLength = 3;
               
    byte[] sendBuffer = new byte[sendBufLength];

    sendBuffer[0] = 0;
    // Byte 1 is the save flag and byte 2 the link parameters. GetLinkParams reads them back from
    // reply byte 2.
    sendBuffer[1] = (byte)((save) ? 1 : 0);
    sendBuffer[2] = linkParams;

        client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.SET_LINK_PARAMS.code(), sendBuffer, sendBufLength);

        if(responseBuffer[0] == 1)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
       /**
        * Gets the Expresso mode parameters, an alternative to SetSearchMode.
        *@return ExpressoModeParameters instance; phase1Time and phase2StartQ stay 0 if the response is not 3 bytes long.
        *@throws Exception on communication failure.
         */      
           
        public ExpressoModeParameters GetExpressoModeParams() throws Exception{

            int responseLength = client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.GET_EXPRESSO_MODE_PARAMS.code());

            ExpressoModeParameters expressoParams = new ExpressoModeParameters(0, (byte)0);
            if (responseLength == 3)
            {
                // Phase 1 time is big-endian, with byte 0 as the high byte.
                expressoParams.phase1Time = (responseBuffer[0] & BYTE_MASK) << 8 |
                    Byte.toUnsignedInt(responseBuffer[1]);
                expressoParams.phase2StartQ = responseBuffer[2];
         }

                return expressoParams;

        }
        
        public boolean SetExpressoModePrams(ExpressoModeParameters expressoParams) throws Exception{
        	
        
        int responseLength, sendBufferLength;
        
        sendBufferLength =  3;
        byte[] sendBuffer = new byte[sendBufferLength];

        // Same 3-byte layout that GetExpressoModeParams decodes.
        sendBuffer[0] = (byte)((expressoParams.phase1Time >> 8) & BYTE_MASK);
        sendBuffer[1] = (byte)(expressoParams.phase1Time & BYTE_MASK);
        sendBuffer[2] = expressoParams.phase2StartQ;
        
        responseLength =client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.SET_EXPRESSO_MODE_PARAMS.code(), sendBuffer, sendBufferLength);
           
        if(responseLength == 1 && responseBuffer[0] == 1){  
        	
        	return true;
        }
        else{
        	
        	return false;
        }  
        }
    /**
     * Gets the DRM state.
     * 
     * @return State of DRM.
     * @throws Exception if the register response is invalid.
     */
    
    public boolean GetDRMState() throws Exception{
    	
    byte[] registerData = new byte[1];
    registerData[0] = 0x01;
            
    RegisterContents registerContents = new RegisterContents((byte)0x0d, registerData);
           
    // GetRegisterContents is true only for a 16-byte reply. Byte 6 must then be 0 and byte 7
    // carries the state.
    if(!GetRegisterContents(registerContents)){
    	
        throw new Exception("Invalid values returned from register");
    }
    // make sure this is looks valid
    if(registerContents.registerContents[6] != 0){
    	
        throw new Exception("Invalid response from reader");
    }

            if (registerContents.registerContents[7] == 1) {
                return true;
            } else {
                return false;
            }
    }
    
    
    /**
     * Sets the DRM state.
     * 
     * @param newDRMState New DRM state.
     * @return True if the reader reported success, false otherwise.
     * @throws Exception if the register response is invalid.
     */

    public boolean SetDRMState(boolean newDRMState) throws Exception{
    	
        byte[] registerData;
        registerData = new byte[2];
        
        registerData[0] = 0x01;
        registerData[1] = (newDRMState) ?  (byte)0x01 :  (byte)0x00;
            
        // Uses a different register id from GetDRMState, with a data length byte of 1 followed by
        // the new state.
        RegisterContents registerContents = new RegisterContents((byte)0x0c, registerData);
           
        if(!GetRegisterContents(registerContents)){
        	
            throw new Exception("Invalid values returned from register");
        }
        // make sure this is looks valid
        if(registerContents.registerContents[6] == 0){
        	
            return true;
        }
        else{
        	
            return false;
        }  
    }
    
    /*****************************************************************************************************************/
    /**
     * Gets current region setting code
     * @return Current RF region setting code.
     * */
  
    public byte GetRegionCode() throws Exception
    {
      
      int responseLength = client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.GET_REGION_SETTING.code());

      // Any reply that is not 2 bytes with a leading 1 throws, so only byte 1 of a valid reply is
      // returned.
      if(responseLength != 2 || responseBuffer[0] != 1)
      {
        throw new Exception("Invalid response from reader");
      }

      if(responseLength == 2)
      {
        return responseBuffer[1];
      }
      else
      {
      	return 0;
      }
          
    }

    /*****************************************************************************************************************/
    /**
     * Gets current region setting as a string.
     * @return Current RF region setting as a string.
     * */
    
    public String GetRegionSetting() throws Exception{
        
        client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.GET_REGION_SETTING.code());

        String regionSetting = "Unknown";

        byte regionCode = responseBuffer[1];
        
        switch (regionCode) {
            case 1: regionSetting = "China (840.5-844.5)";
                break;
            case 2: regionSetting = "China (920.5-924.5)";
                break;

            case 4: regionSetting = "Europe";                
                break;
            case 8: regionSetting = "US/Canada/Mexico";
                break;

            case 22: regionSetting = "Korea";
                break;

            case 50: regionSetting = "Japan";
                break;
            case 51: regionSetting = "Australia/New Zealand";
                break;
            case 52: regionSetting = "Brazil";
                break;
            case 53: regionSetting = "Europe 2";
                break;

            case 54: regionSetting = "India";
                break;

            case 55: regionSetting = "Israel";
                break;

            case 56: regionSetting = "Taiwan";
                break;

            case 70: regionSetting = "Bangladesh";
                break;
                
            case 71: regionSetting = "Hong Kong";
                break;
                
            case 72: regionSetting = "Indonesia";
                break;
                
            case 73: regionSetting = "Malaysia";
                break;
                
            case 74: regionSetting = "Singapore";
                break;
                
            case 75: regionSetting = "Thailand";
                break;
                
           case 76: regionSetting = "Vietnam";
               break;
               
           default: regionSetting = "Unknown";
        }
              
        return regionSetting;
    }
    
    /******************************************************************************************************************/
    /**
     * Gets the RFID module temperature.
     * @return Temperature, in Celsius, of the module as a floating point value.
     * Will return -600 on failure.
     * */

    public double GetModuleTemperature() throws Exception
    {
      double moduleTemp = -600.0;

       
      client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.GET_MODULE_TEMP.code());

      // Make sure this is looks valid 
      if(responseBuffer[0] == 1)
      {
        // Signed hundredths of a degree, with byte 1 sign-extended. For example, 0x0A,0x28 gives
        // 26.00 and 0xFF,0x38 gives -2.00. The -600 value is kept when byte 0 is not 1.
        int modTemp = (responseBuffer[1] << 8) | (responseBuffer[2] & BYTE_MASK);
        moduleTemp = modTemp / 100.0;
      }

      return moduleTemp;
    }

    /*******************************************************************************************************************/
    /**
     * Gets module's environmental RSSI value in dBm.
     * @return RSSI as a floating point value. Will return -900 on failure.
     * */

    public double GetEnvRSSI() throws Exception{
    	
   
        double envRSSI = -900.0;
        
        client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.GET_ENV_RSSI.code());

        // make sure this is looks valid
        if(responseBuffer[0] == 1){
         
          // Signed tenths of a dBm. For example, 0xFC,0x18 gives -1000, which is -100.0.
          int rssi = (responseBuffer[1] << 8) | (responseBuffer[2] & BYTE_MASK);
          envRSSI = rssi / 10.0;
        }
        
        return envRSSI;
    }
    
    
    

    /********************************************************************************************************************/
    /// <summary>
    /// Gets the return loss of an antenna port by looking up the raw module value in a table of range edges.
    /// </summary>
    /// <param name="antennaNumber">Zero based antenna number</param>
    /// <returns>Return loss in dB, 18 if the module value is clipped, -999.9 on failure</returns>
  
   public double GetPortReturnLoss(int antennaNumber) throws Exception
    {

       int retLoss;
       double returnLoss = -999.9;
     
       // Only entries 3-43 are assigned. Entries 0-2 keep Java's default 0, which makes buckets 0
       // and 1 empty.
       int[] edgeTable = new int[44];
       edgeTable[3] = 0x0001;
       edgeTable[4] = 0x0002;
       edgeTable[5] = 0x0005;
       edgeTable[6] = 0x0007;
       edgeTable[7] = 0x0008;
       edgeTable[8] = 0x0010;
       edgeTable[9] = 0x0116;
       edgeTable[10] = 0x011D;
       edgeTable[11] = 0x0126;
       edgeTable[12] = 0x0131;
       edgeTable[13] = 0x013E;
       edgeTable[14] = 0x024C;
       edgeTable[15] = 0x0260;
       edgeTable[16] = 0x0374;
       edgeTable[17] = 0x048B;
       edgeTable[18] = 0x05A5;
       edgeTable[19] = 0x06C3;
       edgeTable[20] = 0x08E6;
       edgeTable[21] = 0x09FF;
       edgeTable[22] = 0x0BFF;
       edgeTable[23] = 0x0EFF;
       edgeTable[24] = 0x10FF;
       edgeTable[25] = 0x14FF;
       edgeTable[26] = 0x17FF;
       edgeTable[27] = 0x1CFF;
       edgeTable[28] = 0x21FF;
       edgeTable[29] = 0x26FF;
       edgeTable[30] = 0x2DFF;
       edgeTable[31] = 0x34FF;
       edgeTable[32] = 0x3CFF;
       edgeTable[33] = 0x46FF;
       edgeTable[34] = 0x50FF;
       edgeTable[35] = 0x5DFF;
       edgeTable[36] = 0x6AFF;
       edgeTable[37] = 0x7AFF;
       edgeTable[38] = 0x8BFF;
       edgeTable[39] = 0x9EFF;
       edgeTable[40] = 0xB4FF;
       edgeTable[41] = 0xCCFF;
       edgeTable[42] = 0xE8FF;
       edgeTable[43] = 0xFFFF;
       
      // Selecting the antenna is a side effect that persists. The previously active antenna is not
      // restored afterwards.
      if(!SetActiveAntenna(antennaNumber))
      {
        return -999.9;
      }
      
      client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.GET_PORT_RETURN_LOSS.code());

      
      // make sure this is looks valid
      if(responseBuffer[0] == 1)
      {   
           // The high byte is sign-extended by the shift, and WORD_MASK below brings the value
           // back to 0..0xFFFF before the comparison.
           retLoss = (responseBuffer[1] << 8) | (responseBuffer[2] & BYTE_MASK);
           retLoss &= WORD_MASK;
           // if hardware clipping, then return 18 dB
           
           if(retLoss == 0xffff){
          
             returnLoss = 18.0;

             return returnLoss;
           }
                     
           // Bucket idx covers edgeTable[idx] <= raw < edgeTable[idx+1] and maps to -25 +
           // idx dB. Entries 0-2 are 0, so the first non-empty bucket is idx 2 (raw 0, giving
           // -23). The last one is idx 42, giving 17.
           for(int idx = 0; idx < (edgeTable.length - 1); ++idx){
        	   
             // if in range, then return this value
              if((edgeTable[idx] <= retLoss) && (retLoss < edgeTable[idx + 1])){
               
                returnLoss = (-25 + idx);
                break;
              }
           }
                
      }
      
      return returnLoss;
    }

 
/// <summary>
/// Gets return loss in dB for the given MTI build antenna.
/// </summary>
/// <param name="antennaNumber">Zero based antenna number</param>
/// <returns>Return loss in dB for given antenna</returns>
public double GetMTIPortReturnLoss(int antennaNumber) throws Exception
    {
     
      double returnLoss = -999.9;
        
      if(!SetActiveAntenna(antennaNumber))
      {
        return -999.9;
      }
      
      client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Module, ModuleCommands.GET_PORT_RETURN_LOSS.code());

      // make sure this is looks valid
      if(responseBuffer[0] == 1)
      {
        int retLoss = (responseBuffer[1] << 8) | (responseBuffer[2] & BYTE_MASK);
        // Hundredths of a dB. There is no edge-table lookup in this variant.
        returnLoss = retLoss / 100.0;
      }
      return returnLoss;
    }
               
    /// <summary>
    /// Gets an array of booleans indicating if there is a good connection on a given antenna port.
    /// </summary>
    /// <param name="modType">MODULE_TYPE indicating module type</param>
    /// <returns>boolean[] with true at each connected antenna</returns>
    public boolean[] GetConnectedAntennas(MODULE_TYPE modType) throws Exception
    {
      
      ReaderConfig config = GetReaderConfiguration();

      // MTYPE_01 uses the port return loss only for the listed reader types; all others use the reader's connected antenna report.
      if(modType==MODULE_TYPE.MTYPE_01)
      {
          String readerType = GetReaderType();
    
          if(!(readerType.contains("S331111") ||
            (readerType.contains("S32000"))))
          {
            modType = MODULE_TYPE.MTYPE_02;
          }
      }

      if(modType==MODULE_TYPE.MTYPE_01)
      {
        return GetM701ConnectedAntennas(config.numberOfAntennas);
      }
      else
      {
        return GetMtiConnectedAntennas();
      }
          
   }

    /// <summary>
    /// Connected antenna check based on the port return loss of each antenna.
    /// </summary>
    /// <param name="antennaCount">Number of antennas</param>
    /// <returns>Array of booleans indicating connected antennas</returns>
    public boolean[] GetM701ConnectedAntennas(int antennaCount) throws Exception
    {
      double returnLoss;
      
      boolean[] antennaIsConnected = new boolean[antennaCount];
      for(int antNum = 0; antNum < antennaCount; ++antNum)
      {
        returnLoss = GetPortReturnLoss(antNum);
        // Only the top bucket (17), the clipped value (18) and a failed query (-999.9) count as not
        // connected. Every other return loss counts as connected.
        antennaIsConnected[antNum] = (returnLoss > -999 && returnLoss < 17);
      }

      return antennaIsConnected;
    }

    public boolean[] GetMtiConnectedAntennas() throws Exception{
        
        int responseLength = client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, SensorCommands.GET_CONNECTED_ANTENNAS.code());

        if(responseLength == 0)
        {
          throw new Exception("Invalid Response from Reader");
        }

        // Byte 1 is the antenna count and byte 2 a bitmask with bit n for antenna n. For example,
        // count 4 with mask 0x05 gives {true, false, true, false}.
        boolean[] antennaIsConnected = new boolean[responseBuffer[1]];

        for(int antennaIsConnectedIndex = 0; antennaIsConnectedIndex < antennaIsConnected.length; ++antennaIsConnectedIndex)
        {
          antennaIsConnected[antennaIsConnectedIndex] = (((responseBuffer[2] >> antennaIsConnectedIndex) & 1) == 1);
        }

        return antennaIsConnected;
    }

    // CONVERSION METHODS
    
    /**
     * The extended trailer's time: epoch seconds at len-8..len-5 and milliseconds at len-4..len-3,
     * both unsigned big-endian, after 1970-01-01T00:00 UTC.
     */
    private static LocalDateTime DecodeTrailerTime(byte[] buf, int length)
    {
      long epochTime = Integer.toUnsignedLong(ToUnsignedInt(buf, length - 8));
      int milliseconds = ((buf[length - 4] & BYTE_MASK) << 8) | (buf[length - 3] & BYTE_MASK);
      return LocalDateTime.ofEpochSecond(0, 0, ZoneOffset.UTC).plusSeconds(epochTime).plusNanos(milliseconds * 1000000);
    }

    private static int ToUnsignedInt(byte[] buf, int startLoc)
    {
      // Four bytes read big-endian starting at startLoc. For example, 00 00 01 2C gives 300.
      // Values of 0x80000000 and above come back as negative ints.
      int result = ((buf[startLoc] & BYTE_MASK) << 8) | (buf[startLoc + 1] & BYTE_MASK);
      result = (result << 8) | (buf[startLoc + 2] & BYTE_MASK);
      result = (result << 8) | (buf[startLoc + 3] & BYTE_MASK);
      return result;
      }
    
 /**
  * b1 is sign-extended through the shift, so the result is a signed 16-bit value. For example,
  * 0xFF,0x38 gives -200.
  */
 private static int ToSignedInt(byte b1, byte b2){
    
     int value = ((b1 << 8)  | (b2 & BYTE_MASK));
     
     return value;
 
 }

 
/***************************************************************************************************************/
 
 // Protected methods
 
 protected boolean GetRegisterContents(RegisterContents registerContentsObj) throws Exception{
  	
 // Empty register data returns false without sending anything.
 if(registerContentsObj.registerData.length == 0){
 
       return false;
  }
           
  // Request layout is register id, data length, then the data bytes.
  byte[] sendBuffer = new byte [registerContentsObj.registerData.length + 2];
        
  sendBuffer[0] = registerContentsObj.registerId;
  sendBuffer[1] = (byte)registerContentsObj.registerData.length;
            
  for(int registerDataIndex = 0; registerDataIndex < registerContentsObj.registerData.length; ++registerDataIndex){
  
         sendBuffer[2 + registerDataIndex] = registerContentsObj.registerData[registerDataIndex];
  }
     
  int responseLength = client.SendMessage(responseBuffer, MAX_RESPONSE_SIZE, ZaltaVia_2.RFIDReaderSubsystem.RFID_Controller, 
		  																	SensorCommands.GET_MODULE_REGISTER_INFO.code(), sendBuffer, sendBuffer.length);
  
  // The reply is copied in full even when it is not 16 bytes, so callers can inspect it after a
  // false return.
  registerContentsObj.registerContents  = new byte[responseLength];
  
  System.arraycopy(responseBuffer, 0, registerContentsObj.registerContents, 0, responseLength);
    
  if(responseLength == 0x10) {
    return true;
   
  }
    else{
    	
    return false;
    }
  }
  
}
