/*
 * Listener for Baidu speech synthesis that ignores synthesis and progress events. It reports only
 * the end of playback or an error to SpeechManager.speakCallback, as status 0 with empty text or
 * status 1 with "err".
 */
package com.brilavo.smartphonepos.util;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;

class TtsSpeechListener implements SpeechSynthesizerListener {
    @Override
    public void onSynthesizeStart(String utteranceId) {

    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress) {

    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {

    }

    @Override
    public void onSpeechStart(String utteranceId) {

    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {

    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        LogUtil2.log(null, "onSpeechFinish:" + utteranceId);
        // With no callback set, finish and error are only logged.
        if(SpeechManager.speakCallback != null){
            SpeechManager.speakCallback.onStatusMessage(0, "");
        }
    }

    @Override
    public void onError(String utteranceId, SpeechError error) {
        // A null error logs "no_msg" in place of a description.
        LogUtil2.log(null, "onError:" + utteranceId + "_" + (error != null?error.description:"no_msg"));
        if(SpeechManager.speakCallback != null){
            SpeechManager.speakCallback.onStatusMessage(1, "err");
        }
    }

}
