/*
 * Stand-in for iFlytek MSC's RecognizerDialogListener (same callbacks as the SDK).
 */
package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

public interface RecognizerDialogListener {

    public void onResult(RecognizerResult results, boolean isLast);

    public void onError(SpeechError error);
}
