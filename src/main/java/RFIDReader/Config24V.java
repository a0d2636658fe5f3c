/*
 * Holds two flags, the current 24V state and its startup state; the no-argument constructor sets
 * both false.
 */
package RFIDReader;

public class Config24V {
    public boolean state24V;
    public boolean startupState24V;

    public Config24V() {
        state24V = false;
        startupState24V = false;
    }

    public Config24V(boolean state24V, boolean startupState24V) {
        this.state24V = state24V;
        this.startupState24V = startupState24V;
    }
}
