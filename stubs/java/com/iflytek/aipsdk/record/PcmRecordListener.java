// Stand-in for the speech SDK's recorder listener (com.iflytek.aipsdk.record.PcmRecordListener).
package com.iflytek.aipsdk.record;

import com.iflytek.aipsdk.util.SpeechError;

public interface PcmRecordListener {
    void onRecordStarted(boolean success);

    void onRecordBuffer(byte[] data, int offset, int length);

    void onError(SpeechError error);

    void onRecordReleased();
}
