/*
 * Wraps the default BluetoothAdapter's device discovery and forwards each found device to the
 * listener through DeviceFoundReceiver. The discovering flag keeps that receiver registered at
 * most once at a time.
 */
package com.brilavo.smartphonepos.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * The discovery receiver is registered in startDiscovery. Only stopDiscovery unregisters it, and
 * only after startDiscovery was called.
 */
public class BluetoothScanner {
	
	private Context context;
	
	private BluetoothAdapter adapter;
	
	DeviceListener listener;
	
	private boolean discovering;
	
	private BroadcastReceiver receiver =  new DeviceFoundReceiver(this);
	
	public BluetoothScanner(Context context){
		this.context = context;
		adapter = BluetoothAdapter.getDefaultAdapter();
		discovering=false;
	}
	
	public void stopDiscovery(){
		if(discovering){
			try{
			adapter.cancelDiscovery();
			context.unregisterReceiver(receiver);
			}catch(Exception exception){
				exception.printStackTrace();
			}
		}
		// The flag is reset even when cancelling or unregistering threw, so the next
		// startDiscovery registers again.
		discovering=false;
	}
	
	public void setListener(DeviceListener listener){
		this.listener=listener;
	}
	
	/**
	 * Calling this again while discovering skips registration but still asks the adapter to start
	 * discovery again.
	 */
	public void startDiscovery(){
		if(!discovering){
			context.registerReceiver(receiver,
					new IntentFilter(BluetoothDevice.ACTION_FOUND));
		}
		adapter.startDiscovery();
		discovering=true;
	}
	
}
