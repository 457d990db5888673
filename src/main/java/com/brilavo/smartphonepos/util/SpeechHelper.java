/*
 * Starts text-to-speech through the aipsdk synthesizer: init sets up the speech utility and log
 * flags, then each speak call builds a new synthesizer, configures cloud synthesis and starts
 * speaking with one shared listener.
 */
package com.brilavo.smartphonepos.util;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.aipsdk.common.SpeechUtility;
import com.iflytek.aipsdk.tts.SpeechSynthesizer;
import com.iflytek.aipsdk.tts.SynthesizerListener;
import com.iflytek.util.Logs;
import com.brilavo.jni.JNI;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.callback2.MessageListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SpeechHelper {

    /**
     * Static and replaced on every speak call, so only the latest caller's listener is held.
     */
    static MessageListener callback;
    /**
     * One listener instance serves every synthesizer that speak creates.
     */
    private static SynthesizerListener listener = new TtsListenerAdapter();

    /**
     * The context argument is unused; the utility is created from AppData.getInstance(). The log line is
     * written only while AppData.isRelease is false.
     */
    public static void init(Context context) {
        if (!AppData.isRelease) {
            Logger.logInfo("码上收注册", "");
        }
        SpeechUtility.createUtility(AppData.getInstance(), null);
        prepare();
        // Turns off saving logs to file and performance logging while keeping console printing on.
        Logs.setSaveFlag(false, "/sdcard/test/");
        Logs.setPerfFlag(false);
        Logs.setPrintFlag(true);
    }

    public static void speak(Context context, String text, MessageListener callback) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer(context, null);
        SpeechHelper.callback = callback;

        // HashMap iteration order is unspecified, so the order of pairs in the built string is not
        // fixed.
        Map params = new HashMap();
        // 设置为云端
        params.put("engine_type", "cloud");
        params.put("svc", "tts");
        params.put("aue", "speex-wb");
        params.put("uid", "60020");
        params.put("vid", "60020");
        params.put("url", "speech.example:8084");
        params.put("appid", JNI.getAISOUNDAPPID(context.getPackageName()));
        params.put("auf", "4");
        params.put("extend_params", "{\"params\":\"token=" + JNI.getAIToken() + ",ability=ab_tts\"}");

        // Engine parameters are passed as comma separated key=value pairs
        StringBuffer sb = new StringBuffer();
        Iterator it = params.keySet().iterator();
        while(it.hasNext()){
            String key = (String) it.next();
            sb.append(key);
            sb.append("=");
            sb.append((String) params.get(key));
            sb.append(",");
        }
        // Removes the trailing comma, turning "svc=tts,auf=4," into "svc=tts,auf=4"; the guard
        // covers an empty map.
        if(sb.length() > 0){
            sb.delete(sb.length()-1,sb.length());
        }
        synthesizer.setNewParams(sb.toString());

        String mSpeed = "spd=150,vol=20";

        // mSpeed is a non-empty literal, so setParamEx always runs.
        if (!TextUtils.isEmpty(mSpeed))
            synthesizer.setParamEx(mSpeed);

        synthesizer.startSpeaking(text, listener);
        LogUtil2.log("ilfySpeech", "新引擎发送：" + text, 1);
    }

    private static void prepare() {
    }
}
