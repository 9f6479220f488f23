/*
 * Stand-in for iFlytek MSC's SpeechUnderstander (speech to semantics). It hears no microphone:
 * a session reports as heard the words handed with setHeardText (which the dictation
 * SpeechRecognizer hears too), as the service's JSON {"rc":4,"text":"..."} (rc 4: the words match
 * no semantic scene, so there is no "semantic" part), or a SpeechError when no words were handed.
 * When the amount and category name that the service's scene for this app would understand are
 * handed with the words, the answer is {"rc":0,"text":"...","semantic":{"slots":{"expenseAmount":
 * "...","categoryName":"..."}}}.
 * Callbacks come on the main thread after startUnderstanding returns, as from the SDK.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class SpeechUnderstander {

    private static String heardText;
    private static String heardAmount;
    private static String heardCategory;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean understanding;

    private SpeechUnderstander(Context context, final InitListener listener) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
    }

    /**
     * Test/run entry point: the words the microphone hears from now on, for understanding and
     * dictation alike; null: it hears nothing.
     */
    public static synchronized void setHeardText(String text) {
        setHeardText(text, null, null);
    }

    /**
     * Test/run entry point: the words the microphone hears from now on, and the amount and
     * category name that the understanding service finds in them.
     */
    public static synchronized void setHeardText(String text, String expenseAmount, String categoryName) {
        heardText = text;
        heardAmount = expenseAmount;
        heardCategory = categoryName;
    }

    static synchronized String getHeardText() {
        return heardText;
    }

    /** The understanding service's answer for text. */
    static String understandingJson(String text) {
        return "{\"rc\":4,\"text\":" + JSONObject.quote(text) + "}";
    }

    /** The understanding service's answer for the words heard now; null when none were handed. */
    static synchronized String heardUnderstanding() {
        if (heardText == null || heardAmount == null) {
            return heardText == null ? null : understandingJson(heardText);
        }
        return "{\"rc\":0,\"text\":" + JSONObject.quote(heardText) + ",\"semantic\":{\"slots\":{\"expenseAmount\":"
                + JSONObject.quote(heardAmount) + ",\"categoryName\":" + JSONObject.quote(heardCategory) + "}}}";
    }

    /** The "heard no speech" error. */
    static SpeechError noSpeechError() {
        return new SpeechError("您好像没有说话哦");
    }

    public static SpeechUnderstander createUnderstander(Context context, InitListener listener) {
        return new SpeechUnderstander(context, listener);
    }

    public boolean setParameter(String key, String value) {
        // the heard words do not depend on the engine, language or audio settings
        return true;
    }

    public int startUnderstanding(final SpeechUnderstanderListener listener) {
        final String json = heardUnderstanding();
        understanding = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                understanding = false;
                if (json == null) {
                    listener.onError(noSpeechError());
                    return;
                }
                // onVolumeChanged is never called here, while the SDK reports the volume as it
                // records.
                listener.onBeginOfSpeech();
                listener.onEndOfSpeech();
                listener.onResult(new UnderstanderResult(json));
            }
        });
        return 0;
    }

    public boolean isUnderstanding() {
        return understanding;
    }

    public void stopUnderstanding() {
        // the heard words are already on their way; stopping the recording changes nothing
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
        understanding = false;
    }

    public void destroy() {
        cancel();
    }
}
