/*
 * Gives each test a ReaderStandIn server on a free local port and an RFIDReader_2 connected to it,
 * and closes the server after each test.
 */
package RFIDReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;

import stubs.ReaderStandIn;

/** Starts the reader stand-in on a free port of 127.0.0.1 and points a reader at it. */
public abstract class StandInTestBase {
    protected static final String HOST = "127.0.0.1";
    protected ReaderStandIn standIn;
    protected RFIDReader_2 reader;

    protected RFIDReader_2 start(String... options) throws IOException {
        // "--port 0" comes first so the server picks a free port; the caller's options follow.
        List<String> args = new ArrayList<>(Arrays.asList("--port", "0"));
        args.addAll(Arrays.asList(options));
        standIn = ReaderStandIn.start(args.toArray(new String[0]));
        reader = new RFIDReader_2(HOST, standIn.port());
        return reader;
    }

    @After
    public void stopStandIn() throws IOException {
        // A test that never called start leaves standIn null.
        if (standIn != null) {
            standIn.close();
        }
    }
}
