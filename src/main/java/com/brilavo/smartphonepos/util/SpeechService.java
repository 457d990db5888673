package com.brilavo.smartphonepos.util;

import android.content.Context;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.callback2.MessageListener;

/**
 * 语音播报服务
 **/
public class SpeechService {
    /**
     * Thin entry point. With AppData.isRelease false the same log line is written here and again in
     * SpeechHelper.init.
     */
    public static void init(Context context) {
        if (!AppData.isRelease) {
            Logger.logInfo("码上收注册", "");
        }
        SpeechHelper.init(context);
    }

    public static void speak(Context context, String text, MessageListener callback) {
        SpeechHelper.speak(context, text, callback);
    }
}
