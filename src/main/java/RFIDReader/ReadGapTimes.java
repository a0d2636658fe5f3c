/*
 * Pairs a read time with a gap time, both set by the constructor.
 */
package RFIDReader;

public class ReadGapTimes {

    public int readTime;
    public int gapTime;

    public ReadGapTimes(int newReadTime, int newGapTime) {
        readTime = newReadTime;
        gapTime = newGapTime;
    }
}
