/*
 * Holds a phase-1 time and a phase-2 start Q, which the two-argument constructor stores as given.
 */
package RFIDReader;

public class ExpressoModeParameters
{
    
    public int phase1Time;      
    public byte phase2StartQ; 

     
    public ExpressoModeParameters(int p1Time, byte p2StartQ) {             
        phase1Time = p1Time;             
        phase2StartQ = p2StartQ;         
    }
     
    /**
     * Defaults: phase-1 time 0 and phase-2 start Q of 3.
     */
    public ExpressoModeParameters() 
    {
        phase1Time = 0;             
        phase2StartQ = 0x03;     
    }
}
