/*
 * Bridges a separate location service app to a callback. Construction starts that service by
 * explicit action and package. It throws a localized exception and marks GPS unavailable when
 * startService returns null or fails. startGPS stores the callback, registers the inner receiver
 * for location broadcasts and broadcasts a start action. Each matching broadcast copies five
 * string extras into one reused GpsSource and hands it to the callback. closeGPS unregisters the
 * receiver and broadcasts a stop action, so it needs a prior startGPS or unregisterReceiver throws
 * IllegalArgumentException.
 */
package com.tormerix.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.JavascriptInterface;

import com.tormerix.aidl.OnGpsCallBack;
import com.tormerix.base.application.BaseService;
import com.tormerix.define.GpsSource;
import com.tormerix.language.LanguageUtils;
import com.tormerix.log.LogUtil;

public class GPSBinder extends BaseService {
	private GpsSource gps = null;
	private boolean ifCanGpsWork = true;
	private OnGpsCallBack gpsCallBack = null;
	private static final String BD_REQUEST_LOCATION = "bd.request.location";
	private static final String BD_START_LOCATION = "bd.start.location";
	private static final String BD_STOP_LOCATION = "bd.stop.location";

	public GPSBinder(Context androidContext) throws Exception {
		LogUtil.i(GPSBinder.class, "创建GPS句柄");
		this.androidContext = androidContext;
		initGPS();
	}
	
	@JavascriptInterface
	private void initGPS() throws Exception {
		LogUtil.i(GPSBinder.class, "初始化GPS服务");
			try {
				Intent intent = new Intent();
				intent.setAction("com.mdm.location.service");
				intent.setPackage("com.mdm.location");
				// startService returns null when no matching service is found. Throwing here
				// routes that case to the same catch as other failures.
				if (androidContext.startService(intent) == null) {
					throw new Exception();
				}
			} catch (Exception e) {
				ifCanGpsWork = false;
				throw new Exception(LanguageUtils.getInstanse().getLanguageString("请确保GPS服务apk存在于系统当中！", "Please ensure that the GPS service apk exists in the system!"));
			}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
				String action = intent.getAction();
				LogUtil.i(getClass(), "获取GPS定位广播");
                // Only the filter from startGPS delivers here, and it matches this one action.
                if (action.equals(BD_REQUEST_LOCATION)) {
                    LogUtil.i(getClass(),intent.getStringExtra("latitude"));
                    LogUtil.i(getClass(),intent.getStringExtra("lontitude"));
                    LogUtil.i(getClass(),intent.getStringExtra("time"));
                    LogUtil.i(getClass(),intent.getStringExtra("radius"));
                    LogUtil.i(getClass(),intent.getStringExtra("msg"));
                	// One GpsSource is created lazily and then overwritten on each fix, so the
                	// callback receives the same object every time.
                	if (gps == null) {
                		gps = new GpsSource();
                	}
                	gps.setLatitude(intent.getStringExtra("latitude"));
                	gps.setLontitude(intent.getStringExtra("lontitude"));
                	gps.setTime(intent.getStringExtra("time"));
                	gps.setRadius(intent.getStringExtra("radius"));
                	gps.setMsg(intent.getStringExtra("msg"));
                    // Broadcasts received before a callback is stored still update gps but notify
                    // no one.
                    if (gpsCallBack != null) {
                    	gpsCallBack.onGetGps(gps);
                    }
                }
            }
        }
    };
	
	@JavascriptInterface
	public void startGPS(OnGpsCallBack gpsCallBack) {
		LogUtil.i(GPSBinder.class, "启动GPS服务请求");
		// An unavailable service produces an error message. Registration and the start broadcast
		// still run afterward.
		if (!ifCanGpsWork) {
			gpsCallBack.onError(LanguageUtils.getInstanse().getLanguageString("GPS服务未安装，不能提供服务", "GPS service is not installed and cannot provide service"));
		}
		this.gpsCallBack = gpsCallBack;
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(BD_REQUEST_LOCATION);
		androidContext.registerReceiver(mReceiver, filter);
		Intent intent = new Intent();
		intent.setAction(BD_START_LOCATION);
		androidContext.sendBroadcast(intent);
	}

	@JavascriptInterface
	public void closeGPS() {
		LogUtil.i(GPSBinder.class, "关闭GPS服务");
		
		androidContext.unregisterReceiver(mReceiver);
		Intent intent = new Intent();
		intent.setAction(BD_STOP_LOCATION);
		androidContext.sendBroadcast(intent);
 	}
}
