package RFIDReader;

/**
 * Plain int constants; each nonzero value is a single distinct bit: 1, 2, 4, 8.
 */
public class RFIDLockState {
    // The state of the lock bit will not be altered.
    public static final int NoChange = 0;
    // The tag memory bank will be write protected if it is not already.
    public static final int Lock = 1;
    // The tag memory bank will not be write protected (open/not write protected) if it is not already.
    public static final int Unlock = 2;
    // The tag memory bank will be write protected permanently.
    public static final int PermaLock = 4;
    // The tag memory bank will be open permanently, that is, write protection can never be enabled on this tag bank.
    public static final int PermaUnlock = 8;
}
