/*
 * Plain holder of byte-sized inventory settings covering targeting, Q limits, encoding, session
 * and link frequency. Its toString only writes a tab-indented dump to standard output, one
 * labelled line per setting.
 */
package RFIDReader;

public class InventoryParameters {
    
    public byte target;        
    public byte action;
    public byte truncateReply;
    public byte dynamicQ;
    public byte startQ;
    public byte minQ;   
    public byte maxQ;    
    public byte divideRatio;
    public byte encoding;  
    public byte pilotTone;
    public byte select;
    public byte session;
    public byte targetA_B;
    public byte linkFrequency;
    
    
    // Prints the parameters to standard output; the returned string is always null.
    @Override
    public String toString() {
        // Each value prints as a signed byte, so a stored 0x80 shows as -128.
        System.out.println("\tTarget: " + target);
        System.out.println("\tAction: " + action);
        System.out.println("\tTruncate Reply: " + truncateReply);
        System.out.println("\tUse Dynamic Q: " + dynamicQ);
        System.out.println("\tStart Q: " + startQ);
        System.out.println("\tMin Q: " + minQ);
        System.out.println("\tMax Q: " + maxQ);
        System.out.println("\tDivide Ratio: " + divideRatio);
        System.out.println("\tEncoding: " + encoding);
        System.out.println("\tUse Pilot Tone: " + pilotTone);
        System.out.println("\tSelect: " + select);
        System.out.println("\tSession: " + session);
        System.out.println("\tTarget AB: " + targetA_B);
        // The embedded newline plus println's own leaves a blank line after the dump.
        System.out.println("\tLink Frequency: " + linkFrequency + "\n");
        
        return null;
    }
}
