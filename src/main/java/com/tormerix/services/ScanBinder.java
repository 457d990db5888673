/*
 * Starts a barcode scan and delivers the result to the caller's OnBarcodeCallBack through a
 * broadcast receiver that listens for "BarcodeResultAction". Depending on read-only system
 * properties, the scan runs in a system scan service reached by broadcast, or in a local capture
 * activity (ZXing-based for startScan, ZBar for startScanZbar).
 */
package com.tormerix.services;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.JavascriptInterface;

import com.tormerix.aidl.OnBarcodeCallBack;
import com.tormerix.base.application.BaseService;
import com.tormerix.log.LogUtil;
import com.tormerix.utils.AppUtil;
import com.tormerix.utils.GlobalTransData;
import com.tormerix.zbar.ZbarScanActivity;
import com.tormerix.zxing.MipcaActivityCapture;

public class ScanBinder extends BaseService {
	/**
	 * These hold the callback and receiver from the latest start call; each call replaces both.
	 */
	private OnBarcodeCallBack barcode_callback = null;
	private BarcodeBroadcastReceiver receiver = null;

	public ScanBinder(Context mContext) {
		LogUtil.i(ScanBinder.class, "创建扫码句柄");
		androidContext = mContext;
	}

	/**
	 * 启动扫码
	 * @param timeout  超时时间
	 * @param mOnBarcodeCallBack 扫码回调接口
	 * @throws Exception
	 */
	@JavascriptInterface
	public void startScan(long timeout, OnBarcodeCallBack mOnBarcodeCallBack) throws Exception {
		LogUtil.i(ScanBinder.class, "跳转到扫码界面");
		// 检查注入进来的代理函数正确性，并保存
		validateMinNumber(timeout, "timeout", 0L);
		this.validateNull(mOnBarcodeCallBack,"barcodeCallBack");
		barcode_callback = mOnBarcodeCallBack;
		GlobalTransData.getInstance().ScanTimeout = timeout;
		// The receiver is registered before the scanner is launched, so a result broadcast cannot
		// arrive before anyone is listening.
		receiver = new BarcodeBroadcastReceiver(barcode_callback, androidContext);
		IntentFilter iFilter = new IntentFilter("BarcodeResultAction");
		if (receiver == null) {
			LogUtil.i(ScanBinder.class, "receiver为空");

		}
		if (androidContext == null) {
			LogUtil.i(ScanBinder.class, "mContext为空");
		}
		androidContext.registerReceiver(receiver, iFilter);
		// 启动扫码界面
		String RO_SCAN_SERVICE = AppUtil.getProp("ro.scan.ifscanservicesupport", null);

		if (RO_SCAN_SERVICE != null && RO_SCAN_SERVICE.equals("true")) {
			LogUtil.i(ScanBinder.class, "存在扫码服务，不使用本地资源");
			String RO_SCAN_SPECIAL = AppUtil.getProp("ro.scan.ifusespecialscan", null);
			if (RO_SCAN_SPECIAL != null && RO_SCAN_SPECIAL.equals("true")) {
				LogUtil.i(ScanBinder.class, "系统配置使用特殊扫码！");
				// If no special scan type is configured, "1" is passed to the special scan
				// broadcast.
				String scanType = AppUtil.getProp("ro.scan.specialscantype", "1");
				LogUtil.i(ScanBinder.class, "扫码编码" + scanType);
				Intent intent = new Intent("android.intent.action.SPECIAL_SCAN");
				intent.putExtra("ro.scan.specialscantype", scanType);
				androidContext.sendBroadcast(intent);
			} else {
				Intent intent_scan = new Intent("android.intent.action.ZXING_SCAN");
				androidContext.sendBroadcast(intent_scan);
			}
		} else {
			Intent intent = new Intent();
			// FLAG_ACTIVITY_NEW_TASK is needed because androidContext may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(androidContext, MipcaActivityCapture.class);
			androidContext.startActivity(intent);
		}

	}
	
	/**
	 * 使用zbar启动扫码
	 * @param timeout  超时时间
	 * @param mOnBarcodeCallBack 扫码回调接口
	 * @throws Exception
	 */
	@JavascriptInterface
	public void startScanZbar(long timeout, OnBarcodeCallBack mOnBarcodeCallBack) throws Exception {
		// Same registration as startScan, but the service path always uses the plain scan
		// broadcast, and the local path opens ZbarScanActivity.
		LogUtil.i(ScanBinder.class, "跳转到扫码界面");
		// 检查注入进来的代理函数正确性，并保存
		validateMinNumber(timeout, "timeout", 0L);
		this.validateNull(mOnBarcodeCallBack,"barcodeCallBack");
		barcode_callback = mOnBarcodeCallBack;
		GlobalTransData.getInstance().ScanTimeout = timeout;
		receiver = new BarcodeBroadcastReceiver(barcode_callback, androidContext);
		IntentFilter iFilter = new IntentFilter("BarcodeResultAction");
		androidContext.registerReceiver(receiver, iFilter);
		// 启动扫码界面
		String RO_SCAN_SERVICE = AppUtil.getProp("ro.scan.ifscanservicesupport", null);
		if (RO_SCAN_SERVICE != null && RO_SCAN_SERVICE.equals("true")) {
			LogUtil.i(ScanBinder.class, "存在扫码服务，不使用本地资源");
			Intent intent_scan = new Intent("android.intent.action.ZXING_SCAN");
			androidContext.sendBroadcast(intent_scan);
		}
		else {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(androidContext, ZbarScanActivity.class);
				androidContext.startActivity(intent);
			}
	}
}
