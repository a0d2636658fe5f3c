/*
 * Bundles a sensor-tag request: function and tag model, a mask that picks tags by bank, start bit
 * and bit length, the data bank and start word to read, and an access password.
 */
package RFIDReader;

public class RFMicronSensorData {

    public byte functionId; 
    public byte tagModel; 
    public byte maskBank; 
    public byte dataBank; 
    public byte errorCode; 
    public byte[] mask; 
    public short maskStartBit; 
    public short maskBitLength; 
    public short dataStartWord; 
    public short dataWordLength; 
    public short[] data; 
    public int accessPassword; 

    public RFMicronSensorData(byte functionIdArg, byte tagModelArg, byte maskBankArg, byte dataBankArg, byte[] maskArg, short maskStartBitArg, short maskBitLengthArg, short dataStartWordArg, int accessPassword) {
        functionId = functionIdArg;
        tagModel = tagModelArg;
        maskBank = maskBankArg;
        dataBank = dataBankArg;
        mask = maskArg;
        maskStartBit = maskStartBitArg;
        maskBitLength = maskBitLengthArg;
        dataStartWord = dataStartWordArg;
        this.accessPassword = accessPassword;
        // data stays null and dataWordLength stays 0; mask keeps the caller's array reference.
        errorCode = 0x00; 
    }
}
