/*
 * ReaderStandIn: a plain stand-in for the M7xx reader device, its controller and its RFID module.
 * It is not the device and not a simulation of its radio: it lets the library's code run here.
 *
 * It listens on 127.0.0.1 only and serves one connection at a time, taking the next when the
 * client closes. Frames are read and written as ZaltaVia_2 frames them: sync b9 9b (controller) or
 * a5 5a (module), big-endian length = data + 8, command, data, XOR checksum over bytes 2 to the end
 * of the data, 0d 0a. A reply has the request's sync bytes and code = command + 1. A frame with a
 * bad sync, trailer or checksum, or an unknown command, gets no answer and goes on the error list.
 *
 * What a Set sends is stored and its Get returns it, in the layout the RFIDReader_2 method for that
 * command decodes. Tags in its field are given at start.
 *
 * Run alone: java stubs/ReaderStandIn.java --port 5000 [--serial S] [--type T] [--config CODE]
 *   [--antennas 0,2] [--temp DEGREES] [--region CODE] [--env-rssi DBM] [--gps LAT,LON,ELEV[,SPEED,HEADING]]
 *   [--tag EPC_HEX[,port[,rssi_dBm[,TID_HEX[,USER_HEX]]]]]...
 * Tests call ReaderStandIn.start(...) with --port 0 (a free port) and read port().
 */
