package com.tormerix.aidl;

import com.tormerix.define.GpsSource;

/**
 * Gives the position found, or an error message when none can be had.
 */
public interface OnGpsCallBack {
	void onGetGps(GpsSource gps);

	void onError(String message);
}
