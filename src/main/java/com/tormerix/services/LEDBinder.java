/*
 * Drives the terminal LEDs from web page script through the accessory manager. Both overloads
 * check idx against ledTypes with validateInclude. One then flashes that light with on and off
 * durations; the other switches it steadily on or off.
 */
package com.tormerix.services;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.tormerix.base.application.BaseService;
import com.tormerix.log.LogUtil;
import com.pos.sdk.accessory.PosAccessoryManager;

public class LEDBinder extends BaseService {
	
	/**
	 * The idx values the comments below require; validateInclude is given this array on every
	 * call.
	 */
	private static final int[] ledTypes = new int[]{16, 32, 128, 64};
	private PosAccessoryManager mPosAccessoryManager;

	public LEDBinder(Context androidContext) {
		this.androidContext = androidContext;
		mPosAccessoryManager = PosAccessoryManager.getDefault();
	}

	/**
	 * 亮指定灯（间隔灯）
	 * 
	 * @param idx
	 *            灯的标识，须为ledTypes中的值
	 * @param blinkTimeOn
	 *            闪烁亮持续时间
	 * @param blinkTimeOff
	 *            闪烁灭持续时间
	 * @return 总是返回true
	 */
	@JavascriptInterface
	public boolean enableLedIndex(int idx, int blinkTimeOn, int blinkTimeOff) {
		LogUtil.i(LEDBinder.class, "led");
		validateInclude(idx, "idx", ledTypes);
		// The durations go to the manager unchanged, with no range check here.
		mPosAccessoryManager.setLedFlash(idx, blinkTimeOn, blinkTimeOff);
		return true;
	}

	/**
	 * 亮指定灯（常亮）
	 * 
	 * @param idx
	 *            灯的标识，须为ledTypes中的值
	 * @param enable
	 *            true=开启 false=关闭
	 * @return 总是返回true
	 */
	@JavascriptInterface
	public boolean enableLedIndex(int idx, boolean enable) {
		LogUtil.i(LEDBinder.class, "led");
		validateInclude(idx, "idx", ledTypes);
		// Steady state, with no timing; enable false turns the light off.
		mPosAccessoryManager.setLed(idx, enable);
		return true;
	}
}
