/*
 * Holds notification and alert intervals in seconds and warning and alert thresholds in degrees C.
 */
package RFIDReader;

public class TemperatureNotificationSettings {
    public int notificationInterval;
    public int alertInterval;
    public double warningThreshold;
    public double alertThreshold;

    @Override
    public String toString() {
        // %4.0f rounds thresholds to whole degrees in four columns, so 45.6 shows as "  46".
        return String.format("\tNotification Interval: %d sec.\n\tAlert Interval: %d sec.\n\tWarning Threshold: %4.0f degC\n\tAlert Threshold: %4.0f degC\n", 
            notificationInterval, alertInterval, warningThreshold, alertThreshold);
    }
}
