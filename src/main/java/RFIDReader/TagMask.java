package RFIDReader;

/**
 * Structure that defines a tag mask to filter subsequently read tags
 */
public class TagMask {

    // Clear the tag filter
    public final int CLEAR_FILTER = 0x00;
    // The EPC memory bank
    public final int EPC_BANK = 0x01;
    // The TID memory bank
    public final int TID_BANK = 0x02;
    // The user memory bank
    public final int USER_DATA_BANK = 0x03;

    // If true, make this a persistent filter
    public boolean makePersistent;
    // One of the four bank values above
    public int maskBank;
    // bit offset within the bank
    public int maskStartBitAddress;
    // mask size in bits
    public int maskBitLength;
    // Data used for the mask
    public byte[] mask;

    // Defaults: no filter, not persistent, empty 100-byte mask buffer.
    public TagMask() {
        maskBank = CLEAR_FILTER;
        makePersistent = false;
        // Fixed 100-byte buffer, so at most 800 mask bits fit without a larger array.
        mask = new byte[100];
        maskStartBitAddress = 0;
        maskBitLength = 0;
    }
}
