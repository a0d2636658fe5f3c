package ZaltaVia;

/**
 * Thrown for any malformed, short or unexpected reply frame.
 */
public class RFID_InvalidMessageException extends Exception {
    //Parameterless Constructor
    public RFID_InvalidMessageException() {
    }

    //Constructor that accepts a message
    public RFID_InvalidMessageException(String message)
    {
        super(message);
    }
}
