/*
 * Init callback for the platform TextToSpeech engine in SpeechManager.androidTts: it marks
 * initialization done and sets SpeechManager.useAndroidTts by whether the China Chinese locale can
 * be used.
 */
package com.brilavo.smartphonepos.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

class TtsInitListener implements TextToSpeech.OnInitListener {

    final Context context;

    TtsInitListener(Context context)  {
        this.context = context;
    }

    @Override
    public void onInit(int status) {
        // Set even when initialization fails, so it means finished, not succeeded.
        SpeechManager.ttsReady = true;
        if (status == TextToSpeech.SUCCESS) {
            int result = SpeechManager.androidTts.setLanguage(Locale.CHINA);
            LogUtil2.log(context, "AndroidTTs TextToSpeech init ->" + result);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                // Lanuage data is missing or the language is not supported.
                SpeechManager.useAndroidTts = false;
            } else if (result >= TextToSpeech.LANG_AVAILABLE) {
                // Only LANG_AVAILABLE or higher enables it; any other negative result leaves it
                // false.
                SpeechManager.useAndroidTts = true;
            } else {
                SpeechManager.useAndroidTts = false;
            }

        } else {
            // Initialization failed.
            SpeechManager.useAndroidTts = false;
        }
    }
}
