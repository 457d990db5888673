package com.melmerio.trans.api;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.Log;

/**
 * Key and prompt beeps: type 0 is the short key beep, any other type the longer prompt beep.
 */
public class Beeper {

    private static ToneGenerator tone;

    public static synchronized void beep(int type) {
        try {
            if (tone == null) {
                tone = new ToneGenerator(AudioManager.STREAM_SYSTEM, 80);
            }
            tone.startTone(type == 0 ? ToneGenerator.TONE_PROP_BEEP : ToneGenerator.TONE_PROP_ACK,
                    type == 0 ? 60 : 200);
        } catch (RuntimeException e) {
            Log.w("Beeper", "no tone: " + e.getMessage());
        }
    }
}
