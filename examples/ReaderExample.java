/*
 * Connects to a reader, prints its name, type and firmware id, reads tags continuously for a few
 * seconds and prints each one, then stops. After `mvn -q compile`:
 *   java -cp target/classes examples/ReaderExample.java 127.0.0.1 5000
 */
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import RFIDReader.RFIDReader_2;
import RFIDReader.TagReadInfo;

public class ReaderExample {
    public static void main(String[] args) throws Exception {
        CountDownLatch stopped = new CountDownLatch(1);
        RFIDReader_2 reader = new RFIDReader_2(args[0], Integer.parseInt(args[1]), (TagReadInfo tag) -> {
            if (tag.tagReadStatus == TagReadInfo.DONE) {
                stopped.countDown();
            } else {
                System.out.printf("EPC %s  antenna %d  RSSI %.1f dBm%n", tag.EPC, tag.antennaNumber, tag.RSSI);
            }
        });

        System.out.println("Name:     " + reader.GetReaderName());
        System.out.println("Type:     " + reader.GetReaderType());
        System.out.println("Firmware: " + reader.GetFirmwareId());

        reader.StartContinuousRead();
        Thread.sleep(3000);
        reader.StopContinuousRead();
        // The read thread ends on the reader's answer to the stop; then ordinary calls work again.
        stopped.await(5, TimeUnit.SECONDS);
        reader.ResetReceiveTimeout();
        reader.Shutdown();
    }
}
