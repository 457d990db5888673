/*
 * Runs one speech-recognition session on a handler thread, feeding PCM audio into the mt_scylla
 * engine and passing its results to a RecognizerListener. PCM chunks arrive through the
 * PcmRecordListener callbacks and are queued as messages; processMessage dispatches each message
 * code to its handler. Start (0) builds the recorder, then either queues a session begin (1) or,
 * with VAD on, starts a VadRunnable thread. Audio (2, 23, 24) is written with a status flag,
 * engine output comes back as result messages (4), and stop (3) sends the closing write and drains
 * what is left. The session id, the stop and cancel flags and the output file index are fields
 * shared across these handlers. endSession closes the engine session, turns the saved PCM into WAV
 * and reports end of speech.
 */
package com.iflytek.aipsdk.asr;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iflytek.aipsdk.record.FilePcmRecorder;
import com.iflytek.aipsdk.record.PcmRecordListener;
import com.iflytek.aipsdk.record.PcmRecorder;
import com.iflytek.aipsdk.common.ResultType;
import com.iflytek.aipsdk.common.SessionStatus;
import com.iflytek.aipsdk.common.SpeechUtility;
import com.iflytek.aipsdk.param.HashParam;
import com.iflytek.aipsdk.util.FileUtil;
import com.iflytek.aipsdk.util.NetworkUtil;
import com.iflytek.aipsdk.util.SpeechError;
import com.iflytek.mt_scylla.mt_scylla;
import com.iflytek.util.Logs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class MscRecognizer extends com.iflytek.aipsdk.common.SessionHandler implements
		PcmRecordListener {
	/**
	 * Size cap for one saved PCM file: 1024*1024*100 = 104857600 bytes. Once a file is larger than
	 * this, writeToFile and vadToFile move on to the next fileIndex.
	 */
	private static int maxFileSize = 1024 * 1024 * 100;
	/**
	 * In VAD mode uploadData puts each chunk here instead of writing it to the engine. The same
	 * recognizer instance is handed to each VadRunnable.
	 */
	AudioBuffer audioBuffer= new AudioBuffer();		
	/**
	 * Handle returned by SCYMTAudioCreate in initVadAudio. onRecordStopped destroys it and sets it
	 * back to empty. volatile, so a write on one thread is visible to the others.
	 */
	volatile String audioHandle = "";
	/**
	 * Turned on in uploadData. When true, chunks are appended to data.pcm, ah.pcm and end.pcm
	 * under saveDir.
	 */
	boolean savePcm = false;
	/**
	 * Set in startListening when the parameter text contains vad_path. It routes chunks to
	 * audioBuffer and makes several paths wait for stopPending before reporting end of speech.
	 */
	boolean vadEnabled = false;
	/**
	 * Set by stop, cancel and most error paths. In VAD mode, endSession calls onEndOfSpeech only
	 * when this is true, and procMsgResult passes a final-status result as the last one only when
	 * this is true.
	 */
	boolean stopPending = false;
	/**
	 * Becomes true once a result flagged as last reaches the listener. releaseRecord checks it so
	 * that it does not send a second empty last result.
	 */
	boolean lastResultSent = false;
	/**
	 * Copied from the first session id begun after a VAD start. vadToFile and createPcmFile name
	 * their files by it, so later engine sessions of the same VAD run share one file series.
	 */
	String vadSessionId = "";
	/**
	 * True from procMsgStart until the next successful session begin takes over vadSessionId.
	 * stopListening clears it.
	 */
	boolean vadSessionPending = false;
	/**
	 * Directory for the three debug PCM files. It is null when the savePcm parameter is blank.
	 */
	String saveDir = "";

    /**
     * Each chunk of a VAD-mode upload is appended here.
     */
    File  dataFile = null;
    /**
     * writeAudio and writeAudioGrs append each chunk here before the engine write; endFile
     * receives the same chunk after the write.
     */
    File ahFile = null;
    File endFile = null;
    
    /**
     * Read only in writeAudio. When true, files are named by the current session id through
     * writeToFile; otherwise they are named by vadSessionId through vadToFile.
     */
    Boolean multiPcm = false;
    
    /**
     * Set by cancel and cleared by procMsgStart. onRecordStopped checks it to return after the
     * closing write and to leave its result-draining loop.
     */
    boolean canceled = false;
    
    /**
     * procMsgStart replaces this with a fresh Thread on every VAD start, because a Thread object
     * can be started only once.
     */
    Thread vadThread = new Thread(new VadRunnable(this), "tVad");
    
    /**
     * Last file path chosen by createPcmFile.
     */
    File saveFile = null;

	/**
	 * Raw "param" string from the parameters, merged into hashParams by startListening.
	 */
	private String param;
	/**
	 * Directory for the per-session PCM copies. procMsgSessionBegin sets it only when the "output"
	 * parameter is non-blank; while it is null, nothing is written.
	 */
	private String outputDir;
	private String outputPath;
	/**
	 * Parameter text with a comma appended. It is searched as plain text for vad_path,
	 * multiPcm=true and savePcm, and split in initVadAudio.
	 */
	private String paramsText = null;
	/**
	 * Cleared at the end of onEnd, so callbacks that arrive after a session ends are skipped by
	 * the null checks before each call.
	 */
	protected volatile RecognizerListener listener = null; // 识别回调接口
	protected boolean audioStarted = false; // 录音开始标记
	/**
	 * Decides the audio status of the first direct upload. Nothing in this class sets it back to
	 * false.
	 */
	protected boolean startNotified = false; // 识别开始标记
	protected boolean resultReceived = false; // 结果接收标记
	protected boolean cancelOnStop = false; // 是否取消标记
	/**
	 * Read from audio_source in onParseParam. With -2 no recorder is built. Only values above -1
	 * lead procMsgStart to create the VAD handle and call onBeginOfSpeech.
	 */
	protected int audioSource = 1;//-2 音频源来源录音文件

	protected boolean autoStop = true;
	
	protected PcmRecorder recorder = null; // 录音机
	
	/**
	 * Number of leading recorded bytes to drop, computed in onParseParam and counted down in
	 * onRecordBuffer.
	 */
	private int filterBytes = 0;
	/**
	 * Counts failed session begins. It is reset only after the third failure, not after a success.
	 */
	private int beginRetryCount = 0; // 重试次数

	/**
	 * When true, notifyVolume also sends the raw chunk to the listener as event 21003.
	 */
	private boolean notifyRecordData = false;

	/**
	 * Shared engine from SpeechUtility. Every engine call path first checks it for null.
	 */
	mt_scylla engine =  null;
	/**
	 * An empty value means no engine session is open. endSession and onEnd set it back to empty.
	 */
	private String sessionId = "";
    /**
     * Bytes written to the engine in this session, used only in perf logs as bytes divided by the
     * recorder rate. endSession resets it.
     */
    private long bytesSent = 0; 
    private long startTime = 0;  
    /**
     * Frame length handed to PcmRecorder. procMsgStart limits it to 40, 80, 100 or 160.
     */
    private int frameMs = 40;
    
    /**
     * Flat key/value view of the "param" string. Read for savePcm, output, time_out, sample_rate
     * and mi.
     */
    HashParam hashParams = new HashParam();
    
    /**
     * Suffix of the saved PCM file names, shared by writeToFile, vadToFile, createPcmFile and
     * endSession. It is bumped when a file passes maxFileSize.
     */
    private long fileIndex = 0;
    /**
     * Session id that writeToFile last wrote under. A mismatch restarts fileIndex at 0.
     */
    private String lastSessionId = "";
    
	
	/**
	 * Takes the engine before setParams runs, so the engine is already in place when the
	 * parameters are applied.
	 */
	public MscRecognizer(Context context, HashParam params, HandlerThread thread) {
		super(context, thread);
		cancelOnStop = false;
		
		
		engine = SpeechUtility.get_mt_scylla();
		
        setParams(params);
	}

	/**
	 * Opens the file in append mode for each call and closes it in finally. I/O errors are printed
	 * rather than thrown. Being static synchronized, appends from every instance are serialised on
	 * the class.
	 */
	public static synchronized void appendBytes(File f, byte[] bytes) {
		// 在文件末尾写数据
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(f, true);
			os.write(bytes);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Sends a string result to the listener. It refreshes lastResultTime, sends event 20001
	 * carrying the session id, then calls onResult. Unlike notifyResultBytes, it never ends the
	 * session itself.
	 */
	private void stopIfRecording(boolean lastResult, String result)
			throws SpeechError, UnsupportedEncodingException {
		if (lastResult) {
			lastResultSent = true;
		}
		
		// Refreshed for every result, including the empty last result sent by cancel and
		// releaseRecord.
		lastResultTime = SystemClock.elapsedRealtime();
		
        if (null != listener) {
        	
        	  Bundle bundle = new Bundle();
              bundle.putString("session_id", getSessionId());
              listener.onEvent(20001, 0, 0,bundle);        
              
			RecognizerResult rr = new RecognizerResult(result);
			Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][notifyResultEx] " + "[Line "
					+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] " + "onResult--reresult："+ rr 
					+";;;isLast : "+lastResult);
			listener.onResult(rr, lastResult);
        }
	}

	
	/**
	 * Byte-array form of result delivery. The data is decoded as UTF-8, and null or empty data
	 * becomes "". After a last result it calls exit(null), which ends the session through the
	 * superclass.
	 */
	private void notifyResultBytes(boolean lastResult, byte[] data)
			throws UnsupportedEncodingException {
		
		lastResultTime = SystemClock.elapsedRealtime();
		String result = "";
		// A null or zero-length array still produces a callback, with an empty result string.
		if (null != data && data.length > 0) {
			result = new String (data, "utf-8");
		}
		if (null != listener) {
			
		       Bundle bundle = new Bundle();
	            bundle.putString("session_id", getSessionId());
	            listener.onEvent(20001, 0, 0,bundle);
	            
			RecognizerResult rr = new RecognizerResult(result);		
	   		Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][notifyResult] " + "[Line "
					+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] "
					+ "onResult--reresult："+rr+"isLast"+ lastResult);
			listener.onResult(rr, lastResult);  
		}
		Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][notifyResult] " + "[Line "
				+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] "
				+ "msc result time:" + System.currentTimeMillis());
		// Only the byte path ends the session here. The string path relies on the engine status
		// handling in the write and stop methods.
		if (lastResult) {
			exit((SpeechError) null);
		}
	}

	/**
	 * Returns a loudness level in decibels. It sums the squares of the samples from PcmConverter,
	 * divides by validLen (the byte count the caller passes) and takes 10*log10. Example: two
	 * samples of 100 in 4 bytes give 20000/4 = 5000, and 10*log10(5000) ≈ 36.99, so 36 is
	 * returned.
	 */
	private int computeVolume(byte[] data, int validLen) {
		short[] bsShort = com.iflytek.aipsdk.common.PcmConverter.getInstance().toShorts(data);

		long sum = 0;
		for (int i = 0; i < bsShort.length; i++) {
			sum += bsShort[i] * bsShort[i];
		}

		// For all-zero audio, log10(0) is negative infinity. If validLen were 0 the result would
		// be NaN, which the final check turns into 0.
		double db = 10 * Math.log10((double) sum / validLen);
		
		// Silence therefore reports 1, not 0. Any negative level is clamped to 0 on return.
		if(Double.isInfinite(db)) {
			db = 1;
		}

		return (int) (db > 0 ? db : 0);
	}
	
	
	/**
	 * Handles message 3, queued by stopListening. The recorder is released first. In VAD mode the
	 * closing write is handed to writeAudioGrs and the VAD handle is destroyed. Otherwise it sends
	 * the closing write itself, drains the remaining results, then ends the session and calls
	 * finish.
	 */
	private synchronized void onRecordStopped() throws SpeechError, UnsupportedEncodingException {
		Logs.i("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Record_Stoped] " + "[Line "
				+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] ");
		releaseRecord();
		// With VAD on, this method does not reach the endSession and finish calls at the bottom.
		// Closing is left to writeAudioGrs, or the VAD path just reports end of speech.
		if (vadEnabled) {
			if (!TextUtils.isEmpty(sessionId)) {
				// Queues a writeAudioGrs call with audio status 4 and a one-byte array.
				// writeAudioGrs ignores null or empty data, so an empty array would never reach
				// the engine.
				Message msg = obtainMessage(23,
						4, 0, new byte[1]);
				sendMsg(msg);
			} else {
				/*
				 * 通知endOfSpeech
				 */
				if (null != listener) {
					listener.onEndOfSpeech();
				}
			}
			// Destroying the handle also sets stopPending, so the endSession that follows reports
			// end of speech in VAD mode.
			if (audioHandle != "" && audioHandle != null) {
				engine.SCYMTAudioDestory(audioHandle);
				stopPending = true;
				Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Record_Stoped] "
						+ "[Line " + Thread.currentThread().getStackTrace()[2].getLineNumber()
						+ "] " + "SCYMTAudioDestory toStop:" + stopPending);
				audioHandle = ""; 
			}
		}else{

		// Out-arrays filled by the engine call: the error point, the recognition status and,
		// further down, the error code.
		int[] errorPoint = new int[1];
		int[] synthStatus = new int[1];
		
		byte[] audiodata = new byte[0];
		Logs.v("AIPSDK", 
				"[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Record_Stoped] " + "[Line "
						+ Thread.currentThread().getStackTrace()[2].getLineNumber()
						+ "] DEBUG: mtts: " + engine + ", iat_sid:" + sessionId);
		if (engine != null && !TextUtils.isEmpty(sessionId)) { 
			
			int[] error = new int[1];
			String cur_result = null;	
			
			if (outputPath != null && outputDir != null) {
				writeToFile(audiodata, outputDir);
			}			
			// Zero-length write with audio status 4, the value this class uses for the closing
			// write; uploadData uses 1 for the first chunk and 2 after it.
			cur_result = engine.SCYMTAudioWriteEx(sessionId, audiodata, 0,
					4, errorPoint, synthStatus, error, null);
			
			// cancel sets this flag and ends the session itself. Returning here skips result
			// delivery and the endSession and finish calls below.
			if (canceled) {
				Logs.d("AIPSDK", 
						"[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Record_Stoped] "
								+ "[Line "
								+ Thread.currentThread().getStackTrace()[2]
										.getLineNumber()
								+ "] has cnacel");
				return;
			}
			Logs.v("AIPSDK", 
					"[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Record_Stoped] "
							+ "[Line "
							+ Thread.currentThread().getStackTrace()[2]
									.getLineNumber() + "]  cur_result:"
							+ cur_result);
			
			// On a write error the session is reset and closed, and SpeechError is thrown only
			// when a listener is set. Without one the error is logged and the method goes on to
			// the drain loop.
			if (error[0] != 0) {
				Logs.e("AIPSDK", 
						"[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Record_Stoped] "
								+ "[Line "
								+ Thread.currentThread().getStackTrace()[2]
										.getLineNumber()
								+ "] " + "SCYMTGetResultEx,SCYMTAudioWriteEx error, ret is " + error[0]);
				resetSession();
				if (null != listener) {
					endSession(sessionId);
					throw new SpeechError(error[0]);
				} else {
					Logs.e("AIPSDK", 
							"[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Record_Stoped] "
									+ "[Line "
									+ Thread.currentThread().getStackTrace()[2]
											.getLineNumber()
									+ "] "
									+ "-proc_Msg_Record_Stoped--SCYMTAudioWriteEx--");
				}
			} else {
				// A non-final status is queued as result message 4 with the status in arg1.
				// Priority is max only when no result message is already waiting. procMsgResult
				// handles only statuses 0 and 5, so other values queued here reach no callback.
				if (5 != synthStatus[0]){
					Message msg = obtainMessage(4, synthStatus[0], 0, cur_result);
					Logs.v("AIPSDK", 
							"[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Record_Stoped] "
									+ "[Line "
									+ Thread.currentThread().getStackTrace()[2]
											.getLineNumber()
									+ "] " + "proc_Msg_Record_Stoped,cur_result is " + cur_result);
					sendMsg(msg,
							hasMessages(4) ? com.iflytek.aipsdk.common.MessagePriority.normal
									: com.iflytek.aipsdk.common.MessagePriority.max, false, 0);
				}
			}
			Logs.v("AIPSDK", 
					"[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Record_Stoped] "
							+ "[Line "
							+ Thread.currentThread().getStackTrace()[2]
									.getLineNumber()
							+ "] "
							+ "DEBUG: recogStatus[0]: " + 
							synthStatus[0]);
			// Starts at 0 so that the drain loop below runs at least once when the write did not
			// end with status 5.
			int[] mscerror = {0};
			StringBuffer sb_synthResult = new StringBuffer();
			
			Logs.v("AIPSDK", 
					"[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Record_Stoped] "
							+ "[Line "
							+ Thread.currentThread().getStackTrace()[2]
									.getLineNumber() + "] "
							+ "SCYMTAudioWriteEx: cur_result: " + cur_result);
			// The closing write itself can return the final status 5. Then the result is queued
			// once more with status 5 and a true flag, and the loop below is skipped.
			if (5 == synthStatus[0] && mscerror[0] == 0) {
				
				Logs.v("AIPSDK", 
						"[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Record_Stoped] "
								+ "[Line "
								+ Thread.currentThread().getStackTrace()[2]
										.getLineNumber()
								+ "] "
								+ "SCYMTAudioWriteEx: cur_result: " + cur_result);
				sb_synthResult.append(cur_result);
				
				Message msg = obtainMessage(4, 5, 0, cur_result);
				Logs.v("AIPSDK", 
						"[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Record_Stoped] "
								+ "[Line "
								+ Thread.currentThread().getStackTrace()[2]
										.getLineNumber()
								+ "] "
								+ "proc_Msg_Record_Stoped, the last msg is " + cur_result);
				sendMsg(msg,
						hasMessages(4) ? com.iflytek.aipsdk.common.MessagePriority.normal
								: com.iflytek.aipsdk.common.MessagePriority.max, true, 0);
			}
			// Polls the engine for results until the status reaches 5, an error is reported or
			// cancel sets the flag from another thread.
			while (synthStatus[0] != 5 && mscerror[0] == 0
						&& !canceled) {
				// time_out, default 5, is read from hashParams here, whereas writeAudioGrs reads
				// it from getParams.
				int timeout = hashParams.getInt("time_out", 5);
		    	cur_result = engine.SCYMTGetResultEx(sessionId, synthStatus, timeout, mscerror, null);
		        
				Logs.v("AIPSDK", 
						"[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Record_Stoped] "
								+ "[Line "
								+ Thread.currentThread().getStackTrace()[2]
										.getLineNumber()
								+ "] "
								+ "SCYMTGetResultEx cur_result: " + cur_result);
				// Any result that parses as JSON is queued with its current status. Text that is
				// not JSON is logged and dropped, so the loop just polls again.
				if (mscerror[0] == 0) {
					try {
						JSONObject json = new JSONObject(cur_result);
						String recData = null;
						if (json.has("result")) {
							recData = json.getString("result");
						} else if (json.has("rec_result")) {
							recData = json.getString("rec_result");
						}					
						// Only results with a non-empty result or rec_result field are added to
						// the combined text, and that text is used only in the log below.
						if (recData != null && recData.length() > 0) {
							
							sb_synthResult.append(cur_result);
						}
						// The last pass carries status 5, which procMsgResult turns into the final
						// result unless VAD mode is waiting for a stop.
						Message msg = obtainMessage(4, synthStatus[0], 0,
								cur_result);
							Logs.v("AIPSDK", 
									"[" + Thread.currentThread().getName()
											+ "][MscRecognizer][proc_Msg_Record_Stoped] "
											+ "[Line "
											+ Thread.currentThread().getStackTrace()[2]
													.getLineNumber()
											+ "] "
											+ "proc_Msg_Record_Stoped, the last msg is "
											+ cur_result);
							sendMsg(msg,
							hasMessages(4) ? com.iflytek.aipsdk.common.MessagePriority.normal
									: com.iflytek.aipsdk.common.MessagePriority.max, false, 0);
					} catch (JSONException e) {
						Logs.e("AIPSDK", 
								"[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Record_Stoped] "
										+ "[Line "
										+ Thread.currentThread().getStackTrace()[2]
												.getLineNumber()
										+ "] "
										+ "e="
										+ e);
					}
				}
			}
			// Same rule as the write error: reset, close and throw only when a listener is set.
			if (mscerror[0] != 0) {
				Logs.e("AIPSDK", 
						"[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Record_Stoped] "
								+ "[Line "
								+ Thread.currentThread().getStackTrace()[2]
										.getLineNumber()
								+ "] " + "SCYMTGetResultEx,SCYMTGetResultEx error, ret is " + mscerror[0]);
				resetSession();
				if (null != listener) {
					endSession(sessionId);
					throw new SpeechError(mscerror[0]);
				} else {
					Logs.e("AIPSDK", 
							"[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Record_Stoped] "
									+ "[Line "
									+ Thread.currentThread().getStackTrace()[2]
											.getLineNumber()
									+ "] "
									+ "-proc_Msg_Record_Stoped--SCYMTGetResultEx--");
				}
			}
			
			// The combined text is used only in the log line that follows.
			String result = new String(sb_synthResult.toString().getBytes(),
					"UTF-8");
			Logs.v("AIPSDK", 
					"[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Record_Stoped] "
							+ "[Line "
							+ Thread.currentThread().getStackTrace()[2]
									.getLineNumber()
							+ "] "
							+ "proc_Msg_Record_Stoped, the last msg is "
							+ result);
		} else {
			Logs.v("AIPSDK", 
					"[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Record_Stoped] "
							+ "[Line "
							+ Thread.currentThread().getStackTrace()[2]
									.getLineNumber()
							+ "] SCYMTAudioWrite error, mtts or iat_sid error");
		}
		// Reached whether or not a session was open. endSession returns at once when there is
		// none, and finish is still called.
		endSession(sessionId);
		finish();
	}
	}
	
	/**
	 * Handles message 24. It writes a chunk prepared by the sender, using arg1 as the audio
	 * status. Unlike uploadData it does not compute the volume or pick the first-chunk status.
	 */
	protected void writeAudio(Message msg, int what) throws SpeechError {
		int[] errorPoint = new int[1];
		int[] error = new int[1];
		int[] synthStatus = new int[1];
		
		byte[] data = (byte[]) msg.obj;
		if (null != data && 0 != data.length) {
			String cur_result = null;			
			if (engine != null && !TextUtils.isEmpty(sessionId)) {
				// ah.pcm receives the chunk before the engine write and end.pcm after it, so the
				// two files hold the same data.
				if (savePcm) {
					appendBytes(ahFile, data);
				}
				// With multiPcm on, the copy is named by the current session id; otherwise it goes
				// under vadSessionId.
				if (outputPath != null && outputDir != null) {
					if (multiPcm) {
						writeToFile(data, outputDir);
					} else {
						vadToFile(data, outputDir);
					}
				}
				
				// Returns the result text and fills synthStatus and error through the one-element
				// arrays.
				cur_result = engine.SCYMTAudioWriteEx(sessionId, data,
						data.length, what, errorPoint,synthStatus ,error, null);
				
				Logs.v("AIPSDK", 
						"[" + Thread.currentThread().getName() + "][MscRecognizer][auw] "
								+ "[Line "
								+ Thread.currentThread().getStackTrace()[2]
										.getLineNumber() + "] " + " asrResult:"
								+ cur_result + ";recogStatus : " + synthStatus[0]);
				/*
				 * pcm结尾处
				 */
				if (savePcm) {
					appendBytes(endFile, data);
				}
				bytesSent += (long) data.length;
				if (recorder != null)
					Logs.perf(startTime, 
							"[" + Thread.currentThread().getName() + "][MscRecognizer][uploadData] " + "[Line "+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] " + "SEND DATA: "
									+ bytesSent + ", ts:" + (float) bytesSent
									/ recorder.getRate());
				// Status 5 closes the session with stopPending set, so endSession reports end of
				// speech even in VAD mode. release then marks the session exited.
				if (synthStatus[0] == 5) {
					if (sessionId != null || !sessionId.equals("")) {
						stopPending = true;
						endSession(sessionId);
					}
					release();
				}
				// An intermediate result with text is queued as message 4 with status 0, always at
				// normal priority on this path.
				if (error[0] == 0 && synthStatus[0] == 0 ) {
					if (!TextUtils.isEmpty(cur_result)) {
						Logs.d("AIPSDK", 
								"[" + Thread.currentThread().getName() + "][MscRecognizer][auw] "
										+ "[Line "
										+ Thread.currentThread().getStackTrace()[2]
												.getLineNumber()
										+ "] "
										+ " ex result:" + cur_result);
						Message rltmsg = obtainMessage(4,
								0, 0, cur_result);
						hasMessages(4);
						sendMsg(rltmsg,
								com.iflytek.aipsdk.common.MessagePriority.normal, false, 0);
					}
				}

				// The error is thrown only when a listener is set. Otherwise it is just logged and
				// the method returns normally.
				if (0 != error[0]) {
					Logs.e("AIPSDK", 
							"[" + Thread.currentThread().getName() + "][MscRecognizer][auw] "
									+ "[Line "
									+ Thread.currentThread().getStackTrace()[2]
											.getLineNumber()
									+ "] SCYMTAudioWrite error, ret is " + error[0]);
					if (null != listener) {
						stopPending = true;
						setStatus(SessionStatus.exited);
						endSession(sessionId);
						/*
						 * 直接抛异常
						 */
						throw new SpeechError(error[0]);
					}
				}
			}
		}
	}
	
	
	/**
	 * Handles message 14, which onError queues at max priority. It closes the engine session if
	 * one is still open.
	 */
	private void onMicOpenFail() {
		Logs.v("AIPSDK", 
				"[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_MicOpenFail] "
						+ "[Line "
						+ Thread.currentThread().getStackTrace()[2]
								.getLineNumber() + "] " + "sid:" + sessionId);
		if (!TextUtils.isEmpty(sessionId)) {
			endSession(sessionId);
		}
	}
	
	/**
	 * Handles message 15: resets the superclass session state, then closes the engine session.
	 */
	private void clearBeforeQuit() {
		Logs.v("AIPSDK", 
				"[" + Thread.currentThread().getName() + "][MscRecognizer][clearBeforeQuit] "
						+ "[Line "
						+ Thread.currentThread().getStackTrace()[2]
								.getLineNumber() + "] " + "sid:" + sessionId);
		resetSession();
		endSession(sessionId);
	}
	
	
	
	/**
	 * Stops and drops the recorder, so later calls skip that part. With no session open, it may
	 * also send a final empty result.
	 */
	private void releaseRecord() {
		Logs.e("AIPSDK", 
				"[" + Thread.currentThread().getName() + "][MscRecognizer][releaseRecord] "
						+ "[Line "
						+ Thread.currentThread().getStackTrace()[2]
								.getLineNumber() + "] " + "iat_sid:" + sessionId);
		if (null != recorder) {
			Logs.v("AIPSDK", 
					"[" + Thread.currentThread().getName() + "][MscRecognizer][releaseRecord] "
							+ "[Line "
							+ Thread.currentThread().getStackTrace()[2]
									.getLineNumber()
							+ "] "
							+ "releaseRecord");
			// Stops the recorder, then nulls the field so that stopListening, cancel and onEnd can
			// all call this without stopping it twice. Event 22003 follows.
			recorder.stopRecording(true);
			recorder = null;
			if (null != listener) {
				listener.onEvent(22003, 0, 0, null);
			}
		}
		// With a session open nothing more happens here; the final result then comes through the
		// engine paths.
		if (null != sessionId && !sessionId.equals("")) {
		} else {

			try {
				if (hasMessages(4)) {
					Logs.v("AIPSDK", 
							"[" + Thread.currentThread().getName() + "][MscRecognizer][releaseRecord] "
									+ "[Line "
									+ Thread.currentThread().getStackTrace()[2]
											.getLineNumber()
									+ "] "
									+ "hasMessages");
				}
				// With no session, an empty last result is sent only if none has gone out and no
				// result message is still queued. This way the listener still gets a final
				// onResult.
				if (!lastResultSent && !hasMessages(4)) {
					stopIfRecording(true, "");
				}
				
			} catch (SpeechError se) {
				se.printStackTrace();
			} catch (UnsupportedEncodingException uee) {
				uee.printStackTrace();
			}
		}
	}
	public int getAudioSource() {
		return audioSource;
	}
	/**
	 * Single dispatch point on the handler thread. The superclass handles the message first, and
	 * codes not listed here are ignored by this class.
	 */
	@Override
	protected void processMessage(Message msg) throws Exception {
		super.processMessage(msg);
        switch (msg.what) {
            case 0:               
                procMsgStart();
                break;
            case 1:
                procMsgSessionBegin();
                break;
            case 4:
            	procMsgResult(msg);
                break;
            case 14:
            	onMicOpenFail();
                break;
            case 9:
            	stopRecognition();
                break;
            case 15:
            	clearBeforeQuit();
                break;
            case 23:
            	writeAudioGrs(msg, msg.arg1);
                break;
            case 2:
            	processAudioMessage(msg);
                break;
            case 3:
            	onRecordStopped();
            	break;
            case 24:
            	writeAudio(msg, msg.arg1);
            	break;
        }
    }
	
	/**
	 * Prepares parameters and flags, then starts the superclass session, which is expected to
	 * reach procMsgStart through message 0.
	 */
	public synchronized void startListening(RecognizerListener listener) {
		Logs.v("AIPSDK", 
				"[" + Thread.currentThread().getName() + "][MscRecognizer][startListening] "
						+ "[Line "
						+ Thread.currentThread().getStackTrace()[2]
								.getLineNumber() + "] " + "sid:" + sessionId);
		// Passing null to removeCallbacksAndMessages drops every pending message and callback, so
		// nothing from an earlier session runs after the restart.
		removeCallbacksAndMessages(null);
		// The comma is appended before the text is searched below.
		paramsText = getParams().toString() + ",";
		this.listener = listener;
		if (null != getParams()) {
			param = getParams().getString("param");
			hashParams.putMultiParam(param);
		}
		// Plain substring tests, so the keys may appear anywhere in the text. Once set, vadEnabled
		// and multiPcm stay true for later calls on this instance.
		if (paramsText.indexOf("vad_path") != -1) {
			vadEnabled = true;
			if (paramsText.indexOf("multiPcm=true") != -1) {
				multiPcm = true;
			}
		}
		start();
	}

	/**
	 * Ends the session from the superclass side. It releases the recorder, closes any open engine
	 * session, runs the superclass onEnd, then tells the listener about an error unless the user
	 * cancelled.
	 */
	@Override
	protected void onEnd(SpeechError error) {
		Logs.v("AIPSDK", 
				"[" + Thread.currentThread().getName() + "][MscRecognizer][onEnd] "
						+ "[Line "
						+ Thread.currentThread().getStackTrace()[2]
								.getLineNumber() + "] " + "onSessionEnd");
		// The recorder is released before the engine session is closed, so no further chunk is
		// queued for a session that is closing.
		releaseRecord();
		if (null != engine && !TextUtils.isEmpty(sessionId)) {
			endSession(sessionId);
			sessionId = "";
		}
		super.onEnd(error);
		// A user cancel produces only a log line. Otherwise onError is called, and only for a
		// non-null error; a normal end produces no callback here.
		if (null != listener) {
			if (userCancel) {
				Logs.v("AIPSDK", 
						"[" + Thread.currentThread().getName()
								+ "][MscRecognizer][onEnd] " + "[Line "
								+ Thread.currentThread().getStackTrace()[2]
										.getLineNumber()
								+ "] " + "RecognizerListener#onCancel");
			} else {
				Logs.v("AIPSDK", 
						"[" + Thread.currentThread().getName() + "][MscRecognizer][onEnd] "
								+ "[Line "
								+ Thread.currentThread().getStackTrace()[2]
										.getLineNumber()
								+ "] " + "RecognizerListener#onEnd");
				if (null != error) {
					  Bundle bundle = new Bundle();
			            bundle.putString("session_id", getSessionId());
			            listener.onEvent(20001, 0, 0,bundle);
			            
					Logs.e("AIPSDK", 
							"[" + Thread.currentThread().getName()
									+ "][MscRecognizer][onEnd] " + "[Line "
									+ Thread.currentThread().getStackTrace()[2]
											.getLineNumber() + "]" + " "
									+ "onError:" + error);
					listener.onError(error);
				}
			}
		}
		// From here on every listener null check skips, until startListening sets a new listener.
		this.listener = null;
	}

	/**
	 * The second argument is the level from computeVolume. It is passed as the first argument of
	 * onVolumeChanged and as arg1 of event 21003. Nothing is sent unless a listener is set and the
	 * session is running.
	 */
	public void notifyVolume(byte[] data, int size) {
		if (null != this.listener && isRunning()) {
			this.listener.onVolumeChanged(size, data);
            if (notifyRecordData) {
                Bundle bundle = new Bundle();
                bundle.putByteArray("data", data);
                listener.onEvent(21003, size, 0, bundle);
            }
		}
	}

	/**
	 * Recorder callback. Each valid chunk is copied into a new array and queued as message 2, so
	 * the queued message owns its bytes. Chunks are dropped while the session is not running.
	 */
	@Override
	public void onRecordBuffer(byte[] data, int offset, int len) {
		if(null == data || len <= 0 || data.length < len || len <= 0) {
			return;
		}
		if(isRunning()) {
			if (!audioStarted) {
				audioStarted = true;
			}

			// Drops the first filterBytes bytes of the recording. Example: with 3200 to drop and
			// chunks of 1280, the first two chunks are skipped (3200, 1920, 640 left), and the
			// third sends its last 640 bytes from offset + 640.
			if (filterBytes > 0) {
				if (filterBytes >= len) {
					filterBytes -= len;
				} else {
					// The chunk that crosses the boundary is split so that only the bytes past the
					// filter are sent.
					byte[] buffer = new byte[len - filterBytes];
					System.arraycopy(data, offset + filterBytes, buffer, 0, len - filterBytes);
					sendMsg(obtainMessage(2, buffer));
					filterBytes = 0;
				}
			} else {
				// Normal case: the whole chunk is copied starting at offset.
				byte[] buffer = new byte[len];
				System.arraycopy(data, offset, buffer, 0, len);
				sendMsg(obtainMessage(2, buffer));
			}
		}
	}
	
	/**
	 * Appends a chunk to localpath/<sessionId>_<fileIndex>.pcm. It creates the file when missing
	 * and moves to the next index once the file exceeds maxFileSize. I/O errors are logged, not
	 * thrown.
	 */
	protected void writeToFile(byte[] data, String localpath) {
		Logs.v("AIPSDK", "[" + Thread.currentThread().getName()
				+ "][MscRecognizer][writeToFile] " + "[Line "
				+ Thread.currentThread().getStackTrace()[2].getLineNumber()
				+ "] " + "localpaht=" + localpath);
		if (null != sessionId) {
			/*
			 * 新的sid  sessionId改了
			 */
			if(!lastSessionId.equals(sessionId)) {
				// A new session id starts its file series again at index 0.
				fileIndex = 0;
			}
			FileOutputStream out = null;
			try {
				// Example: for session S with index 2 the path is localpath/S_2.pcm.
				String filepath = localpath + "/" + sessionId + "_" + fileIndex + ".pcm";
				Logs.v("AIPSDK", "[" + Thread.currentThread().getName()
						+ "][MscRecognizer][writeToFile] " + "[Line "
						+ Thread.currentThread().getStackTrace()[2].getLineNumber()
						+ "] " + "filepath=" + filepath);
				File writefile = new File(filepath);
				// Once the file exceeds the cap, the index is bumped and the write is retried on
				// the next name. Recursion stops at the first file that is missing (length 0) or
				// still under the cap.
				if(writefile.length() > maxFileSize) {
					fileIndex++;
					writeToFile(data, localpath);
					return;
				}
				// lastSessionId is set only after the size check, so an index reached by overflow
				// is kept for the rest of the session.
				if (!writefile.exists()) {
					writefile.createNewFile();
				}
				lastSessionId = sessionId;
				// 打开文件
				out = new FileOutputStream(writefile, true);
				out.write(data);
				Logs.v("AIPSDK", "[" + Thread.currentThread().getName()
						+ "][MscRecognizer][writeToFile] " + "[Line "
						+ Thread.currentThread().getStackTrace()[2]
								.getLineNumber() + "] " + "data.length="
						+ data.length);
				out.flush();
			} catch (IOException e) {
				Logs.e("AIPSDK", "[" + Thread.currentThread().getName()
						+ "][MscRecognizer][writeToFile] " + "[Line "
						+ Thread.currentThread().getStackTrace()[2]
								.getLineNumber() + "] " + "e=" + e);

			} finally {
				if (null != out) {
					try {
						out.close();
					} catch (IOException e) {
						Logs.e("AIPSDK", "[" + Thread.currentThread().getName()
								+ "][MscRecognizer][writeToFile] " + "[Line "
								+ Thread.currentThread().getStackTrace()[2]
										.getLineNumber() + "] " + "e=" + e);
					}
				}
			}
		} else {
			Logs.v("AIPSDK", "[" + Thread.currentThread().getName()
					+ "][MscRecognizer][writeToFile] " + "[Line "
					+ Thread.currentThread().getStackTrace()[2].getLineNumber()
					+ "] " + "sid为空");
		}
	}
	
	/**
	 * Handles each recorded chunk from message 2. It first reports the volume. In VAD mode the
	 * chunk is buffered; otherwise it is written straight to the engine and the status and error
	 * are acted on.
	 */
	protected synchronized void uploadData(byte[] data,
			boolean vad) throws SpeechError {

		// savePcm is switched on only by a non-empty savePcm param that also appears in
		// paramsText. Nothing in this class turns it off.
		String asrParam = hashParams.getString("savePcm");
		if (paramsText.indexOf("savePcm") != -1) {
			if (null != asrParam && !asrParam.trim().equals("")) {
				savePcm = true;
			}
		}

		// The volume is computed and reported for every chunk, in both modes.
		int volume = computeVolume(data, data.length);
		this.notifyVolume(data, volume);
		
		
		// In VAD mode nothing is written to the engine here.
		if (vad) {
			audioBuffer.put(data);
			if (savePcm) {
				appendBytes(dataFile, data);
			}
			if (engine == null) {
				return;
			}
		} else {
			// 开始识别中，指示识别状态，表示是否刚开始识别
	
	        int[] errorPoint = new int[1];
	        int[] synthStatus = new int[1];
			int audio_status = 2;

			// Only the first chunk is sent with audio status 1, together with event 22002; later
			// chunks use 2.
			if (!startNotified) {
				startNotified = true;
				audio_status = 1;
			    if (null != listener) {
			        listener.onEvent(22002, 0, 0, null);
			    }
			}
	
			// Without an engine or an open session, the chunk is dropped after the volume report.
			if (engine != null && !TextUtils.isEmpty(sessionId)) {
				int[] error = new int[1];
				String cur_result = null;
				
				if (outputPath != null && outputDir != null) {
					writeToFile(data, outputDir);
				}
				Logs.v("AIPSDK", "[" + Thread.currentThread().getName()
						+ "][MscRecognizer][uploadData] " + "[Line "
						+ Thread.currentThread().getStackTrace()[2].getLineNumber()
						+ "] " + " data.lenght:" + data.length);

				cur_result = engine.SCYMTAudioWriteEx(sessionId, data,
						data.length, audio_status, errorPoint, synthStatus, error, null);
				
				Logs.v("AIPSDK", "[" + Thread.currentThread().getName()
						+ "][MscRecognizer][uploadData] " + "[Line "
						+ Thread.currentThread().getStackTrace()[2].getLineNumber()
						+ "] " + " asrResult:" + cur_result);
				/*
				 * 统计上传的数据量
				 */
				bytesSent += (long) data.length;
				if (recorder != null)
				Logs.perf(startTime, "[" + Thread.currentThread().getName()
						+ "][MscRecognizer][uploadData] " + "[Line "
						+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] " + "SEND DATA: "+ bytesSent + ", ts:"
						+ (float) bytesSent / recorder.getRate());
				
				
				Logs.v("AIPSDK", "[" + Thread.currentThread().getName()
						+ "][MscRecognizer][uploadData] " + "[Line "
						+ Thread.currentThread().getStackTrace()[2].getLineNumber()
						+ "] " + " recogStatus:" + synthStatus[0]);
				// Status 5 closes the session and releases the recorder, after which the session
				// status is exited.
				if (synthStatus[0] == 5) {
					if (sessionId != null || !sessionId.equals("")) {
						endSession(sessionId);
					}
					release();
				}
				
				// A result is queued only when there is no error, the status is 0 and the text is
				// non-empty. Priority is max only when no result message is already waiting.
				if (error[0] == 0 && synthStatus[0] == 0) {
					if (!TextUtils.isEmpty(cur_result)) {
						Logs.v("AIPSDK", "[" + Thread.currentThread().getName()
								+ "][MscRecognizer][uploadData] " + "[Line "
								+ Thread.currentThread().getStackTrace()[2].getLineNumber()
								+ "] "
								+ " ex result:" + cur_result);
						Message rltmsg = obtainMessage(4, 0, 0,
								cur_result);
						boolean hasResultMsg = hasMessages(4);
						sendMsg(rltmsg,
								hasResultMsg ? com.iflytek.aipsdk.common.MessagePriority.normal
										: com.iflytek.aipsdk.common.MessagePriority.max, false, 0);
					}
				}
				
				// The session is reset and marked exited before the throw, so the error is thrown
				// only after that cleanup.
				if (error[0] != 0) {
					resetSession();
					setStatus(SessionStatus.exited);
					Logs.e("AIPSDK", "[" + Thread.currentThread().getName()
							+ "][MscRecognizer][uploadData] " + "[Line "
							+ Thread.currentThread().getStackTrace()[2].getLineNumber()
							+ "] " + "SCYMTAudioWrite error, ret is " + error[0]);
					if (null != listener) {
						endSession(sessionId);
						throw new SpeechError(error[0]);
					}
				} 
			}
		}
	}
	/**
	 * Makes sure the output directory and the current PCM file exist. Opening in append mode and
	 * closing at once creates an empty file without truncating one that already exists.
	 */
	public boolean createPcmFile(String dataPath) {
		File file = new File(dataPath);
		if (!file.exists()) {
			file.mkdirs();
		}       
        try {
        	
        	
        	// VAD runs name the file by vadSessionId, other runs by the current sessionId; both
        	// use the current fileIndex.
        	if(vadEnabled) {
        		/*
        		 *  FileOutputStream流==》新建的pcm文件
        		 */
        		saveFile = new File(file, vadSessionId + "_" + fileIndex + ".pcm");
        	} else {
        		
            	 saveFile = new File(file, sessionId + "_" + fileIndex + ".pcm");
        		
        	}
     
 			// Only FileNotFoundException returns false, and procMsgSessionBegin then switches to
 			// its fallback directory. Any other IOException is printed and still returns true.
 			FileOutputStream os = new FileOutputStream(saveFile, true);
 			os.close();
 		} catch (FileNotFoundException e) {
 			e.printStackTrace();
 			return false;
 		} catch (IOException e1) {
 			e1.printStackTrace();
 		}
		return true;
	}
	
	/**
	 * Can be called from any thread. It flags the stop, queues message 3 for onRecordStopped, and
	 * stops the recorder at once on the caller's thread. Always returns true.
	 */
	public synchronized boolean stopListening(boolean bCancle) {
		stopPending  = true;
		Logs.e("AIPSDK", "["+Thread.currentThread().getName()+"][MscRecognizer][stopListening] "+"[Line "+Thread.currentThread().getStackTrace()[2].getLineNumber()+"] "+"");
		cancelOnStop = bCancle;
		// Queued before the recorder is stopped, so onRecordStopped runs later on the handler
		// thread. By then the recorder is already null, and releaseRecord skips it.
		sendMsg(3);
		

		// Stopping here means no further chunks arrive after the stop request.
		if (null != recorder) { 
			Logs.v("AIPSDK", "["+Thread.currentThread().getName()+"][MscRecognizer][releaseRecord] "+"[Line "+Thread.currentThread().getStackTrace()[2].getLineNumber()+"] " + "releaseRecord");
			recorder.stopRecording(true);
			recorder = null;
			if (null != listener) {
				listener.onEvent(22003, 0, 0, null);
			}
		}
		// Keeps a session begun after the stop from taking over vadSessionId.
		vadSessionPending = false;
		return true;
	}
	
	public ConcurrentLinkedQueue<byte[]> getAudioQueue() {
		return null;
	}
	
	/**
	 * Passes non-empty chunks from message 2 to uploadData, with the current VAD mode as the
	 * buffering flag.
	 */
	protected void processAudioMessage(Message msg) throws SpeechError {
		byte[] data = (byte[]) msg.obj;
		if (null != data && 0 != data.length) {
			uploadData(data, vadEnabled);
		}
	};
	
	/**
	 * Handles message 23. It writes a chunk with arg1 as the audio status, then blocks the handler
	 * thread polling results until status 5 or an error. The session is closed after every call
	 * that has an open session.
	 */
	protected synchronized void writeAudioGrs(Message msg, int what) throws SpeechError {
		int[] errorPoint = new int[1];
		int[] error = new int[1];
		int[] synthStatus = new int[1];
		
		byte[] data = (byte[]) msg.obj;
		if (null != data && 0 != data.length) {
			String cur_result = null;			
			if (engine != null && !TextUtils.isEmpty(sessionId)) {
				// Same pair of debug appends as writeAudio: before and after the engine write.
				if (savePcm) {
					appendBytes(ahFile, data);
				}
				
				if (outputPath != null && outputDir != null) {
					vadToFile(data, outputDir);
				}

			
					// The audio status comes from arg1. onRecordStopped sends 4 here with a
					// one-byte array.
					cur_result = engine.SCYMTAudioWriteEx(sessionId, data,
							data.length, what, errorPoint,synthStatus ,error, null);
				
				Logs.v("AIPSDK", "[" + Thread.currentThread().getName()
						+ "][MscRecognizer][auw_grs_sse] " + "[Line "
						+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] " + " asrResult:"
						+ cur_result + "; recogStatus : " + synthStatus[0]);
				/*
				 * pcm结尾处
				 */
				if (savePcm) {
					appendBytes(endFile, data);
				}
				bytesSent += (long) data.length;
				if (recorder != null)
					Logs.perf(startTime, "[" + Thread.currentThread().getName()
							+ "][MscRecognizer][auw_grs_sse] " + "[Line "
							+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] " + 
							"SEND DATA: " + bytesSent + ", ts:"
							+ (float) bytesSent / recorder.getRate());
				// Status 5 closes the session and releases at once. The drain loop below then does
				// not run.
				if (synthStatus[0] == 5) {
					if (sessionId != null || !sessionId.equals("")) {
						stopPending = true;
						endSession(sessionId);
					}
					release();
					}
				// The write's error code is kept here because the drain loop reuses the same error
				// array.
				int writeRet = error[0];

				if (error[0] == 0 && synthStatus[0] == 0) {
					if (!TextUtils.isEmpty(cur_result)) {
						Logs.v("AIPSDK", "[" + Thread.currentThread().getName()
								+ "][MscRecognizer][auw_grs_sse] " + "[Line "
								+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] "
								+ " asrResult:" + cur_result);
						
						Message rltmsg = obtainMessage(4, 0, 0,cur_result);
						boolean hasResultMsg = hasMessages(4);
						sendMsg(rltmsg,hasResultMsg ? com.iflytek.aipsdk.common.MessagePriority.normal: com.iflytek.aipsdk.common.MessagePriority.normal, false, 0);
					}
				}

				// Unlike onRecordStopped's loop, cancel does not break this one; only status 5 or
				// an error ends it.
				while (synthStatus[0] != 5 && error[0] == 0) {
					// time_out is read from getParams here, not from hashParams.
					int timeout = getParams().getInt("time_out", 5);
                	String cur_result1 = engine.SCYMTGetResultEx(sessionId, synthStatus, timeout,error, null);
                	Logs.v("AIPSDK", "[" + Thread.currentThread().getName()
                			+ "][MscRecognizer][auw_grs_sse] " + "[Line "
                			+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] "
                			+ "SCYMTGetResultEx cur_result: " + cur_result1);
                	if (error[0] == 0) {
                		try {
                			JSONObject json = new JSONObject(cur_result1);
                			String recData = null;
	                		if (json.has("result")) {
	                			recData = json.getString("result");
	                		} else if (json.has("rec_result")) {
	                			recData = json.getString("rec_result");
	                		}
                
                			// Every result that parses as JSON is queued at normal priority with
                			// its current status, whatever its fields hold.
                			Message rltmsg = obtainMessage(4, synthStatus[0], 0, cur_result1);
                			Logs.v("AIPSDK", "[" + Thread.currentThread().getName()
                					+ "][MscRecognizer][auw_grs_sse] " + "[Line "
                					+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] "
                					+ "auw_grs_sse, the last msg is " + cur_result1);
                			sendMsg(rltmsg,hasMessages(4) ? com.iflytek.aipsdk.common.MessagePriority.normal: com.iflytek.aipsdk.common.MessagePriority.normal, false, 0);
                			} catch (JSONException e) {
	                			Logs.e("AIPSDK", "[" + Thread.currentThread().getName()
	                					+ "][MscRecognizer][auw_grs_sse] " + "[Line "
	                					+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] " + "e="
	                					+ e);
                			}
                        }
					}
				// A polling or write error resets and closes the session with stopPending set. It
				// is thrown only when a listener is set.
				if (error[0] != 0) {
					Logs.e("AIPSDK", "[" + Thread.currentThread().getName()
							+ "][MscRecognizer][auw_grs_sse] " + "[Line "
							+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] " +  
							"SCYMTGetResultEx,SCYMTGetResultEx error, ret is " + error[0]);
					resetSession();
					if (null != listener) {
						stopPending = true;
						endSession(sessionId);
						throw new SpeechError(error[0]);
					} else {
						Logs.e("AIPSDK", "[" + Thread.currentThread().getName()
								+ "][MscRecognizer][auw_grs_sse] " + "[Line "
								+ Thread.currentThread().getStackTrace()[2]
										.getLineNumber() + "] "
								+ "-proc_Msg_Record_Stoped--SCYMTGetResultEx--");
					}
				}
				// Reached after the loop on every successful pass, so one call of this method ends
				// the engine session.
				endSession(sessionId);
				// A write error left in writeRet after the code above is thrown here, again only
				// when a listener is set.
				if (0 != writeRet) {
					Logs.v("AIPSDK", "[" + Thread.currentThread().getName()
							+ "][MscRecognizer][auw_grs_sse] " + "[Line "
							+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] " +
							"SCYMTAudioWrite error, ret is " + writeRet);
					if (null != listener) {
						stopPending = true;
						setStatus(SessionStatus.exited);
						endSession(sessionId);
						/*
						 * 直接抛异常
						 */
						throw new SpeechError(writeRet);
					}
				}
			}
		}
	}
	
	/**
	 * Called when a handler throws a SpeechError. It reports the error, releases the session and
	 * recorder, closes any session still open, then reports end of speech.
	 */
	@Override
	protected void onMsgProcError(SpeechError e) {		
		Logs.e("AIPSDK", "[" + Thread.currentThread().getName()
				+ "][MscRecognizer][onMsgProcError] " + "[Line "
				+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] "
				+ "onError:" + e);
		this.listener.onError(e);
		release();
		if (!TextUtils.isEmpty(sessionId)) {
			Logs.e("AIPSDK", "[" + Thread.currentThread().getName()
					+ "][MscRecognizer][onMsgProcError] " + "[Line "
					+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] "
					+ "sessionEnd");
			endSession(sessionId);
		}
		if (listener != null) {
			listener.onEndOfSpeech();
		}
	}
	
	/**
	 * Stops recognition from any thread. It sets the flags, releases the recorder, sends the
	 * closing write, closes the session and delivers an empty last result, then runs the
	 * superclass cancel.
	 */
	@Override
	public void cancel(boolean bWait) {
		Logs.i("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][cancel] " + "[Line "
				+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] " + "sid:" + sessionId);
		
		// Both flags are set first, so onRecordStopped's loop and the VAD end-of-speech check see
		// the cancel at once.
		stopPending = true;
		canceled = true;
		
		// With no session open, releaseRecord itself may already send the empty last result.
		releaseRecord();	
		if (engine != null && !TextUtils.isEmpty(sessionId)) {
			Logs.d("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][cancel] " + "[Line "
					+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] "
					+ "SCYMTAudioWrite 4");
			int[] pErrorCode = new int[1];
			int[] pSynthStatus = new int[1];
			int[] pszBufLen = new int[1];
			byte[] pszBuffer = new byte[1];
			// Same closing write as the stop path: zero bytes with status 4. Its result is
			// ignored.
			engine.SCYMTAudioWriteEx(sessionId, new byte[0], 0, 4,
					pErrorCode, pSynthStatus, pszBufLen, pszBuffer);
			if (engine != null && !TextUtils.isEmpty(sessionId)) {
				endSession(sessionId);
			}
			try {
				// By this point endSession has already called onEndOfSpeech, because stopPending
				// is true. The listener then gets onResult with an empty text flagged as last.
				stopIfRecording(true, "");
			} catch (SpeechError se) {
				se.printStackTrace();
			} catch (UnsupportedEncodingException uee) {
				uee.printStackTrace();
			}
		} else {
			if (null != listener) {
				listener.onEndOfSpeech();
			}
		}
		// The superclass cancel runs last, after the engine session is closed and the listener has
		// been told.
		super.cancel(bWait);
	}
	
	/**
	 * VAD-mode counterpart of writeToFile. Files are named <vadSessionId>_<fileIndex>.pcm under
	 * localpath, and nothing is written while vadSessionId is empty.
	 */
	protected void vadToFile(byte[] data, String localpath) {
		// Without a VAD session id there is no name to write under, so the chunk is not saved.
		if (null != vadSessionId) {
			if (vadSessionId.equals("")) {
				return;
			}
			FileOutputStream out = null;
					
			try {
				
			// fileIndex is shared with writeToFile and endSession; it restarts at 0 when
			// procMsgSessionBegin takes a new vadSessionId.
			String filepath = localpath + "/" + vadSessionId + "_" + fileIndex + ".pcm";
			Logs.v("AIPSDK", "[" + Thread.currentThread().getName()
					+ "][MscRecognizer][vadToFile] " + "[Line "
					+ Thread.currentThread().getStackTrace()[2].getLineNumber()
					+ "] " + "filepath=" + filepath);
			File writefile = new File(filepath);
			// Same overflow rule as writeToFile: bump the index and retry until the file is
			// missing or under the cap.
			if (writefile.length() > maxFileSize) {
				fileIndex++;
				/*
				 * 递归调用。
				 */ 
				vadToFile(data, localpath);
				return;
			}
			// Unlike writeToFile, lastSessionId is not updated here.
			if (!writefile.exists()) {
				writefile.createNewFile();
			} 
				// 打开文件
				out = new FileOutputStream(writefile, true);
				out.write(data);

				Logs.v("AIPSDK", "[" + Thread.currentThread().getName()
						+ "][MscRecognizer][vadToFile] " + "[Line "
						+ Thread.currentThread().getStackTrace()[2].getLineNumber()
						+ "] " + "data.length=" + data.length);
				out.flush();
			} catch (IOException e) {
				Logs.e("AIPSDK", "[" + Thread.currentThread().getName()
						+ "][MscRecognizer][vadToFile] " + "[Line "
						+ Thread.currentThread().getStackTrace()[2].getLineNumber()
						+ "] " + "e=" + e);

			} finally {
				if (null != out) {
					try {
						out.close();
					} catch (IOException e) {
						Logs.e("AIPSDK", "[" + Thread.currentThread().getName()
								+ "][MscRecognizer][vadToFile] " + "[Line "
								+ Thread.currentThread().getStackTrace()[2]
										.getLineNumber() + "] " + "e=" + e);
					}
				}
			}
		}
	}
	
	@Override
	protected void start() {
		super.start();
	}
	
	/**
	 * Handles result message 4, with arg1 carrying the engine status. It turns status 0 into a
	 * partial result and status 5 into the final one; other statuses are ignored.
	 */
	void procMsgResult(Message msg) throws SpeechError, UnsupportedEncodingException {  
		String text = "";
		int msgType = msg.arg1;  //ResultProcType
		byte[] buf = null;
		// With ResultType 1 the payload is read as a String, and an "ed" field other than -1 is
		// logged for timing. Any other type reads it as a byte array.
		if (ResultType.getType() == 1) { //ResultProType---1
			text = (String) msg.obj;
			if (text != null && !text.equals("")) {
				//statistics for perf
				try {
					JSONObject json = new JSONObject(text);
					if (json.has("ed")) {
				        int ed = json.getInt("ed");
				         if (-1 != ed)
				        Logs.perf(startTime, "[" + Thread.currentThread().getName()
				            + "][MscRecognizer][proc_Msg_Result] " + "[Line "
				            + Thread.currentThread().getStackTrace()[2].getLineNumber()
				            + "] " + "RECV RESULT: " + "ED=" + ed);
					}
				} catch (Exception  e) {
						Logs.e("AIPSDK", "[" + Thread.currentThread().getName()
						+ "][MscRecognizer][proc_Msg_Result] " + "[Line "
						+ Thread.currentThread().getStackTrace()[2].getLineNumber()
						+ "] " + "e:" + e);
				}
			}
		} else {
			buf = (byte[]) msg.obj;
		}
		// Statuses other than 0 and 5 fall through to default and reach no callback.
		switch (msgType) {
		case 0: { //ResultProcType recogstatus[0] 识别器状态标记
			if (!resultReceived) {
				resultReceived = true;
			}
			if (ResultType.getType() == 1) {
				stopIfRecording(false, text);
			} else {
				notifyResultBytes(false, buf);
			}
			break;
		}
		// Status 5 ends one engine session.
		case 5: { //ResultProcType recogstatus[0] 识别结束
			if (!resultReceived) {
				resultReceived = true;
			}
			if (ResultType.getType() == 1) {
				// In VAD mode, while no stop is pending, a session's final result is still passed
				// as not last. It becomes last only once a stop, cancel or error has set
				// stopPending.
				if (vadEnabled && !stopPending) {
					stopIfRecording(false, text);
					
				} else {
					stopIfRecording(true, text);
				}
			} else {
				if (vadEnabled && !stopPending) {
					notifyResultBytes(false, buf);
				} else {
					notifyResultBytes(true, buf);
				}
			}
			break;
		}  
            default:
                break;
        }
    }	

	/**
	 * Recorder error callback. It queues message 14 at max priority so the handler thread closes
	 * the session, and calls the listener directly on the caller's thread.
	 */
	@Override
	public void onError(SpeechError e) {
		Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][onError] " + "[Line "
				+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] " + "onError:" + e);

		// Queued before the listener call, so the session close does not depend on what the
		// listener does.
		sendMsg(14, com.iflytek.aipsdk.common.MessagePriority.max, false, 0);
		if (null != listener) {
			listener.onError(e);
		}

	}

	@Override
	public void onRecordReleased(boolean isDiscarded) {

	}
	/**
	 * Creates the VAD audio handle. With an asset model, the model is first copied to a file. It
	 * needs paramsText, so it must run after startListening.
	 */
	void initVadAudio() throws SpeechError, IOException {
		// The value is everything after the first vad_path= in paramsText. It is passed on as it
		// stands unless it contains assets.
		String[] vadPathItem = paramsText.split("vad_path=");
		// split returns a single element when vad_path= is absent, and vadPath then stays empty.
		String vadPath = vadPathItem.length >= 2 ? vadPathItem[1] : "";
		/*
		 * 是否加载assets下的vad的模型
		 */
		if (vadPath.contains("assets")) {
			// The asset copy goes to this fixed relative path, and the file name it writes is then
			// used as the model path.
			File vad_path = new File("sdcard/iflyrobot/vad/");
			if (!vad_path.exists()) {
				vad_path.mkdirs();
			}
			File vad_resource = new File(vad_path.getAbsolutePath(), "meta_vad_16k.jet");
			if (!vad_resource.exists()) {
				vad_resource.createNewFile();
			}
			vadPath = vad_resource.getAbsolutePath() + ",";
			// Opened without append, so each call rewrites the model file from the asset in
			// 2048-byte blocks.
			FileOutputStream os = new FileOutputStream(vad_resource);
			BufferedInputStream bis = new BufferedInputStream(context.getAssets().open("vad/meta_vad_16k.jet"));
			BufferedOutputStream bos = new BufferedOutputStream(os);
			byte[] buf = new byte[2048];
			while (true) {
				int len = bis.read(buf);
				if (-1 == len) {
					break;
				}
				bos.write(buf, 0, len);
			}
			bos.flush();
			bos.close();
			os.close();
			bis.close();
		}

		int[] error = {-1};
		// Example: with the asset copy, vadParam is "aue=raw,vad_res=<absolute
		// path>/meta_vad_16k.jet,".
		String vadParam = "aue=raw"  + ",vad_res=" + vadPath;

		Logs.i("AIPSDK", "["+Thread.currentThread().getName()+"][MscRecognizer][audioCreate] "+"[Line "+Thread.currentThread().getStackTrace()[2].getLineNumber()+"] "+"vadParam:"+vadParam);

		
		// The handle comes back as a string, with the error code in error[0]. error starts at -1
		// and is filled by the call.
		audioHandle = engine.SCYMTAudioCreate(vadParam, error, null);
		
		// On failure the session is marked exited and closed, with stopPending set in VAD mode,
		// before the throw.
		if (error[0] != 0) {
			
			Logs.v("AIPSDK", "["+Thread.currentThread().getName()+"][MscRecognizer][audioCreate] "+"[Line "+Thread.currentThread().getStackTrace()[2].getLineNumber()+"] "+"onError:"+error[0]);
						
			if (vadEnabled) {
				stopPending = true;
			}
			setStatus(SessionStatus.exited);
			endSession(sessionId);
			throw new SpeechError(error[0]);
		}
	}
	/**
	 * Handles message 0. It resets per-run flags, checks the network and builds the recorder. Then
	 * it either starts the VAD thread or queues a session begin. The recorder is wired to this
	 * callback here, but this method does not start recording.
	 */
	protected void procMsgStart() throws SpeechError, IOException {
		if (vadEnabled) {
			vadSessionPending = true;
		}

		// Clearing the flag here lets a recognizer that was cancelled earlier run again.
		canceled = false;
		Logs.v("AIPSDK", "[" + Thread.currentThread().getName()
				+ "][MscRecognizer][proc_Msg_Start] " + "[Line "
				+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] "
				+ "start connecting");
		// 网络连接检测
		if (getParams().getBoolean("net_check", true)) {
			// Skipped when net_check is false; it defaults to true.
			NetworkUtil.checkNetwork(context);
		}

		// Rate and bit depth come from getParams, but the 16 kHz check below reads hashParams.
		int sample_rate = getParams().getInt("sample_rate",
				16000);

		int sampleBit = getParams().getInt("sample_bit",
				16);
		
        Logs.d("AIPSDK", "[" + Thread.currentThread().getName()
				+ "][MscRecognizer][proc_Msg_Start] " + "[Line "
				+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] "
				+ "start record, mAudioSource = " + audioSource);
		 // Source -2 builds no recorder. Audio must arrive as messages, and only the VAD handle is
		 // prepared here.
		 if (audioSource == -2) {
			 String path_source = getParams().getString("asr_source_path");
			 Logs.v("AIPSDK", "[" + Thread.currentThread().getName()
						+ "][MscRecognizer][proc_Msg_Start] " + "[Line "
						+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] "
						+ "start record, path_source = " + path_source);
			recorder =  null;
			if(vadEnabled) {
				initVadAudio();
			}
		} else {
			// Any value other than 16000 becomes 8000, for example 44100 gives 8000.
			if (hashParams.getInt("sample_rate", 16000) != 16000) {
				sample_rate = 8000;
			}
			// mi defaults to 80. Only 40, 100 and 160 are kept; any other value, such as 60,
			// becomes 80.
			frameMs =  hashParams.getInt("mi", 80);
			switch (frameMs) {
			case 40:
				frameMs = 40; 
				break;
			case 100:
				frameMs = 100;
				break;
			case 160:
				frameMs = 160;
				break;
			default:
				frameMs = 80;
				break;
			}
			Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][MscRecognizer][proc_Msg_Start] [Line "
					+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] mi:" + frameMs);
			recorder = new PcmRecorder(sample_rate, sampleBit,
					audioSource, frameMs);

			// A stop message already queued means stop was asked before recording could begin. End
			// of speech is then reported and error 10118 is thrown.
			if (hasMessages(3)) {
				Logs.e("AIPSDK", "[" + Thread.currentThread().getName()
						+ "][MscRecognizer][proc_Msg_Start] " + "[Line "
						+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] "
						+ "onError:" + new SpeechError(10118));
				if (vadEnabled) {
					stopPending = true;
				}
				if (null != listener) {
					listener.onEndOfSpeech();
				}
				throw new SpeechError(10118);
			}

			// Registering the callback is what routes the recorder's chunks into onRecordBuffer.
			recorder.setCallback(this);

		}
		// Upload counters restart here, so the perf times in the logs count from this start.
		bytesSent = 0;
		startTime = System.currentTimeMillis();
		Logs.perf(startTime,  "[" + Thread.currentThread().getName()
				+ "][MscRecognizer][proc_Msg_Start] " + "[Line "
				+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] "
				+ "start recording... ");
		
        /*
         * 开始录音，mic已打开
         */
		if (null != listener) {
			// Only recorder sources above -1 with a listener set create the VAD handle here and
			// get onBeginOfSpeech. Source -1 builds a recorder but gets neither.
			if (audioSource > -1) {
				Logs.e("AIPSDK", "[" + Thread.currentThread().getName()+ "][MscRecognizer][proc_Msg_Start] " + "[Line "
						+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] "+ "录音调用");
				if(vadEnabled) {
					initVadAudio();
				}
				listener.onBeginOfSpeech();
			}
		}
		
		// Sets up the debug files when savePcm names a directory; if that directory cannot be
		// created, VadSource on external storage is used instead. Then a new VAD thread starts. No
		// session-begin message is queued in VAD mode.
		if (vadEnabled) {
            String asrParam = hashParams.getString("savePcm");
			if (null != asrParam && !asrParam.trim().equals("")) {
				// Files are created only by their first append, and only while savePcm is on.
				File saveDir = new File(asrParam);
				if (!saveDir.exists()) {
					saveDir.mkdirs();
					if (!saveDir.exists()) {
						asrParam = Environment.getExternalStorageDirectory().getPath() + "/VadSource";
					} 
				}
				this.saveDir = asrParam;
				dataFile = new File(this.saveDir + "/data.pcm");
				ahFile = new File(this.saveDir + "/ah.pcm");
				endFile = new File(this.saveDir + "/end.pcm");
			} else {
				this.saveDir = null;
			}
			/*
			 * 正式开启VAD的线程的地方
			 */
			vadThread = new Thread(new VadRunnable(this), "tVad");
			vadThread.start();
		} else { 
			// Without VAD, message 1 is queued at max priority to open the engine session.
			int what = 1;
			Logs.e("AIPSDK", "[" + Thread.currentThread().getName()
					+ "][MscRecognizer][proc_Msg_Start] " + "[Line "
					+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] "
					+ "MSG_SESSION_BEGIN");
			sendMsg(what, com.iflytek.aipsdk.common.MessagePriority.max, false, 0);
		}
	}
	/**
	 * Handles message 1. It closes any session still open and begins a new one with the converted
	 * parameters. A failed begin is retried, with the third failure in a row thrown. Last, it
	 * picks the directory for saved PCM.
	 */
	protected void procMsgSessionBegin() throws SpeechError {
		Logs.v("AIPSDK", "[" + Thread.currentThread().getName()
				+ "][MscRecognizer][proc_Msg_Session_Begin] " + "[Line "
				+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] "
				+ "sid:" + sessionId);
		// Without an engine nothing can begin. The session is closed and error 10111 is thrown.
		if (engine == null) {
			Logs.v("AIPSDK", "[" + Thread.currentThread().getName()
					+ "][MscRecognizer][proc_Msg_Session_Begin] " + "[Line "
					+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] "
					+ "SCYMTSessionBegin is error, mtscylla not init ");
			if (vadEnabled) {
				stopPending = true;
			}
			endSession(sessionId);
			throw new SpeechError(10111);
		}
		
		
		// The begin parameters come from the raw "param" string after ParamConverter, not from
		// hashParams.
		String asrParam = getParams().getString("param");
		asrParam = com.iflytek.aipsdk.common.ParamConverter.convert(asrParam);
		Logs.v("AIPSDK", "[" + Thread.currentThread().getName() +"][MscRecognizer][proc_Msg_Session_Begin] " +"[Line "+Thread.currentThread().getStackTrace()[2].getLineNumber()+"] " +"asr param:" + asrParam);
		
		int[] error = new int[1];
		//session调用
		if (engine != null && !TextUtils.isEmpty(sessionId)) {
			// An old session is ended directly on the engine, which skips endSession's WAV
			// conversion and end-of-speech callback.
			Logs.e("AIPSDK", "["+Thread.currentThread().getName()+"][MscRecognizer][proc_Msg_Session_Begin] "+"[Line "+Thread.currentThread().getStackTrace()[2].getLineNumber()+"] "+"SCYMTSessionEndEx beign, sid:" + sessionId);
			engine.SCYMTSessionEndEx(sessionId);
			sessionId="";
			Logs.e("AIPSDK", "["+Thread.currentThread().getName()+"][MscRecognizer][proc_Msg_Session_Begin] "+"[Line "+Thread.currentThread().getStackTrace()[2].getLineNumber()+"] "+"SCYMTSessionEndEx end:");
		}
		Logs.e("AIPSDK", "[" + Thread.currentThread().getName()+ "][MscRecognizer][proc_Msg_Session_Begin] " + "[Line "+ Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] "+ "SCYMTSessionBeginEx begin");
		// The engine returns the new id, or an empty one with the code in error[0].
		sessionId = engine.SCYMTSessionBeginEx(asrParam, error, null);

	    Logs.e("AIPSDK", "[" + Thread.currentThread().getName()
				+ "][MscRecognizer][proc_Msg_Session_Begin] " + "[Line "
				+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] "
				+ "SCYMTSessionBeginEx end sid:" + sessionId);
	    // The first session begun after a VAD start names the VAD file series, and fileIndex
	    // restarts with it.
	    if(vadSessionPending && !sessionId.equals("")){
	       	vadSessionId = sessionId;
	       	vadSessionPending = false;
	       	fileIndex = 0;
	    }
		/*
		 * 正常的session
		 */
		if (engine != null && !TextUtils.isEmpty(sessionId)) {
			// The status moves to recording only when the superclass session is running.
			// stopRecognition acts only in that status.
			boolean isRecording = isRunning();
			if (isRecording) {
				setStatus(SessionStatus.recording);
                Logs.perf(startTime, "[" + Thread.currentThread().getName()
						+ "][MscRecognizer][proc_Msg_Session_Begin] " + "[Line "
						+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] "
						+ "session begin... ");
			}
		} else {
			// Trace: the first failure makes the count 1 and retries, the second makes it 2 and
			// retries, the third makes it 3, resets it to 0 and throws error[0].
			beginRetryCount++;
			if (beginRetryCount > 2) {
				beginRetryCount = 0;
				Logs.e("AIPSDK", "[" + Thread.currentThread().getName()
						+ "][MscRecognizer][proc_Msg_Session_Begin] " + "[Line "
						+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] "
						+ "onError:" + error[0]);
				if (vadEnabled) {
					stopPending = true;
				}
				
				if (null != listener) {
					listener.onEndOfSpeech();
				}
				throw new SpeechError(error[0]);
			} else {
				// A retry sleeps 500 ms on the handler thread and then requeues message 1 at max
				// priority. It only happens while the session is running.
				if (isRunning()) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						Logs.e("AIPSDK", "[" + Thread.currentThread().getName()
								+ "][MscRecognizer][proc_Msg_Session_Begin] " + "[Line "
								+ Thread.currentThread().getStackTrace()[2].getLineNumber()
								+ "] " + "e=" + e);
					}
					sendMsg(1, com.iflytek.aipsdk.common.MessagePriority.max, false, 0);
				}
			}
		}
		// outputPath is read by every writer. outputDir is set only when the output parameter is
		// non-blank.
		outputPath = hashParams.getString("output");
		// If the file cannot be made in the requested directory, ttsAudio on external storage is
		// used instead.
		if (sessionId != null && outputPath != null && !outputPath.trim().equals("")) {
			if (createPcmFile(outputPath)) {
				outputDir = outputPath;
			} else {
			String datapath = Environment.getExternalStorageDirectory().getPath() + "/ttsAudio";
        	outputDir = datapath;
			}
		} else {
			outputDir = null;
		}
	}
	/**
	 * Closes any open session, releases the recorder and marks the session exited. Called when a
	 * write returns status 5 and from onMsgProcError.
	 */
	public void release() {
		if (null != engine && !TextUtils.isEmpty(sessionId)) {
			endSession(sessionId);
		}
		releaseRecord();
		setStatus(SessionStatus.exited);
	}
	/**
	 * Handles message 9. It only acts while the status is recording; in any other state it does
	 * nothing.
	 */
	public void stopRecognition() {
		if (SessionStatus.recording == getStatus()) {
			if (null != listener) {
				if(vadEnabled){
					stopPending = true;
				}
			}
			stopListening(false);
		}
	}
	/**
	 * Reads the per-run settings from the parameters before the superclass parses its own.
	 */
	@Override
	protected void onParseParam() {

		
		audioSource = getParams().getInt("audio_source", 1);
		int timeSkip = getParams().getInt("filter_audio_time", 0); 
		// Bytes to skip = rate/1000 * 16/8 * milliseconds, in integer steps. Example: 16000 Hz and
		// 200 ms give 16*16 = 256, /8 = 32, *200 = 6400 bytes. With 8000 Hz it is 3200 bytes.
		int bitResolution = 16; 
		filterBytes = getParams().getInt("sample_rate", sampleRate) / 1000
				* bitResolution / 8 * timeSkip;

		speechTimeout = getParams().getInt("speech_timeout", speechTimeout);
		notifyRecordData = getParams().getBoolean("notify_record_data", false);
        Logs.v("AIPSDK", "[" + Thread.currentThread().getName()
				+ "][MscRecognizer][onParseParam] " + "[Line "
				+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] "
				+ "mSpeechTimeOut=" + speechTimeout);
		super.onParseParam();
	}
    

	/**
	 * Closes the engine session and turns the current PCM copy into WAV. It reports end of speech
	 * and marks the session exited. The sid argument is not read; the sessionId field decides what
	 * is closed.
	 */
	private synchronized void endSession(String sid) {
		Logs.e("AIPSDK", "[" +  Thread.currentThread().getName()+ "][MscRecognizer][" + "sessionEnd] " + "[Line "
				+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] ");
		Logs.perf(startTime, "[" + Thread.currentThread().getName()+ "][MscRecognizer][" + "sessionEnd] " + "[Line "
				+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] ");
		// With no engine or no open session it returns at once, so repeated calls after the first
		// do nothing.
		if (null == engine || TextUtils.isEmpty(sessionId)) {
			return;
		}
		Logs.e("AIPSDK", "[" +  Thread.currentThread().getName()+ "][MscRecognizer][" + "sessionEnd] " + "[Line "
				+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] "+"SCYMTSessionEndEx beign, sid:" + sessionId);
		// The engine session is closed before the file conversion and before the id is cleared.
		engine.SCYMTSessionEndEx(sessionId);

        // Only the file at the current fileIndex is copied to a .wav next to it and then converted
        // with a 16000 rate.
        if(outputDir != null) {
            String pcmPath = outputDir + "/" + sessionId + "_" + fileIndex + ".pcm";
            String wavPath = outputDir + "/" + sessionId + "_" + fileIndex + ".wav";
            FileUtil.readFile(pcmPath);
            FileUtil.saveFile(FileUtil.readFile(pcmPath), wavPath, false, 0);
            FileUtil.pcm2Wav(wavPath, 16000);
        }

		// The id is cleared before the listener callback, so getSessionId returns "" inside
		// onEndOfSpeech.
		this.sessionId = "";	

		Logs.e("AIPSDK", "[" +  Thread.currentThread().getName()+ "][MscRecognizer][" + "sessionEnd] " + "[Line "
				+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] "+"SCYMTSessionEndEx end:");
		// End of speech is reported without VAD, and in VAD mode only once a stop is pending. This
		// keeps a VAD session that ends mid-run from reporting end of speech.
		if ((vadEnabled  && stopPending) || !vadEnabled) {
			if (null != listener) {
				listener.onEndOfSpeech();
			}
		}
		setStatus(SessionStatus.exited);
		bytesSent = 0;
		Logs.perf(startTime, "[" + Thread.currentThread().getName()+ "][MscRecognizer][" + "sessionEnd] " + "[Line "
				+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] "
				+ "session end... ");
	}

	/**
	 * When a FilePcmRecorder runs out of data, the session stops with cancelOnStop set. Other
	 * recorders do nothing here.
	 */
	@Override
	public void onRecordFinished() {
		if (null != recorder) {
			if (recorder instanceof FilePcmRecorder) {
				this.stopListening(true);
			}
		}
	}
	
	
	/**
	 * Returns "" for both a null and an empty sessionId, so callers never get null.
	 */
	@Override
	public String getSessionId() {
		if (TextUtils.isEmpty(sessionId)) {
			return "";
		}
		return sessionId;
	};
	

}
