/*
 * Turns each Bluetooth ACTION_FOUND broadcast into a DeviceProfile and hands it to the owning
 * BluetoothScanner's listener.
 */
package com.brilavo.smartphonepos.devices;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brilavo.smartphonepos.model.DeviceProfile;
import com.brilavo.smartphonepos.storage.DeviceType;
import com.brilavo.smartphonepos.storage.PosModel;

class DeviceFoundReceiver extends BroadcastReceiver {
	
	final BluetoothScanner scanner;
	
	DeviceFoundReceiver(BluetoothScanner scanner){
		this.scanner=scanner;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		// Broadcasts that arrive while no listener is set are ignored, and no profile is built.
		if (BluetoothDevice.ACTION_FOUND.equals(action)&&scanner.listener!=null) {
			BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Devices reporting a null or empty name are skipped, so only named devices reach the
			// listener.
			if(device.getName() == null){
				return;
			}
			if(device.getName().length()==0){
				return;
			}
			DeviceProfile deviceItem = new DeviceProfile();
			Log.i("haha", "deviceName:" + device.getName() + "  mac:"
					+ device.getAddress());
			deviceItem.setMacAddress(device.getAddress());
			deviceItem
					.setDeviceName(device.getName() != null
							&& device.getName().length() != 0 ? device
							.getName() : device.getAddress());
			// Every found device is reported as a Bluetooth connection of model UNKONW and not
			// default; storing it is left to the listener.
			deviceItem.setConnectType(DeviceType.BLUETOOTH);
			deviceItem.setDeviceType(PosModel.UNKONW);
			deviceItem.setDefault(false);
			scanner.listener.onDeviceFound(deviceItem);
		}
	}

}
