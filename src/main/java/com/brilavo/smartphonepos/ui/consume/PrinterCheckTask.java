/*
 * Runnable that switches the activity to mobile data when AppData.connectMode is 3, then sends
 * 20088 to payCardHandler. If either step throws, it prints the trace and sends 20089 instead.
 */
package com.brilavo.smartphonepos.ui.consume;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.network.NetworkUtil2;

class PrinterCheckTask implements Runnable{
	
	final PayCardFragment fragment;
	
	PrinterCheckTask(PayCardFragment fragment){
		
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		
		try {
			
			if(AppData.connectMode == 3)
				NetworkUtil2.switchToMobileData(fragment.getActivity());
			
			fragment.payCardHandler.sendEmptyMessage(20088);
			
		} catch (Exception e) {
		
			e.printStackTrace();
			
			fragment.payCardHandler.sendEmptyMessage(20089);
		}
	}
}
