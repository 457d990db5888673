/*
 * Runnable that packs type 65833, the fragment's payBackModel and payModelResult serialized to
 * JSON by AppData.gson, and the phone under "wingPhone" into a Bundle. It then calls
 * payCallback.navigateTo(3, bundle, 2).
 */
package com.brilavo.smartphonepos.ui.consume;

import android.os.Bundle;

import com.brilavo.smartphonepos.AppData;

class SendPayDataTask implements Runnable{

	final PayConsumeFragment fragment;
	final String phone;
	SendPayDataTask(PayConsumeFragment fragment,String phone){
		
		this.fragment = fragment;
		this.phone = phone;
	}
	
	@Override
	public void run() {
		
		Bundle bundle = new Bundle();
		bundle.putInt("type", 65833);
		bundle.putString("model", AppData.gson.toJson(fragment.payBackModel));
		bundle.putString("listmodel", AppData.gson.toJson(fragment.payModelResult));
		bundle.putString("wingPhone", phone);
		fragment.payCallback.navigateTo(3, bundle , 2);
	}
}
