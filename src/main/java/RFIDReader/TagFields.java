package RFIDReader;

/**
 * data is only used for writes and starts null; numeric fields start at zero.
 */
public class TagFields {
    public byte dataBank; 			// 0 = reserved	1 = EPC	2 = TID	3 = user data  
    public int dataStartWord = 0; 		// memory bank starting word
    public int dataWordLength = 0; 		// number of 16 bit data words to read, larger than 100 means all the memory  
    public short[] data; 				// for writes, this pointer to the data to write
    public byte errorCode;      			// returned in replies if a failure occurred on a particular tag
}
