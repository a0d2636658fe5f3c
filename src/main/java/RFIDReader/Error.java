package RFIDReader;

/**
 * One error record; when, code and both data fields start at zero.
 */
public class Error {
    public int when;      // Date time the error occurred  
    public short code;    // Error code  
    public short data1;   // Error specific data 1  
    public short data2;   // Error specific data 2  
}
