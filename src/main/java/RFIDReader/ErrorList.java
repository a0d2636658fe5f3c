package RFIDReader;

public class ErrorList {
    
    public int numberOfErrors = 0;   // Number of errors received  
    public final int MaxErrorCount = 32;
    public Error[] errors;  // One entry per received error  
    
    /**
     * Array slots start null; a negative count throws NegativeArraySizeException.
     */
    public ErrorList(int numberOfErrors) {
        this.numberOfErrors = numberOfErrors; 
        errors = new Error[numberOfErrors];
    }
}
