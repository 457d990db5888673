/*
 * Receives one DeviceProfile per named Bluetooth device that DeviceFoundReceiver finds.
 */
package com.brilavo.smartphonepos.devices;

import com.brilavo.smartphonepos.model.DeviceProfile;

public interface DeviceListener {
	void onDeviceFound(DeviceProfile deviceProfile);
}
