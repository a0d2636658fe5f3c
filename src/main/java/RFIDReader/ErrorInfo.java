package RFIDReader;

class ErrorInfo extends SensorInfo {
    public String errorText;
    
    /**
     * Creates a sensor info entry that marks an error.
     *
     * @param _message description of the error
     */
    public ErrorInfo(String _message) {
        // Status -1 equals TagReadInfo.FAILED; plain SensorInfo entries start with status 0.
        status = -1;
        errorText = _message;
    }
}
