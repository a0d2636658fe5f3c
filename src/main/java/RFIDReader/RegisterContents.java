/*
 * Pairs a register id with its data bytes; registerContents is never set here and starts null.
 */
package RFIDReader;

public class RegisterContents {
    
    public byte registerId;
    public byte[] registerData;
    public byte[] registerContents;
    
    public RegisterContents(byte registerIdArg, byte[] registerDataArg) {
        registerId = registerIdArg;
        registerData = registerDataArg;
    }
}
