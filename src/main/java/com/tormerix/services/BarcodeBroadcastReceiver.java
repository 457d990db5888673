/*
 * Delivers one scan result to a remote callback. On its first broadcast the receiver unregisters
 * itself from the context given at construction. It then passes a non-empty "code" extra to
 * onScanResult; a missing or empty extra calls onFinish instead.
 */
package com.tormerix.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.tormerix.aidl.OnBarcodeCallBack;
import com.tormerix.log.LogUtil;

public class BarcodeBroadcastReceiver extends BroadcastReceiver {
	private OnBarcodeCallBack barcode_callback = null;
	private BarcodeBroadcastReceiver receiver = null;
	private Context mContext;
	

	public BarcodeBroadcastReceiver(OnBarcodeCallBack barcode_callback,
			Context mContext) {
		super();
		this.barcode_callback = barcode_callback;
		this.mContext = mContext;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.i(BarcodeBroadcastReceiver.class, "进入BarcodeBroadcastReceiver");
		LogUtil.i(BarcodeBroadcastReceiver.class, "接收广播BarcodeResultAction");
		String code = intent.getStringExtra("code");
		LogUtil.i(BarcodeBroadcastReceiver.class, code);
		// Unregistering first limits each registration to one broadcast. If the receiver is not
		// registered on mContext, Android throws IllegalArgumentException here.
		mContext.unregisterReceiver(this);
		try {
			if (code != null && !code.equals("")) {
				LogUtil.i(getClass(), "回调扫描结果给上层");
				barcode_callback.onScanResult(code);
			} else {
				LogUtil.i(getClass(), "onFinish");
				barcode_callback.onFinish();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

}
