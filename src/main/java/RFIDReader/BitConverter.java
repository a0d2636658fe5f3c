/*
 * Renders bytesToConvert bytes from startIndex as upper-case hex pairs joined by dashes.
 */
package RFIDReader;

class BitConverter {
    static String toString(byte[] buffer, int startIndex, int bytesToConvert) throws Exception{

        StringBuilder hexString = new StringBuilder(buffer.length * 3);
        int idx;
        for (idx = 0; idx < bytesToConvert; idx ++){
            if (idx > 0){
                hexString.append("-");
            }
            // Example: bytes 0x0A and 0xFF give "0A-FF"; zero bytes give an empty string.
            hexString.append(String.format("%02X", buffer[startIndex + idx]));
        }

        return hexString.toString();
    }
}
