package RFIDReader;

/**
 * Each constructor sets exactly one handler; run picks the loop from whichever handler is
 * non-null.
 */
class TagReadThread implements Runnable {
    RFIDReader_2 reader = null;
    OnTagReadResponse tagReadHandler = null;
    OnTagReadWithReaderResponse tagReadWithReaderHandler = null;
    SensorDataReadResponse sensorReadHandler = null;

    public TagReadThread(RFIDReader_2 theReader, OnTagReadResponse tagReadHandler) {
        this.reader = theReader;
        this.tagReadHandler = tagReadHandler;
        this.tagReadWithReaderHandler = null;
        this.sensorReadHandler = null;
    }


    public TagReadThread(RFIDReader_2 theReader, OnTagReadWithReaderResponse tagReadWithReaderHandler) {
        this.reader = theReader;
        this.tagReadHandler = null;
        this.tagReadWithReaderHandler = tagReadWithReaderHandler;
        this.sensorReadHandler = null;
    }


    public TagReadThread(RFIDReader_2 theReader, SensorDataReadResponse sensorReadHandler) {
        this.reader = theReader;
        this.tagReadHandler = null;
        this.tagReadWithReaderHandler = null;
        this.sensorReadHandler = sensorReadHandler;
    }


    @Override
    public void run() {
        // Checks run in fixed order. With both tag handlers null the sensor loop runs, and a null
        // sensor handler makes synchronized throw on every pass.
        if (this.tagReadHandler != null) {
            this.runTagReadInfo();
        } else if (this.tagReadWithReaderHandler != null) {
            this.runTagReadInfoWithReader();
        } else {
            this.runSensorReadInfo();
        }

    }

    private void runTagReadInfo() {
        TagReadInfo readInfo = new TagReadInfo();

        // Stops after the reader returns a DONE record; that record still reaches the handler.
        while (readInfo.tagReadStatus != TagReadInfo.DONE) {
            // ReadNextTag throws when the link fails: the handler gets that as a FAILED record and
            // the loop ends.
            try {
                readInfo = this.reader.ReadNextTag();

                // Locking on the handler keeps calls serialized when threads share one handler
                // object.
                synchronized (this.tagReadHandler) {
                    this.tagReadHandler.handleTagRead(readInfo);
                }
            }catch(Exception e){
                synchronized (this.tagReadHandler) {
                    this.tagReadHandler.handleTagRead(failedRead(e));
                }
                return;
            }
        }

    }

    private void runTagReadInfoWithReader() {
        TagReadInfo readInfo = new TagReadInfo();

        while (readInfo.tagReadStatus != TagReadInfo.DONE) {
            try {
                readInfo = this.reader.ReadNextTag();

                synchronized (this.tagReadWithReaderHandler) {
                    this.tagReadWithReaderHandler.handleTagReadWithReader(readInfo, this.reader);
                }
            }catch(Exception e){
                synchronized (this.tagReadWithReaderHandler) {
                    this.tagReadWithReaderHandler.handleTagReadWithReader(failedRead(e), this.reader);
                }
                return;
            }
        }

    }

    /** The record a tag handler gets when a read throws: FAILED, with the error as its EPC text. */
    private static TagReadInfo failedRead(Exception e) {
        TagReadInfo readInfo = new TagReadInfo();
        readInfo.EPC = e.toString();
        readInfo.tagReadStatus = TagReadInfo.FAILED;
        return readInfo;
    }
    
    private void runSensorReadInfo() {
        SensorInfo sensorInfo = new SensorInfo();
        
        // Stops on status DONE (1); an ErrorInfo with status -1 keeps the loop running, but one
        // made of an exception, as when the link fails, is the last.
        while(sensorInfo.status != TagReadInfo.DONE) {
            try {
                sensorInfo = this.reader.ReadNexSensorInfoItem();
                
                synchronized(this.sensorReadHandler) {
                    // sensorInfo is passed a second time as the tag argument.
                    this.sensorReadHandler.HandleSensorRead(sensorInfo, reader, sensorInfo);
                }
            }catch(Exception e){
                ErrorInfo error = new ErrorInfo(e.toString());
                synchronized(this.sensorReadHandler) {
                    this.sensorReadHandler.HandleSensorRead(error, reader, error);
                }
                return;
            }
        }
        
    }
}
