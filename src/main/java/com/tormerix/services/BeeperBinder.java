/*
 * Exposes the terminal beeper to web page script. Construction caches the accessory manager and
 * stores its SP version in the shared GlobalTransData singleton. beep passes each argument to
 * validateMinNumber with a minimum of 0, then asks the manager to sound.
 */
package com.tormerix.services;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.tormerix.base.application.BaseService;
import com.tormerix.log.LogUtil;
import com.tormerix.utils.GlobalTransData;
import com.pos.sdk.accessory.PosAccessoryManager;

public class BeeperBinder extends BaseService {
	private PosAccessoryManager mPosAccessoryManager;

	public BeeperBinder(Context androidContext) {
		LogUtil.i(BeeperBinder.class, "获取BeeperBinder");
		this.androidContext = androidContext;
		mPosAccessoryManager = PosAccessoryManager.getDefault();
		GlobalTransData.getInstance().spVersion = PosAccessoryManager
				.getDefault().getSpVersion();
		String spVersion = GlobalTransData.getInstance().spVersion;
		LogUtil.i(BeeperBinder.class, "spVersion = " + spVersion);
	}

	@JavascriptInterface
	public void beep(int time, int frequency, int voice) {
		LogUtil.i(BeeperBinder.class, "beep");
		validateMinNumber(time, "time", 0);
		validateMinNumber(frequency, "frequency", 0);
		validateMinNumber(voice, "voice", 0);
		// The manager's argument order differs from beep's: enable flag, then frequency, then
		// time.
		mPosAccessoryManager.setBeep(true, frequency, time);
	}

}
