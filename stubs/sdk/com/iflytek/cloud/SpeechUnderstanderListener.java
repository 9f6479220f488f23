/*
 * Stand-in for iFlytek MSC's SpeechUnderstanderListener, in the old SDK shape
 * (onVolumeChanged(int)).
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface SpeechUnderstanderListener {

    public void onVolumeChanged(int volume);

    public void onBeginOfSpeech();

    public void onEndOfSpeech();

    public void onResult(UnderstanderResult result);

    public void onError(SpeechError error);

    public void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
