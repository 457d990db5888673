/*
 * Drives a hardware barcode scanner through ScanManager as a process-wide singleton. startScanner
 * registers ScanResultReceiver for every action in the scanactions array, and scan broadcasts then
 * reach the listener field. release stops decoding and unregisters that receiver, while stopScan
 * only stops decoding and clears the listener, so later results are dropped.
 */
package com.brilavo.smartphonepos.devices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.device.ScanManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.brilavo.smartphonepos.sxnx.R;

public class BarcodeScanner {
	
	public interface ScanListener{
		void onScanResult(String value);
	}
	
	private static BarcodeScanner instance;
	
	private ScanManager scanManager;
	@SuppressWarnings("deprecation")
	SoundPool soundPool = null;
	
	int soundId;
	
	boolean scanning;
	
	Vibrator vibrator;
	
	ScanListener listener;
	
	private BarcodeScanner(Context context){
		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	/**
	 * Only the first call's context is used, to fetch the vibrator; later calls return that
	 * instance and ignore their argument.
	 */
	public static BarcodeScanner getInstance(Context context){
		if(instance == null){
			instance = new BarcodeScanner(context);
		}
		return instance;
	}
	
	private BroadcastReceiver scanReceiver =  new ScanResultReceiver(this);
	
	private void initScanManager() {
		scanManager = new ScanManager();
	}
	
	
	public void startScanner(Context context){
		initScanManager();
		if (soundPool == null) {
			// One stream suffices because the receiver plays one beep per broadcast.
			soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
		}
			IntentFilter filter = new IntentFilter();
			String[] value_buf = context
					.getResources()
					.getStringArray(
							R.array.scanactions);
			for (String action : value_buf) {
				filter.addAction(action);
			}
			context.registerReceiver(scanReceiver,
					filter);
	}

	public void release(Context context) {
		if (scanManager != null)
		{
			scanManager.stopDecode();
			scanning = false;
		}
			
			// unregisterReceiver throws if the receiver is not registered, so this expects an
			// earlier startScanner call.
			context.unregisterReceiver(scanReceiver);

	}

	public void stopScan() {
		if(scanManager != null){
		scanManager.stopDecode();
		scanning = false;
		}
		listener=null;
	}
}
