/*
 * Stand-in for iFlytek MSC's SpeechRecognizer (dictation). It hears no microphone: a session
 * reports as heard the words handed with SpeechUnderstander.setHeardText, as one iat result
 * {"sn":1,"ls":true,...,"ws":[{"cw":[{"w":"..."}]}]}, or a SpeechError when no words were handed.
 * Callbacks come on the main thread after startListening returns, as from the SDK.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class SpeechRecognizer {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private SpeechRecognizer(Context context, final InitListener listener) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        return new SpeechRecognizer(context, listener);
    }

    public boolean setParameter(String key, String value) {
        // the heard words do not depend on the engine, language or audio settings
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        final String text = SpeechUnderstander.getHeardText();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (text == null) {
                    listener.onError(SpeechUnderstander.noSpeechError());
                    return;
                }
                // onVolumeChanged is never called here, while the SDK reports the volume as it
                // records.
                listener.onBeginOfSpeech();
                listener.onEndOfSpeech();
                listener.onResult(new RecognizerResult(iatJson(text)), true);
            }
        });
        return 0;
    }

    public void stopListening() {
        // the heard words are already on their way; stopping the recording changes nothing
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }

    public void destroy() {
        cancel();
    }

    /** The dictation (iat) result for text: one last segment holding the words. */
    private static String iatJson(String text) {
        return "{\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":0,\"ws\":[{\"bg\":0,\"cw\":[{\"sc\":0,\"w\":"
                + JSONObject.quote(text) + "}]}]}";
    }
}
