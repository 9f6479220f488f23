/*
 * Stand-in for iFlytek MSC's SpeechError.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {

    private static final long serialVersionUID = 1L;

    /** the SDK's code for "heard no speech" */
    static final int NO_SPEECH = 10118;

    private final int errorCode;
    private final String description;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
        this.description = description;
    }

    /** The description, with the error code appended when showCode is set. */
    public String getPlainDescription(boolean showCode) {
        return showCode ? description + "(错误码:" + errorCode + ")" : description;
    }
}
