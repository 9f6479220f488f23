/*
 * Stand-in for iFlytek MSC's TextUnderstanderListener (same callbacks as the SDK).
 */
package com.iflytek.cloud;

public interface TextUnderstanderListener {

    public void onResult(UnderstanderResult result);

    public void onError(SpeechError error);
}
