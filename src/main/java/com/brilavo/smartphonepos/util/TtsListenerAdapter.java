/*
 * Adapts the iFlytek synthesizer listener so that only completion is reported; every other
 * callback is empty. On completion, any error code is logged, and the static
 * SpeechHelper.callback, when set, gets status 0 with "ok" on success or the error code with
 * "err:" plus its description on failure.
 */
package com.brilavo.smartphonepos.util;

import android.os.Bundle;

import com.iflytek.aipsdk.tts.SynthesizerListener;
import com.brilavo.smartphonepos.callback2.MessageListener;
import com.iflytek.aipsdk.util.SpeechError;

class TtsListenerAdapter implements SynthesizerListener {
    TtsListenerAdapter() {
    }

    @Override
    public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
    }

    @Override
    public void onCompleted(SpeechError speechError) {
        // A null speechError means synthesis finished without error; only failures are logged.
        if (speechError != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("");
            sb.append(speechError.getErrorCode());
            LogUtil2.log("iFlyResultErrorCode", sb.toString(), 1);
        }
        // With no callback registered, the result is only logged.
        if (SpeechHelper.callback != null) {
            if (speechError == null) {
                // Returns early so a successful completion never reaches the error branch below.
                SpeechHelper.callback.onStatusMessage(0, "ok");
                return;
            }
            MessageListener speakCallback = SpeechHelper.callback;
            int errorCode = speechError.getErrorCode();
            StringBuilder sb2 = new StringBuilder();
            sb2.append("err:");
            sb2.append(speechError.getErrorDescription());
            // For example, error code 10 with description "timeout" arrives as status 10 with the
            // message "err:timeout".
            speakCallback.onStatusMessage(errorCode, sb2.toString());
        }
    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
    }

    @Override
    public void onPreError(int code) {
    }

    @Override
    public void onSpeakBegin() {
    }

    @Override
    public void onSpeakPaused() {
    }

    @Override
    public void onSpeakProgress(int percent, int beginPos, int endPos) {
    }

    @Override
    public void onSpeakResumed() {
    }

    @Override
    public void onBufferCompleted(String info, int code) {
    }
}
