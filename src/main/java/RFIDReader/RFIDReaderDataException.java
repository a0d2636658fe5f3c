/*
 * Checked exception for reader data problems, with or without a message.
 */
package RFIDReader;

public class RFIDReaderDataException extends Exception {
    public RFIDReaderDataException() {
        super();
    }

    public RFIDReaderDataException(String message) {
        super(message);
    }
}
