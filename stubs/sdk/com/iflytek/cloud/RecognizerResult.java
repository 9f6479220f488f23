/*
 * Stand-in for iFlytek MSC's RecognizerResult: one dictation result as the service's JSON.
 */
package com.iflytek.cloud;

public class RecognizerResult {

    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