package stubs;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReaderStandIn implements Closeable {

    // Kinds of fault recorded on the error list; data1 holds the command byte.
    static final int FAULT_SYNC = 1, FAULT_CHECKSUM = 2, FAULT_TRAILER = 3, FAULT_COMMAND = 4;
    // Error codes in byte 1 of a tag memory reply.
    static final int ERR_NO_TAG = 0x01, ERR_OVERRUN = 0x03, ERR_LOCKED = 0x04, ERR_PASSWORD = 0x05;
    static final int MAX_ERRORS = 32;
    // Module temperature, in hundredths of a degree, from which temperature protect is on.
    static final int TEMP_PROTECT_LIMIT = 8500;
    // Raw return loss of a port with an antenna (its low byte 0x80 or above), and of an open port.
    static final int RETURN_LOSS_CONNECTED = 0x0580, RETURN_LOSS_OPEN = 0xFFFF;

    static final byte[] HARDWARE_ID = {1, 2, 0}, FIRMWARE_ID = {2, 5, 1};
    static final byte[] MODULE_HARDWARE_ID = {1, 0, 3}, MODULE_FIRMWARE_ID = {1, 9, 4};
    static final String FIRMWARE_BUILD = "2026-08-01 12:00";
    static final int MODULE_ID = 0x89ABCDEF;
    static final byte[] BOOTLOADER = {(byte) 0xC3, 0x50, 1, 4};   // port 50000, version 1.4
    static final byte[] OK = {1}, FAILED = {0};
    static final byte[] UNKNOWN = {};
    static final DateTimeFormatter CLOCK_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final ServerSocket server;
    private OutputStream out;

    // Options: what the reader has and no command sets.
    private String serial = "SN000001", readerType = "UHF RFID Reader";
    private int hardwareConfig = 1, ports, antennaMask, region = 8, envRssiX10 = -800, temperature = 3550;
    private String[] position = {"51.5074", "-0.1278", "35.0", "0", "0"};   // ..., speed, heading
    private final List<Tag> tags = new CopyOnWriteArrayList<>();

    // State that the Set commands change.
    private String name = "Reader";
    private long clockOffset;   // nanoseconds
    private byte[] network, heartbeat, savedNetwork, savedHeartbeat;
    private byte locatorState, autosenseStartup, drmState;
    private byte[] output24V = {0, 0}, gpio = {0x0f, 0}, tempSetup = {0, 60, 0, 10, 0x17, 0x70, 0x1B, 0x58};
    private byte[] macroProgram = {}, wifiSsid = {}, bluetooth = new byte[6];
    private byte[] gpsConfig = {0x03, (byte) 0xE8, (byte) 0xFC, 0, 0};
    private final Map<Integer, byte[]> connections = new HashMap<>();
    private byte[] readGapTimes = {0, 50, 0, 10}, readSequence = new byte[17];
    private byte[][] powers;
    private byte activeAntennaMask = 1;
    private byte[] gen2 = new byte[8], searchMode = {1, 0}, linkParams = {0, 0, 0}, expresso = {0, 0, 3};
    private byte[] selectParameters = {0, 0}, customerKey = {}, filter = {0, 0, 0, 0, 0, 0};
    private final List<int[]> errors = new ArrayList<>();

    private volatile boolean reading, rebooting;
    private volatile long pausedUntil;
    private Thread readThread;

    private ReaderStandIn(String[] args) throws IOException {
        int port = 0;
        String antennas = null;
        for (int i = 0; i < args.length; i += 2) {
            String value = args[i + 1];
            switch (args[i]) {
                case "--port": port = Integer.parseInt(value); break;
                case "--serial": serial = value; break;
                case "--type": readerType = value; break;
                case "--config": hardwareConfig = Integer.parseInt(value); break;
                case "--antennas": antennas = value; break;
                case "--temp": temperature = (int) Math.round(Double.parseDouble(value) * 100); break;
                case "--region": region = Integer.parseInt(value); break;
                case "--env-rssi": envRssiX10 = (int) Math.round(Double.parseDouble(value) * 10); break;
                case "--gps": position = (value + ",0,0").split(","); break;   // speed, heading default 0
                case "--tag": tags.add(new Tag(value)); break;
                default: throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        ports = (hardwareConfig == 2 || hardwareConfig == 3) ? 1 : 4;
        antennaMask = (1 << ports) - 1;
        if (antennas != null) {
            antennaMask = 0;
            for (String a : antennas.split(",")) antennaMask |= 1 << Integer.parseInt(a.trim());
        }
        powers = new byte[ports][4];
        readSequence[0] = (byte) ports;
        for (int p = 0; p < ports; p++) readSequence[p + 1] = (byte) p;
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        resetToDefaults();
        saveSettings();
        Thread accept = new Thread(this::acceptLoop, "reader stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    public static ReaderStandIn start(String... args) throws IOException {
        return new ReaderStandIn(args);
    }

    public int port() {
        return server.getLocalPort();
    }

    public static void main(String[] args) throws Exception {
        ReaderStandIn standIn = start(args);
        System.out.println("Reader stand-in listening on 127.0.0.1:" + standIn.port());
        Thread.currentThread().join();
    }

    @Override
    public void close() throws IOException {
        stopRead();
        server.close();
    }

    private void resetToDefaults() {
        // Factory network settings: the address and port it listens on, 255.255.255.0, no DHCP.
        network = new byte[19];
        System.arraycopy(server.getInetAddress().getAddress(), 0, network, 0, 4);
        network[4] = network[5] = network[6] = (byte) 0xFF;
        network[17] = (byte) (port() >> 8);
        network[18] = (byte) port();
        heartbeat = new byte[16];
    }

    private void saveSettings() {
        savedNetwork = network.clone();
        savedHeartbeat = heartbeat.clone();
    }

    private void restoreSettings() {
        network = savedNetwork.clone();
        heartbeat = savedHeartbeat.clone();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                out = socket.getOutputStream();
                serve(socket.getInputStream());
            } catch (Exception e) {
                // The connection is over; the next one is taken.
            } finally {
                stopRead();
                if (rebooting) {
                    rebooting = false;
                    restoreSettings();
                }
            }
        }
    }

    private void serve(InputStream in) throws IOException {
        byte[] header = new byte[4];
        while (!rebooting && in.readNBytes(header, 0, 4) == 4) {
            int length = ((header[2] & 0xFF) << 8) | (header[3] & 0xFF);
            byte[] frame = Arrays.copyOf(header, Math.max(length, 8));
            if (in.readNBytes(frame, 4, frame.length - 4) < frame.length - 4) return;
            int command = frame[4] & 0xFF;
            boolean controller = header[0] == (byte) 0xb9 && header[1] == (byte) 0x9b;
            boolean module = header[0] == (byte) 0xa5 && header[1] == (byte) 0x5a;
            int end = frame.length;
            if (!controller && !module) {
                fault(FAULT_SYNC, command);
            } else if (frame[end - 2] != 0x0d || frame[end - 1] != 0x0a) {
                fault(FAULT_TRAILER, command);
            } else if (frame[end - 3] != checksum(frame, end - 3)) {
                fault(FAULT_CHECKSUM, command);
            } else {
                byte[] data = Arrays.copyOfRange(frame, 5, end - 3);
                byte[] reply = controller ? controller(command, data) : module(command, data);
                if (reply == UNKNOWN) {
                    fault(FAULT_COMMAND, command);
                } else if (reply != null) {
                    send(header[0], header[1], command + 1, reply);
                }
            }
        }
    }

    private static byte checksum(byte[] frame, int end) {
        byte sum = 0;
        for (int i = 2; i < end; i++) sum ^= frame[i];
        return sum;
    }

    private synchronized void send(byte sync0, byte sync1, int code, byte[] data) throws IOException {
        int length = data.length + 8;
        byte[] frame = new byte[length];
        frame[0] = sync0;
        frame[1] = sync1;
        frame[2] = (byte) (length >> 8);
        frame[3] = (byte) length;
        frame[4] = (byte) code;
        System.arraycopy(data, 0, frame, 5, data.length);
        frame[length - 3] = checksum(frame, length - 3);
        frame[length - 2] = 0x0d;
        frame[length - 1] = 0x0a;
        out.write(frame);
        out.flush();
    }

    private void fault(int code, int command) {
        if (errors.size() == MAX_ERRORS) errors.remove(0);
        errors.add(new int[] {(int) (System.currentTimeMillis() / 1000), code, command});
    }

    // ---------------------------------------------------------------- controller (SensorCommands)

    private byte[] controller(int command, byte[] d) {
        switch (command) {
            case 0x00: return HARDWARE_ID;                                   // GET_HARDWARE_ID
            case 0x02: return FIRMWARE_ID;                                   // GET_FIRMWARE_ID
            case 0x04: return ascii(FIRMWARE_BUILD);                         // GET_FIRMWARE_BUILD
            case 0x06: return new byte[] {locatorState};                    // GET_DEVICE_LOCATOR_STATE
            case 0x08: locatorState = d[0]; return OK;                       // SET_DEVICE_LOCATOR_STATE
            case 0x0a: return field(serial, 16);                             // GET_SERIAL_NUMBER
            case 0x10: return network;                                       // GET_IPV4_CONFIG
            case 0x12: network = d; return OK;                               // SET_IPV4_CONFIG
            case 0x14: return heartbeat;                                     // GET_HEARTBEAT_CONFIG
            case 0x16: heartbeat = d; return OK;                             // SET_HEARTBEAT_CONFIG
            case 0x1a: resetToDefaults(); return OK;                         // RESET_TO_DEFAULT_CONFIG
            case 0x1c: restoreSettings(); return OK;                         // RESTORE_SAVED_CONFIG
            case 0x1e: saveSettings(); return OK;                            // SAVE_CURRENT_CONFIG
            case 0x20: return output24V;                                     // GET_24V_OUTPUT_STATE
            case 0x22: output24V = d; return OK;                             // SET_24V_OUTPUT_STATE
            case 0x24: return new byte[] {autosenseStartup};                 // GET_AUTOSENS_STARTUP_STATE
            case 0x26: autosenseStartup = d[0]; return OK;                   // SET_AUTOSENS_STARTUP_STATE
            case 0x28: return macroProgram;                                  // GET_AUTOSENS_MACRO_PROGRAM
            case 0x2a: macroProgram = text(d, 0); return OK;                 // SET_AUTOSENS_MACRO_PROGRAM
            case 0x2c: return ascii(reading ? "Continuous Read" : "Idle");   // GET_OPERATING_MODE
            case 0x60: return readGapTimes;                                  // GET_ANT_READ_GAP_TIMES
            case 0x62: readGapTimes = d; return OK;                          // SET_ANT_READ_GAP_TIMES
            case 0x64: return readSequence;                                  // GET_ANT_READ_SEQUENCE
            case 0x66: readSequence = d; return OK;                          // SET_ANT_READ_SEQUENCE
            case 0x68: return powerRecords(1);                               // GET_ANT_POWER_LEVELS
            case 0x6a: return setPower(d);                                   // SET_ANT_POWER_LEVELS
            case 0x6c: return new byte[] {1, (byte) ports, (byte) antennaMask}; // GET_CONNECTED_ANTENNAS
            case 0x70: return tempSetup;                                     // GET_TEMP_NOTIFICATION_SETUP
            case 0x72: tempSetup = d; return OK;                             // SET_TEMP_NOTIFICATION_SETUP
            case 0x80: return ascii(clock().format(CLOCK_FORMAT));           // GET_READER_DATE_AND_TIME
            case 0x82: return setClock(new String(d, StandardCharsets.US_ASCII)); // SET_READER_DATE_AND_TIME
            case 0xa0: return field(name, 32);                               // GET_READER_NAME
            case 0xa2: name = new String(text(d, 0), StandardCharsets.UTF_8); return OK; // SET_READER_NAME
            case 0xa4: return field(readerType, 64);                         // GET_READER_TYPE
            case 0xa8: return new byte[] {(byte) hardwareConfig};            // GET_READER_CONFIG
            case 0xac: return connections.getOrDefault((int) d[0], new byte[0]); // GET_NTH_CONNECTION_INFO
            case 0xae: connections.put((int) d[0], text(d, 1)); return OK;   // SET_NTH_CONNECTION_INFO
            case 0xb2: wifiSsid = text(d, 0); return OK;                     // SET_WIFI_CONFIG
            case 0xb4: bluetooth = Arrays.copyOf(d, 6); return OK;           // SET_BLUETOOTH_CONFIG
            case 0xb6: return join(OK, wifiSsid, new byte[1]);               // GET_WIFI_CONFIG
            case 0xb8: return join(bluetooth, new byte[2]);                  // GET_BLUETOOTH_CONFIG
            case 0xc0: return join(OK, ascii(String.join(",", position[0], position[1], position[2],
                    utcNow(), position[3], position[4])));                   // GET_GPS_READINGS
            case 0xc2: gpsConfig = d; return OK;                             // SET_GPS_CONFIGURATION
            case 0xc4: return join(OK, gpsConfig);                           // GET_GPS_CONFIGURATION
            case 0xdc: return register(d);                                   // GET_MODULE_REGISTER_INFO
            case 0xe0: return errorList();                                   // GET_ERROR_LIST
            case 0xe2: errors.clear(); return OK;                            // CLEAR_ERROR_LIST
            case 0xea: return BOOTLOADER;                                    // GET_BOOTLOADER_CONFIG
            case 0xf0: rebooting = true; return null;                        // REBOOT_READER
            default: return UNKNOWN;
        }
    }

    private LocalDateTime clock() {
        return LocalDateTime.now(ZoneOffset.UTC).plusNanos(clockOffset);
    }

    private static String utcNow() {
        return LocalDateTime.now(ZoneOffset.UTC).format(CLOCK_FORMAT);
    }

    private byte[] setClock(String dateAndTime) {
        try {
            LocalDateTime set = LocalDateTime.parse(dateAndTime);
            clockOffset = Duration.between(LocalDateTime.now(ZoneOffset.UTC), set).toNanos();
            return OK;
        } catch (RuntimeException e) {
            return FAILED;
        }
    }

    /** Register 0x0c with data [1, state] sets the DRM state, 0x0d with [1] reads it. */
    private byte[] register(byte[] d) {
        if (d[0] == 0x0c) drmState = d[3];
        else if (d[0] != 0x0d) return FAILED;
        byte[] contents = new byte[16];
        contents[0] = d[0];
        contents[7] = drmState;
        return contents;
    }

    private byte[] errorList() {
        byte[] list = new byte[1 + 10 * errors.size()];
        list[0] = (byte) errors.size();
        for (int i = 0; i < errors.size(); i++) {
            int[] e = errors.get(i);
            int at = 1 + 10 * i;
            putInt(list, at, e[0]);
            list[at + 5] = (byte) e[1];
            list[at + 7] = (byte) e[2];
        }
        return list;
    }

    // ---------------------------------------------------------------- module (ModuleCommands)

    private byte[] module(int command, byte[] d) {
        switch (command) {
            case 0x00: return MODULE_HARDWARE_ID;                            // GET_MODULE_HARDWARE_ID
            case 0x02: return MODULE_FIRMWARE_ID;                            // GET_MODULE_FIRMWARE_ID
            case 0x04: return putInt(new byte[4], 0, MODULE_ID);             // GET_MODULE_ID
            case 0x10: return setPower(d);                                   // SET_ANTENNA_POWER
            case 0x12: return powerRecords(ports);                           // GET_ANTENNA_POWER
            case 0x20: gen2 = d; return OK;                                  // SET_GEN2_PARAMS
            case 0x22: return gen2;                                          // GET_GEN2_PARAMS
            case 0x28: activeAntennaMask = d[2]; return OK;                  // SET_ACTIVE_ANTENNA
            case 0x2a: return new byte[] {1, activeAntennaMask};             // GET_ACTIVE_ANTENNA
            case 0x2e: return new byte[] {1, (byte) region};                 // GET_REGION_SETTING
            case 0x32:                                                       // GET_PORT_RETURN_LOSS
                return word((antennaMask & activeAntennaMask) != 0 ? RETURN_LOSS_CONNECTED : RETURN_LOSS_OPEN);
            case 0x34: return word(temperature);                             // GET_MODULE_TEMP
            case 0x3a: return new byte[] {(byte) (temperature >= TEMP_PROTECT_LIMIT ? 1 : 0)};  // GET_TEMP_PROTECT
            case 0x46: gpio = d; return OK;                                  // SET_GPIO
            case 0x48: return join(OK, gpio);                                // GET_GPIO
            case 0x52: linkParams = d; return OK;                            // SET_LINK_PARAMS
            case 0x54: return linkParams;                                    // GET_LINK_PARAMS
            case 0x56: expresso = d; return OK;                              // SET_EXPRESSO_MODE_PARAMS
            case 0x58: return expresso;                                      // GET_EXPRESSO_MODE_PARAMS
            case 0x64: return word(envRssiX10);                              // GET_ENV_RSSI
            case 0x6a: searchMode = d; return OK;                            // SET_SEARCH_MODE
            case 0x6c: return searchMode;                                    // GET_SEARCH_MODE
            case 0x6e: filter = d; return OK;                                // SET_INVENTORY_FILTER
            case 0x70: return readWords(d, 2);                               // READ_RF_MICRON_SENSOR_DATA
            case 0x80: return readSingleTag();                               // READ_SINGLE_TAG
            case 0x82: startRead(); return null;                             // CONTINUOUS_TAG_READ
            case 0x84: return readWords(d, 0);                               // READ_TAG_DATA
            case 0x86: return writeWords(d);                                 // WRITE_TAG_DATA
            case 0x88: return lock(d);                                       // LOCK_TAG_DATA
            case 0x8a: return kill(d);                                       // KILL_TAG
            case 0x8c: return stopOrPause(d);                                // STOP_CONTINUOUS_READ
            case 0xa0: selectParameters = d; return OK;                      // SET_SELECT_PARAMETERS
            case 0xa2: return selectParameters;                              // GET_SELECT_PARAMETERS
            case 0xa8: customerKey = d; return OK;                           // SET_CUSTOMER_KEY
            default: return UNKNOWN;
        }
    }

    /** A leading byte, then port, read power and write power (hundredths) for each port. */
    private byte[] powerRecords(int count) {
        byte[] records = new byte[1 + 5 * count];
        records[0] = 1;
        for (int p = 0; p < count; p++) {
            records[1 + 5 * p] = (byte) p;
            System.arraycopy(powers[p], 0, records, 2 + 5 * p, 4);
        }
        return records;
    }

    private byte[] setPower(byte[] d) {
        if (d[1] < 0 || d[1] >= ports) return FAILED;
        powers[d[1]] = Arrays.copyOfRange(d, 2, 6);
        return OK;
    }

    // ---------------------------------------------------------------- tags

    /** One tag in the field with its Gen2 banks: 0 reserved, 1 EPC, 2 TID, 3 user. */
    static final class Tag {
        final byte[][] banks = new byte[4][];
        // Locked areas: kill password, access password, EPC, user.
        final boolean[] locked = new boolean[4];
        final int port, rssiX10;

        Tag(String spec) {
            String[] f = spec.split(",");
            byte[] epc = hex(f[0]);
            port = f.length > 1 ? Integer.parseInt(f[1]) : 0;
            rssiX10 = f.length > 2 ? (int) Math.round(Double.parseDouble(f[2]) * 10) : -600;
            banks[0] = new byte[8];
            banks[1] = new byte[4 + epc.length];
            banks[1][2] = (byte) ((epc.length / 2) << 3);
            System.arraycopy(epc, 0, banks[1], 4, epc.length);
            updateCrc();
            banks[2] = hex(f.length > 3 ? f[3] : "E2000000");
            banks[3] = f.length > 4 ? hex(f[4]) : new byte[16];
        }

        byte[] pcAndEpc() {
            return Arrays.copyOfRange(banks[1], 2, banks[1].length);
        }

        /** Password 0 is the kill password (words 0-1), password 1 the access password (words 2-3). */
        int password(int index) {
            return u32(banks[0], 4 * index);
        }

        /** The stored CRC: CRC-16 over the PC and EPC, preset 0xFFFF, polynomial 0x1021, inverted. */
        void updateCrc() {
            int crc = 0xFFFF;
            for (int i = 2; i < banks[1].length; i++) {
                crc ^= (banks[1][i] & 0xFF) << 8;
                for (int bit = 0; bit < 8; bit++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            banks[1][0] = (byte) (~crc >> 8);
            banks[1][1] = (byte) ~crc;
        }
    }

    /** Whether the tag's bank holds the mask's bits; the mask is bank, start bit, bit count, bytes. */
    private static boolean matches(Tag tag, byte[] mask, int at) {
        if (mask[at] == 0) return true;
        byte[] memory = tag.banks[mask[at]];
        int start = u16(mask, at + 1), bits = u16(mask, at + 3);
        for (int i = 0; i < bits; i++) {
            int address = start + i;
            if (address / 8 >= memory.length) return false;
            int want = (mask[at + 5 + i / 8] >> (7 - i % 8)) & 1;
            if (((memory[address / 8] >> (7 - address % 8)) & 1) != want) return false;
        }
        return true;
    }

    /** Where the data after a request's mask begins: bank and four header bytes, then mask bytes. */
    private static int afterMask(byte[] d, int at) {
        return d[at] == 0 ? at + 5 : at + 5 + (u16(d, at + 3) + 7) / 8;
    }

    private Tag select(byte[] mask, int at) {
        for (Tag tag : tags) {
            if (matches(tag, mask, at)) return tag;
        }
        return null;
    }

    private byte[] readSingleTag() {
        for (Tag tag : tags) {
            if (matches(tag, filter, 1)) return join(tag.pcAndEpc(), int16(tag.rssiX10), new byte[] {(byte) tag.port});
        }
        return new byte[0];
    }

    /** Success flag, error code, and for reads two spare bytes and then the words. */
    private static byte[] tagReply(int error, byte[] words) {
        if (error != 0) return new byte[] {0, (byte) error};
        return words == null ? new byte[] {1, 0} : join(new byte[] {1, 0, 0, 0}, words);
    }

    /** READ_TAG_DATA, and with prefix 2 (function id, tag model) READ_RF_MICRON_SENSOR_DATA. */
    private byte[] readWords(byte[] d, int prefix) {
        Tag tag = select(d, prefix + 4);
        int at = afterMask(d, prefix + 4);
        if (tag == null) return tagReply(ERR_NO_TAG, null);
        byte[] memory = tag.banks[d[at]];
        int start = 2 * u16(d, at + 1), end = start + 2 * u16(d, at + 3);
        if (end > memory.length) return tagReply(ERR_OVERRUN, null);
        return tagReply(0, Arrays.copyOfRange(memory, start, end));
    }

    private byte[] writeWords(byte[] d) {
        Tag tag = select(d, 4);
        int at = afterMask(d, 4);
        if (tag == null) return tagReply(ERR_NO_TAG, null);
        int bank = d[at], start = u16(d, at + 1), count = u16(d, at + 3);
        byte[] memory = tag.banks[bank];
        if (2 * (start + count) > memory.length) return tagReply(ERR_OVERRUN, null);
        boolean opened = tag.password(1) != 0 && u32(d, 0) == tag.password(1);
        for (int w = start; w < start + count; w++) {
            int area = bank == 0 ? w / 2 : bank == 1 ? 2 : bank == 3 ? 3 : -1;
            if (area >= 0 && tag.locked[area] && !opened) return tagReply(ERR_LOCKED, null);
        }
        System.arraycopy(d, at + 5, memory, 2 * start, 2 * count);
        if (bank == 1) tag.updateCrc();
        return tagReply(0, null);
    }

    /** The lock word: mask bits 19, 17, 15, 11 choose the areas, action bits 9, 7, 5, 1 lock them. */
    private byte[] lock(byte[] d) {
        Tag tag = select(d, 4);
        int at = afterMask(d, 4);
        if (tag == null) return tagReply(ERR_NO_TAG, null);
        if (tag.password(1) != 0 && u32(d, 0) != tag.password(1)) return tagReply(ERR_PASSWORD, null);
        int payload = ((d[at] & 0xFF) << 16) | u16(d, at + 1);
        int[] maskBits = {19, 17, 15, 11}, actionBits = {9, 7, 5, 1};
        for (int area = 0; area < 4; area++) {
            if ((payload >> maskBits[area] & 1) != 0) tag.locked[area] = (payload >> actionBits[area] & 1) != 0;
        }
        return tagReply(0, null);
    }

    private byte[] kill(byte[] d) {
        Tag tag = select(d, 4);
        if (tag == null) return tagReply(ERR_NO_TAG, null);
        if (tag.password(0) == 0 || u32(d, 0) != tag.password(0)) return tagReply(ERR_PASSWORD, null);
        tags.remove(tag);
        return tagReply(0, null);
    }

    // ---------------------------------------------------------------- continuous read

    private void startRead() {
        stopRead();
        reading = true;
        pausedUntil = 0;
        readThread = new Thread(this::readLoop, "reader stand-in read");
        readThread.setDaemon(true);
        readThread.start();
    }

    private void stopRead() {
        Thread thread = readThread;
        reading = false;
        if (thread == null) return;
        thread.interrupt();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** No data or a resume time of 0 ends the read; N seconds pause it without an answer. */
    private byte[] stopOrPause(byte[] d) {
        if (d.length > 0 && d[0] != 0) {
            pausedUntil = System.currentTimeMillis() + 1000L * (d[0] & 0xFF);
            return null;
        }
        stopRead();
        return OK;
    }

    private void readLoop() {
        try {
            while (reading) {
                for (int i = 1; i <= readSequence[0] && reading; i++) {
                    while (System.currentTimeMillis() < pausedUntil) Thread.sleep(20);
                    for (Tag tag : tags) {
                        if (tag.port == readSequence[i] && matches(tag, filter, 1)) {
                            sendRead(join(tag.pcAndEpc(), int16(tag.rssiX10), new byte[] {readSequence[i]}));
                        }
                    }
                    if (gpsConfig[4] == 1) {
                        String fields = String.join("|", "", position[0], position[1], position[2], position[3], position[4], utcNow(), "");
                        sendRead(join(ascii(fields), new byte[] {0x20}));
                    }
                    Thread.sleep(u16(readGapTimes, 0) + u16(readGapTimes, 2) + 1);
                }
                if (readSequence[0] == 0) Thread.sleep(u16(readGapTimes, 0) + 1);
            }
        } catch (InterruptedException | IOException e) {
            // Stopped, or the connection is gone.
        }
    }

    /** A continuous-read frame (code 0x83): the data, then the trailer. */
    private void sendRead(byte[] data) throws IOException {
        send((byte) 0xa5, (byte) 0x5a, 0x83, join(data, trailer()));
    }

    /** Reader time in epoch seconds and milliseconds, sensor status 0, flag byte 0x80. */
    private byte[] trailer() {
        long millis = Instant.now().plusNanos(clockOffset).toEpochMilli();
        byte[] trailer = putInt(new byte[8], 0, (int) (millis / 1000));
        trailer[4] = (byte) (millis % 1000 >> 8);
        trailer[5] = (byte) (millis % 1000);
        trailer[7] = (byte) 0x80;
        return trailer;
    }

    // ---------------------------------------------------------------- bytes

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** A text padded with nulls to a fixed field. */
    private static byte[] field(String s, int size) {
        return Arrays.copyOf(ascii(s), size);
    }

    /** The bytes from index from up to the first null. */
    private static byte[] text(byte[] d, int from) {
        int end = from;
        while (end < d.length && d[end] != 0) end++;
        return Arrays.copyOfRange(d, from, end);
    }

    /** A success byte, then a signed 16-bit value big-endian. */
    private static byte[] word(int value) {
        return join(OK, int16(value));
    }

    private static byte[] int16(int value) {
        return new byte[] {(byte) (value >> 8), (byte) value};
    }

    private static byte[] join(byte[]... parts) {
        int length = 0;
        for (byte[] p : parts) length += p.length;
        byte[] all = new byte[length];
        int at = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, all, at, p.length);
            at += p.length;
        }
        return all;
    }

    private static byte[] putInt(byte[] b, int at, int value) {
        for (int i = 0; i < 4; i++) b[at + i] = (byte) (value >> (24 - 8 * i));
        return b;
    }

    private static int u16(byte[] b, int at) {
        return ((b[at] & 0xFF) << 8) | (b[at + 1] & 0xFF);
    }

    private static int u32(byte[] b, int at) {
        return (u16(b, at) << 16) | u16(b, at + 2);
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
