package RFIDReader;

public class PowerSettings {

/***
* This class contains the power settings of the antenna.
**/
    public int numberOfSettings;
    /**
     * readPowers and writePowers are parallel arrays, both numberOfSettings long.
     */
    public double[] readPowers;
    public double[] writePowers;

    // Create a new PowerSettings object with the given number of read and write settings.
    // <param name="numSettings">Number of settings for read power and write power.</param>
    public PowerSettings(int numSettings) {
        this.SetNumberOfSettings(numSettings);
    }

    /**
     * Leaves both arrays null; call SetNumberOfSettings before indexing them.
     */
    public PowerSettings() { }

    // Duplicate the given PowerSettings object.
    // <param name="pSettings">The PowerSettings object to duplicae.</param>
    public PowerSettings(PowerSettings pSettings) {
        numberOfSettings = pSettings.numberOfSettings;
        // Copies into new arrays, so later edits to either object stay separate.
        readPowers = new double[numberOfSettings];
        writePowers = new double[numberOfSettings];
        for (int index = 0; index < numberOfSettings; index++) {
            readPowers[index] = pSettings.readPowers[index];
            writePowers[index] = pSettings.writePowers[index];
        }
    }

    // Set the number of elements in the read and write arrays. All values start at zero.

    void SetNumberOfSettings(int numSettings) {
        numberOfSettings = numSettings;
        readPowers = new double[numSettings];
        writePowers = new double[numSettings];
    }

    // Get the number of elements in the read and write arrays.

    int GetNumberOfSettings() {
        return numberOfSettings;
    }

    // Compares another PowerSettings object to this one and determines if they're equivalent.

    boolean equals(PowerSettings testSettings) {
        if (testSettings.numberOfSettings == numberOfSettings) {
            for (int index = 0; index < numberOfSettings; index++) {
                if (testSettings.readPowers[index] != readPowers[index]) {
                    return false;
                }

                if (testSettings.writePowers[index] != writePowers[index]) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }
}
