// Stand-in for the online TTS SDK's synthesizer (com.baidu.tts.client.SpeechSynthesizer). No
// sound is made and no server is reached: speak(text) reports the text it was asked to speak
// through the listener (the utterance id is the text, the "audio" its UTF-8 bytes), on a worker
// thread. Before initTts, or after release, speak fails and the listener hears an error.
package com.baidu.tts.client;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechSynthesizer {

    public static final String PARAM_SPEAKER = "spk";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "DEFAULT";

    private static SpeechSynthesizer instance;
    private static final List<String> SPOKEN = new ArrayList<>();

    private Context context;
    private SpeechSynthesizerListener listener;
    private final Map<String, String> params = new HashMap<>();
    private boolean ready;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public int setStereoVolume(float left, float right) {
        return 0;
    }

    public int initTts(TtsMode mode) {
        ready = context != null;
        return ready ? 0 : -1;
    }

    public int speak(final String text) {
        final SpeechSynthesizerListener l = listener;
        if (!ready || text == null || text.isEmpty()) {
            if (l != null) {
                l.onError(text, new SpeechError(-1, ready ? "empty text" : "engine not initialised"));
            }
            return -1;
        }
        synchronized (SPOKEN) {
            SPOKEN.add(text);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (l == null) {
                    return;
                }
                l.onSynthesizeStart(text);
                l.onSynthesizeDataArrived(text, text.getBytes(StandardCharsets.UTF_8), text.length());
                l.onSynthesizeFinish(text);
                l.onSpeechStart(text);
                l.onSpeechProgressChanged(text, text.length());
                l.onSpeechFinish(text);
            }
        }, "tts-stand-in").start();
        return 0;
    }

    public int stop() {
        return 0;
    }

    public int release() {
        ready = false;
        return 0;
    }

    /** The texts spoken so far in this process. */
    public static List<String> getSpoken() {
        synchronized (SPOKEN) {
            return new ArrayList<>(SPOKEN);
        }
    }
}
