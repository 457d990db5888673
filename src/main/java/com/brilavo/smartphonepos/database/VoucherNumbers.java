/*
 * Issues six-digit voucher numbers from three independent counters kept in the
 * "tradeSharedPreference" preferences file, and stores the current trade type in the same file.
 * Each next method returns the stored value, writes its successor, and copies the returned value
 * to a separate last-number key, all in one committed edit.
 */
package com.brilavo.smartphonepos.database;

import android.content.Context;
import android.content.SharedPreferences;

public class VoucherNumbers {
	
	/**
	 * Example: stored "000041" returns "000041" and stores "000042"; stored "999999" returns it
	 * and wraps to "000001". An absent key starts at "000001", and a non-numeric stored value
	 * makes parseInt throw before anything is written.
	 */
	public static String nextWxPayVoucherNo(Context cxt) {
		SharedPreferences mShare = null;
		
		mShare = cxt.getSharedPreferences("tradeSharedPreference", 
				Context.MODE_PRIVATE);
		
		String res = mShare.getString("wxPayVocherNo", "000001");
		
		SharedPreferences.Editor editor = mShare.edit();
		
		if ("999999".equals(res)) {
			editor.putString("wxPayVocherNo", "000001");
		} else {
			int nextacc = Integer.parseInt(res) + 1;
			// %06d restores the zero padding that parseInt drops, so "000009" becomes "000010".
			String nextaccstr = String.format("%06d", nextacc);
			
			editor.putString("wxPayVocherNo", nextaccstr);
		}
		editor.putString("lastWxPayTradeNo", res);
		
		editor.commit();
		
		return res;
	}
	
	/**
	 * Overwrites the tradeType entry in the shared preferences file.
	 */
	public static void saveTradeType(Context cxt, String tradetype) {
		SharedPreferences mcShare = cxt.getSharedPreferences("tradeSharedPreference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mcShare.edit();
		editor.putString("tradeType", tradetype);
		editor.commit();
	}
	
	/**
	 * Same counter steps as nextWxPayVoucherNo on the xjVocherNo key, copying the returned number
	 * to lastXjTradeNo.
	 */
	public static String nextXjVoucherNo(Context cxt) {
		SharedPreferences mShare = null;
		
		mShare = cxt.getSharedPreferences("tradeSharedPreference", 
				Context.MODE_PRIVATE);
		
		String res = mShare.getString("xjVocherNo", "000001");
		
		SharedPreferences.Editor editor = mShare.edit();
		
		if ("999999".equals(res)) {
			editor.putString("xjVocherNo", "000001");
		} else {
			int nextacc = Integer.parseInt(res) + 1;
			String nextaccstr = String.format("%06d", nextacc);
			
			editor.putString("xjVocherNo", nextaccstr);
		}
		editor.putString("lastXjTradeNo", res);
		
		editor.commit();
		
		return res;
	}
	
	/**
	 * Same counter steps on zfbVocherNo, copying the returned number to lastZFBTradeNo.
	 */
	public static String nextZfbVoucherNo(Context cxt) {
		SharedPreferences mShare = null;
		
		mShare = cxt.getSharedPreferences("tradeSharedPreference", 
				Context.MODE_PRIVATE);
		
		String res = mShare.getString("zfbVocherNo", "000001");
		
		SharedPreferences.Editor editor = mShare.edit();
		
		if ("999999".equals(res)) {
			editor.putString("zfbVocherNo", "000001");
		} else {
			int nextacc = Integer.parseInt(res) + 1;
			String nextaccstr = String.format("%06d", nextacc);
			
			editor.putString("zfbVocherNo", nextaccstr);
		}
		editor.putString("lastZFBTradeNo", res);
		
		editor.commit();
		
		return res;
	}
}
