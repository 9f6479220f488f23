/*
 * Stand-in for iFlytek MSC's UnderstanderResult: one understanding result as the service's JSON.
 */
package com.iflytek.cloud;

public class UnderstanderResult {

    private final String resultString;

    public UnderstanderResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
