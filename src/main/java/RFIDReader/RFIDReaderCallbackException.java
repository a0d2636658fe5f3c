/*
 * Checked exception for a missing tag-read callback; the no-argument form supplies a message
 * saying so.
 */
package RFIDReader;

public class RFIDReaderCallbackException extends Exception {
    public RFIDReaderCallbackException() {
        super("No callback was specified to handle tag read events.");
    }

    public RFIDReaderCallbackException(String message) {
        super(message);
    }
}
