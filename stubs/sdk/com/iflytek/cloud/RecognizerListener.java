/*
 * Stand-in for iFlytek MSC's RecognizerListener, in the old SDK shape (onVolumeChanged(int)).
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {

    public void onVolumeChanged(int volume);

    public void onBeginOfSpeech();

    public void onEndOfSpeech();

    public void onResult(RecognizerResult results, boolean isLast);

    public void onError(SpeechError error);

    public void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
