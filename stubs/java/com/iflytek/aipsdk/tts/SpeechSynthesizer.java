// Stand-in for the speech SDK's cloud synthesizer (com.iflytek.aipsdk.tts.SpeechSynthesizer). No
// sound is made: startSpeaking reports, on a worker thread, the text it was asked to speak through
// the listener (onBufferProgress's info and onBufferCompleted carry the text), then completes.
// Without an appid in its parameters it completes with an error, as the cloud service would.
package com.iflytek.aipsdk.tts;

import android.content.Context;

import com.iflytek.aipsdk.util.SpeechError;

import java.util.ArrayList;
import java.util.List;

public class SpeechSynthesizer {

    private static final List<String> SPOKEN = new ArrayList<>();

    private final Context context;
    private String params = "";
    private String paramsEx = "";

    /** initListener: the SDK's init listener; the stand-in is ready at once. */
    public SpeechSynthesizer(Context context, Object initListener) {
        this.context = context;
    }

    public void setNewParams(String params) {
        this.params = params == null ? "" : params;
    }

    public void setParamEx(String paramsEx) {
        this.paramsEx = paramsEx == null ? "" : paramsEx;
    }

    public int startSpeaking(final String text, final SynthesizerListener listener) {
        if (text == null || text.isEmpty() || listener == null) {
            return 20012;
        }
        final boolean hasAppId = hasParam(params, "appid");
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!hasAppId) {
                    listener.onCompleted(new SpeechError(10106, "no appid"));
                    return;
                }
                synchronized (SPOKEN) {
                    SPOKEN.add(text);
                }
                listener.onSpeakBegin();
                listener.onBufferProgress(100, 0, text.length(), text);
                listener.onBufferCompleted(text, 0);
                listener.onSpeakProgress(100, 0, text.length());
                listener.onCompleted(null);
            }
        }, "tts-stand-in").start();
        return 0;
    }

    /** The texts spoken so far in this process. */
    public static List<String> getSpoken() {
        synchronized (SPOKEN) {
            return new ArrayList<>(SPOKEN);
        }
    }

    private static boolean hasParam(String params, String key) {
        for (String kv : params.split(",")) {
            int eq = kv.indexOf('=');
            if (eq > 0 && kv.substring(0, eq).trim().equals(key) && eq < kv.length() - 1) {
                return true;
            }
        }
        return false;
    }
}
