/*
 * Runnable that calls NetworkUtil2.waitForNetwork with two empty strings, then sends 20091 to
 * payCardHandler. If any exception escapes, it prints the trace and sends 20090.
 */
package com.brilavo.smartphonepos.ui.consume;

import com.brilavo.smartphonepos.network.NetworkUtil2;

class PrinterConnectTask implements Runnable{

	final PayCardFragment fragment;
	
	PrinterConnectTask(PayCardFragment fragment){
		
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		
		try {
			
			NetworkUtil2.waitForNetwork(fragment.getActivity() , "", "");
			
			fragment.payCardHandler.sendEmptyMessage(20091);
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
			fragment.payCardHandler.sendEmptyMessage(20090);
		}
	}
}
