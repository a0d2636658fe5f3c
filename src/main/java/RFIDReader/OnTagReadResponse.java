package RFIDReader;

/**
 * TagReadThread calls this on its own thread while holding this handler's monitor.
 */
public interface OnTagReadResponse {
    /**
     * Called for each tag read from streaming tag read events.
     *
     * @param tagReadInfo information about the RFID tag that was read
     */
    void handleTagRead(TagReadInfo tagReadInfo);
}
