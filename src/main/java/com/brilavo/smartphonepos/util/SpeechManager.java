/*
 * Speaks text aloud through one of two engines: the system TextToSpeech, created when
 * AppData.useSystemTts is set, or an online synthesizer built from a parameter map and a listener.
 * initialize must run before speak. speak picks the engine from useAndroidTts and otherwise does
 * nothing when the chosen engine was never created. Both engines and the latest callback live in
 * static fields shared across the process, and release stops and frees whichever engines exist.
 */
package com.brilavo.smartphonepos.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.callback2.MessageListener;
import com.brilavo.smartphonepos.speech.engine.BaseSynthesizer;
import com.brilavo.smartphonepos.speech.engine.NonBlockSynthesizer;
import com.brilavo.smartphonepos.speech.engine.SynthParams;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Static facade over either the Android system TTS engine or the Baidu online synthesizer; which
 * one speak() uses depends on useAndroidTts, and release() frees whichever ones were created.
 */
public class SpeechManager {

    protected  static   String appId;

    protected  static   String appKey;

    protected  static   String secretKey;
    // TtsMode.ONLINE 纯在线合成
    protected  static TtsMode ttsMode = TtsMode.ONLINE;

    /**
     * Reset to false whenever the system engine is recreated; nothing shown here sets it true.
     */
    static boolean ttsReady = false;//是否初始化成功

    static  boolean useAndroidTts = false;//默认 是否使用android系统 tts 。否则用百度线上

    private static int retryLimit = 5;
    // 主控制类，所有合成控制方法从这个类开始
    protected static BaseSynthesizer synthesizer;

    /**
     * Created on the main looper when the class loads, so any message it handles runs on the main
     * thread.
     */
    private static Handler handler = new MessageHandler(Looper.getMainLooper());

    static TextToSpeech androidTts;

    static MessageListener speakCallback;

    public static void initialize(Context context) {

        if (!AppData.registered) {
            Logger.logInfo("码上收注册", "");
        }

        if (AppData.useSystemTts){

            ttsReady = false;

            androidTts  = new TextToSpeech(context.getApplicationContext(),new TtsInitListener(context));

            // useAndroidTts is read here before the asynchronous TextToSpeech init callback has
            // run. With its default of false, both engines are created on this path.
            if(useAndroidTts) return;//true 就使用系统tts
        }

            //百度语音 在线tts
            LoggerProxy.printable(false); // 关闭日志打印
            // 初始化合成引擎，并设置相关参数
            Map<String, String> params = buildParams();
            // A branded build always uses one ID. Otherwise nextInt(100) is even for 50 of its 100
            // values, so each of the other two IDs is chosen half the time.
            appId = AppData.brandedBuild?"YOUR_APP_ID_1":(new SecureRandom().nextInt(100)%2==0?"YOUR_APP_ID_3":"YOUR_APP_ID_2");
            // appKey and secretKey are passed as they stand; nothing here assigns them.
            SynthParams synthParams = new SynthParams(appId, appKey, secretKey ,ttsMode, params, listener);
            synthesizer = new NonBlockSynthesizer(context, synthParams, handler);
    }

    public static void speak(Context activity,String text,MessageListener callback ){

        if(useAndroidTts){

            String msg;
            if (androidTts != null){
                androidTts.setPitch(1.2f);
                androidTts.setSpeechRate(1f);
               // QUEUE_FLUSH drops anything still queued, so a new utterance cuts off the previous
               // one.
               int result =  androidTts.speak(text, TextToSpeech.QUEUE_FLUSH,null);
               // callback is used without a null check on this path, so callers must pass one
               // whenever the system engine exists.
               callback.onStatusMessage(result,"ok:" + useAndroidTts);
               msg = "AndroidTTS TextToSpeech do Speak ->" + result;

            }else{
                msg = "AndroidTTs textToSpeech is null";
            }

            LogUtil2.log(activity, msg);

        }else{


            // Replaces any earlier callback, so only the latest caller's callback is kept.
            speakCallback = callback;

            if(synthesizer!=null) {

                synthesizer.setVolume(1 , 1);

                // The speak return code is only logged. If synthesizer was never built, nothing is
                // spoken or logged.
                LogUtil2.log(activity, "startSpeaking" + " code:" + SpeechManager.synthesizer.speak(text));

            }

        }
    }

    protected static void handleMessage(Message msg) {
        int what = msg.what;

    }


    /**
     * 合成的参数
     */
    protected static Map<String, String> buildParams() {
        // Values are passed as strings. Speaker 0, volume 100, speed 5 and pitch 7 are the same
        // for every session.
        Map<String, String> params = new HashMap<String, String>();
        params.put(SpeechSynthesizer.PARAM_SPEAKER, "0"); //合成的语音发音人
        params.put(SpeechSynthesizer.PARAM_VOLUME, "100"); // 设置合成的音量
        params.put(SpeechSynthesizer.PARAM_SPEED, "5"); // 设置合成的语速
        params.put(SpeechSynthesizer.PARAM_PITCH, "7"); // 设置合成的语调

        params.put(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
        return params;
    }


    /**
     * Releases every engine that was created.
     */
    public static void release(){
        // Each engine is stopped before it is shut down or released, so ongoing speech ends first.
        if(androidTts!=null) {
            androidTts.stop();
            androidTts.shutdown();
        }
        if(synthesizer!=null) {
            synthesizer.stop();
            synthesizer.release(); // 退出时释放连接

        }
    }

    /**
     * Declared last, but static initializers run before any static method is called, so listener
     * is already set when initialize passes it into SynthParams.
     */
    private static SpeechSynthesizerListener listener = new TtsSpeechListener();//自定义回调监听

}
