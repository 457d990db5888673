/*
 * notifyScanned beeps when playBeep allows it, and vibrates for 200 ms whenever a vibrator service
 * exists. playBeep is set by refresh(), and a failure to create or start the tone turns it off
 * until the next refresh(). The ToneGenerator is created on the first beep and reused.
 */
package com.brilavo.smartphonepos.ui.scan;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * 扫码成功提示：响一声并振动。refresh() re-reads whether the ringer is on (silent mode gives no
 * beep).
 */
public final class ScanFeedback {

    private final Context context;
    private boolean playBeep;
    private ToneGenerator tone;

    public ScanFeedback(Context context) {
        this.context = context;
        refresh();
    }

    public void refresh() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A missing AudioManager counts as the beep being allowed.
        playBeep = audioManager == null || audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    public void notifyScanned() {
        if (playBeep) {
            try {
                if (tone == null) {
                    tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                }
                tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            } catch (RuntimeException e) {
                playBeep = false;
            }
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200L);
        }
    }
}
