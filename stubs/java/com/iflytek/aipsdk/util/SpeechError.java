// Stand-in for the speech SDK's error (com.iflytek.aipsdk.util.SpeechError): a code and its text.
package com.iflytek.aipsdk.util;

public class SpeechError extends Exception {

    private final int errorCode;

    public SpeechError(int errorCode) {
        this(errorCode, "error " + errorCode);
    }

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
