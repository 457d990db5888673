/*
 * Holds the shared AudioRecordManager, built when getInstance first touches this class.
 */
package com.iflytek.aipsdk.record;

class AudioRecordManagerHolder {
	static final AudioRecordManager instance = new AudioRecordManager();
}
