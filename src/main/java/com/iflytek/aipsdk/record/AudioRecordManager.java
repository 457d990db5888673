/*
 * Process-wide gate that allows only one AudioRecord to exist at a time. While one is held,
 * createAudioRecord returns null, so release must come first. Both methods lock on the shared
 * instance.
 */
package com.iflytek.aipsdk.record;

import android.media.AudioRecord;

import com.iflytek.util.Logs;

public class AudioRecordManager {
	private AudioRecord audioRecord;
	private long createTime = 0;
	
	/**
	 * Package-private so that the holder class creates the single shared instance.
	 */
	AudioRecordManager(){}
	
	public static final AudioRecordManager getInstance(){
		return AudioRecordManagerHolder.instance;
	}
	
	public AudioRecord createAudioRecord(int audioSource, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes){
		synchronized (this) {
			long msgTime = System.currentTimeMillis() - createTime;
			// only one recorder may be open at a time
			if (audioRecord != null) {
				Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "]" + "[AudioRecordManager][newAudioRecord] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] ### 麦克风已开启");
				return null;
			}
			audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
			createTime = System.currentTimeMillis();
			return audioRecord;
		}
	}
	
	public void release(){
		synchronized (this) {
			if (audioRecord != null) {
				audioRecord.release();
				// Clearing the field is what lets the next createAudioRecord succeed.
				audioRecord = null;
			}
		}
	}
}
