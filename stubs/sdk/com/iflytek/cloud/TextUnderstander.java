/*
 * Stand-in for iFlytek MSC's TextUnderstander (text to semantics): reports the given text as the
 * service's JSON {"rc":4,"text":"..."} (no semantic scene matched) on the main thread.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Answers every text with rc 4 and never calls onError, unlike iFlytek's service, which matches
 * text to semantic scenes and can fail.
 */
public class TextUnderstander {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean understanding;

    private TextUnderstander(Context context, final InitListener listener) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
    }

    public static TextUnderstander createTextUnderstander(Context context, InitListener listener) {
        return new TextUnderstander(context, listener);
    }

    public int understandText(final String text, final TextUnderstanderListener listener) {
        understanding = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                understanding = false;
                listener.onResult(new UnderstanderResult(SpeechUnderstander.understandingJson(text)));
            }
        });
        return 0;
    }

    public boolean isUnderstanding() {
        return understanding;
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
        understanding = false;
    }

    public void destroy() {
        cancel();
    }
}
