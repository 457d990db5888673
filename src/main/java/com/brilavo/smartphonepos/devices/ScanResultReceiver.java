/*
 * Handles scan broadcasts for BarcodeScanner: gives feedback, decodes the barcode bytes and passes
 * the string to the scanner's listener.
 */
package com.brilavo.smartphonepos.devices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class ScanResultReceiver extends BroadcastReceiver {
	
	final BarcodeScanner scanner;
	
	ScanResultReceiver(BarcodeScanner scanner){
		this.scanner=scanner;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		scanner.scanning = false;
		// Feedback comes before the extras are checked, so even unusable broadcasts beep and
		// vibrate for 100 ms.
		scanner.soundPool.play(scanner.soundId, 1, 1, 0, 0, 1);
		scanner.vibrator.vibrate(100);
		byte[] barcode = intent.getByteArrayExtra("barocode");
		int barcodeLen = intent.getIntExtra("length", 0);
		if (barcode == null || barcodeLen < 0 || barcodeLen > barcode.length) {
			return;
		}
		byte temp = intent.getByteExtra("barcodeType", (byte) 0);
		Log.i("debug", "----codetype--" + temp);
		// Only the first barcodeLen bytes are decoded, using the platform default charset.
		String barcodeStr = new String(barcode, 0, barcodeLen);
		if(scanner.listener!=null){
		scanner.listener.onScanResult(barcodeStr);
		}
	}
}
