/*
 * Holds the settings passed to the Baidu TTS engine at initialization: app id, app key, secret
 * key, TTS mode, extra string parameters and the synthesis listener. Values are set once in the
 * constructor and only read afterward, through getters.
 */
package com.brilavo.smartphonepos.speech.engine;

import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import java.util.Map;

public class SynthParams {

    private String appId;
    private String appKey;
    private String secretKey;
    private TtsMode ttsMode;
    private Map<String, String> params;
    private SpeechSynthesizerListener listener;

    /**
     * Being private, the no-argument constructor means outside code cannot create an instance
     * without supplying every value.
     */
    private SynthParams() {
    }

    public SynthParams(String appId, String appKey, String secretKey, TtsMode ttsMode, Map<String, String> params,
                       SpeechSynthesizerListener listener) {
        this.appId = appId;
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.ttsMode = ttsMode;
        // Stores the caller's map reference as is, so later changes to that map are seen through
        // getParams.
        this.params = params;
        this.listener = listener;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public SpeechSynthesizerListener getListener() {
        return listener;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public TtsMode getTtsMode() {
        return ttsMode;
    }

}
