// Stand-in for the speech SDK's microphone recorder (com.iflytek.aipsdk.record.PcmRecorder): a
// thread that reads 16-bit mono PCM from the microphone (through AudioRecordManager) in chunks of
// readInterval milliseconds and hands each chunk to the listener until stopRecording.
package com.iflytek.aipsdk.record;

import android.media.AudioFormat;
import android.media.AudioRecord;

import com.iflytek.aipsdk.util.SpeechError;

public class PcmRecorder extends Thread {

    protected PcmRecordListener recordListener;
    protected byte[] dataBuffer;
    protected volatile boolean exit;
    protected int sampleRate;
    protected int channelCount = 1;
    protected int bitsPerSample;
    protected int readInterval;
    private final int audioSource;
    private AudioRecord audioRecord;

    public PcmRecorder(int sampleRate, int bitsPerSample, int audioSource, int readInterval) {
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
        this.audioSource = audioSource;
        this.readInterval = readInterval;
    }

    /** Bytes of audio a second. */
    public int getRate() {
        return sampleRate * channelCount * bitsPerSample / 8;
    }

    /** Sets the listener and starts recording. */
    public void setCallback(PcmRecordListener listener) {
        this.recordListener = listener;
        setPriority(Thread.MAX_PRIORITY);
        start();
    }

    public void stopRecording(boolean cancel) {
        exit = true;
    }

    protected void initRecord() throws SpeechError {
        int size = getRate() * readInterval / 1000;
        if (size <= 0) {
            throw new SpeechError(20006, "bad recorder parameters");
        }
        dataBuffer = new byte[size];
        int min = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = AudioRecordManager.getInstance().createAudioRecord(audioSource, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(min, size * 4));
        if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            throw new SpeechError(20006, "microphone not available");
        }
        audioRecord.startRecording();
    }

    @Override
    public void run() {
        try {
            initRecord();
            if (recordListener != null) {
                recordListener.onRecordStarted(true);
            }
            while (!exit) {
                int n = audioRecord.read(dataBuffer, 0, dataBuffer.length);
                if (n < 0) {
                    throw new SpeechError(20006, "microphone read failed");
                }
                if (n > 0 && recordListener != null) {
                    recordListener.onRecordBuffer(dataBuffer, 0, n);
                }
            }
        } catch (SpeechError e) {
            if (recordListener != null) {
                recordListener.onError(e);
            }
        } finally {
            if (audioRecord != null) {
                audioRecord.stop();
                AudioRecordManager.getInstance().release();
                audioRecord = null;
            }
            if (recordListener != null) {
                recordListener.onRecordReleased();
            }
        }
    }
}
