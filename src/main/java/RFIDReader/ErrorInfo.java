package RFIDReader;

class ErrorInfo extends SensorInfo {
    public String errorText;
    
    /**
     * Creates a sensor info entry that marks an error.
     *
     * @param _message description of the error
     */
    public ErrorInfo(String _message) {
        // Plain SensorInfo entries start with status 0.
        status = TagReadInfo.FAILED;
        errorText = _message;
    }
}
