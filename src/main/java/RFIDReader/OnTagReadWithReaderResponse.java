/*
 * Callback that receives each tag read record together with the reader that produced it.
 */
package RFIDReader;

public interface OnTagReadWithReaderResponse {
    void handleTagReadWithReader(TagReadInfo tagReadInfo, RFIDReader_2 reader);
}
