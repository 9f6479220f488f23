/*
 * Stand-in for iFlytek MSC's SpeechError.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {

    private static final long serialVersionUID = 1L;

    public SpeechError(String description) {
        super(description);
    }

    /** The description (the app asks for it without the error code). */
    public String getPlainDescription(boolean showCode) {
        return getMessage();
    }
}
