/*
 * Plays PCM data from a file into a PcmRecordListener as if it were being recorded live, on its
 * own thread. setCallback stores the listener and starts the thread. run opens the file, reports
 * the start, then repeatedly reads one buffer, forwards it and sleeps readInterval milliseconds
 * until end of file or stopRecording sets exit. Afterwards it closes the file and reports the
 * release. Failures surface as SpeechError 20006.
 */
package com.iflytek.aipsdk.record;

import com.iflytek.aipsdk.util.SpeechError;
import com.iflytek.util.Logs;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FilePcmRecorder extends PcmRecorder{
	private RandomAccessFile file;
	private String filePath;
	
	/**
	 * Returns the number of bytes read, -1 at end of file, or 0 when the file or listener is
	 * absent. Only a positive count is forwarded to the listener.
	 */
	private int readRecordData() throws SpeechError
	{
		// 读数据
		int ret = 0;

		if (file != null && recordListener != null) {
			
			try {
				ret = file.read(dataBuffer, 0, dataBuffer.length);
			} catch (IOException e) {
				Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "]" + "[FilePcmRecorder][readRecordData] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]  onError:" + 20006 + "");
				throw new SpeechError(20006);
			}

			if (ret < 0) {
				return -1; // exit
			} else if (ret > 0 && this.recordListener != null) {
				Logs.d("AIPSDK", "[" + Thread.currentThread().getName() + "]" + "[FilePcmRecorder][readRecordData] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] onRecordBuffer");
				this.recordListener.onRecordBuffer(dataBuffer, 0, ret);
			}
		}
		return ret;
	}
	
	/**
	 * Both run and finalize call this. Nulling the file and listener makes onRecordReleased fire
	 * at most once.
	 */
	private void releaseFile() {

		if (file != null) {
			Logs.d("AIPSDK", "[" + Thread.currentThread().getName() + "]" + "[FilePcmRecorder][release] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] release record begin");
			try {
				file.close(); // 释放系统资源
			} catch (IOException e) {
				Logs.e(e);
			}
			
			file = null;

			if (this.recordListener != null) {
				this.recordListener.onRecordReleased();
				this.recordListener = null;
			}
			
			Logs.d("AIPSDK", "[" + Thread.currentThread().getName() + "]" + "[FilePcmRecorder][release] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] release record over");
		}

		if (dataBuffer != null) {
			dataBuffer = null;
		}
	}
	
	@Override
	protected void initRecord() throws SpeechError
	{
		// The buffer holds readInterval milliseconds of audio. For example, 16000 Hz, 1 channel,
		// 16 bits and 40 ms give 32000 bytes per second times 40/1000, which is 1280 bytes.
		int nBufSize  = sampleRate * channelCount * bitsPerSample / 8 * readInterval / 1000;
		dataBuffer = new byte[nBufSize];
		
		Logs.d("AIPSDK", "[" + Thread.currentThread().getName() + "]" + "[FilePcmRecorder][initRecord] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] FILEPCMRECORDER INIT");
		try {
			// The file is opened read-only. A missing file becomes SpeechError 20006.
			file = new RandomAccessFile(filePath, "r");
		} catch (FileNotFoundException e) {
			Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "]" + "[FilePcmRecorder][initRecord] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] OPEN PCM FILE FAILED");
			Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "]" + "[FilePcmRecorder][initRecord] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]  onError:" + 20006 + "");
			throw new SpeechError(20006);
		}
	}
	
	@Override
	public void setCallback(PcmRecordListener cb) 
	{
		this.recordListener = cb;

		// The listener must be stored before start, because run reads it. Thread.start throws if
		// this is called a second time.
		setPriority(Thread.MAX_PRIORITY);
		this.start();
	}
	
	@Override
	public void stopRecording(boolean cancel)
	{
		// The cancel flag is ignored. The loop notices exit only after its current read and sleep.
		exit = true;
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		releaseFile();
		
		super.finalize();
	}

	@Override
	public void run() {
		try {
			Logs.d("AIPSDK", "[" + Thread.currentThread().getName() + "]" + "[FilePcmRecorder][run] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] initRecord");
			initRecord();
			if (recordListener != null) {
				recordListener.onRecordStarted(true);
			}
			
			Logs.d("AIPSDK", "[" + Thread.currentThread().getName() + "]" + "[FilePcmRecorder][run] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] exit = " + exit);
			while (!exit) {
				Logs.d("AIPSDK", "[" + Thread.currentThread().getName() + "]" + "[FilePcmRecorder][run] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] readRecordData");
				int ret = readRecordData();

				// End of file stops the loop, which then falls through to releaseFile.
				if (ret < 0) {
					exit = true;
					break;
				}

				// Sleeping between reads paces delivery at roughly the rate of live recording.
				sleep(readInterval);
			}
		} catch (Exception e) {
			Logs.e(e);
			if (recordListener != null) {
				Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "]" + "[FilePcmRecorder][readRecordData] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]  onError:" + 20006 + "");
			}
			// This also catches InterruptedException from sleep, so an interrupt is reported as
			// error 20006.
			recordListener.onError(new SpeechError(20006));
		}

		// Runs after normal exit and after an error, so the file is closed either way.
		releaseFile();
	}

	protected FilePcmRecorder() {
		
		super(0, 0, 0, 0);
	}
}
