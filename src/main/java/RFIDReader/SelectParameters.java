/*
 * Holds an inventory mode and pre-select count, both zero by default.
 */
package RFIDReader;

/**
 *
 * Select parameters
 */
public class SelectParameters {
    
    public byte inventoryMode = 0;
	public byte preSelectCount = 0;
}
