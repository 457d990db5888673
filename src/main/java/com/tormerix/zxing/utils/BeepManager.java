/*
 * Plays a 150 ms beep on the notification stream, then a 200 ms vibration; the tone generator is
 * made on first use and kept until close releases it.
 */
package com.tormerix.zxing.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * Beeps and vibrates briefly when a code has been read.
 */
public class BeepManager {

	private final Context context;
	private ToneGenerator tone;

	public BeepManager(Context context) {
		this.context = context;
	}

	public synchronized void playBeepSoundAndVibrate() {
		try {
			if (tone == null) {
				tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
			}
			tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
		} catch (RuntimeException e) {
			// A failed create or start drops the generator so the next call retries, and the
			// vibration below still runs.
			tone = null;
		}
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(200);
		}
	}

	/**
	 * Synchronized with play, so a release cannot interleave with a beep; a later play re-creates
	 * the generator.
	 */
	public synchronized void close() {
		if (tone != null) {
			tone.release();
			tone = null;
		}
	}
}
