/*
 * Same flow as the connect task without a phone: wait for the network, then send message 20091 on
 * success or 20090 on an exception. Here both messages carry the phone string as obj, so the
 * handler receives it in either case.
 */
package com.brilavo.smartphonepos.ui.consume;

import com.brilavo.smartphonepos.network.NetworkUtil2;

class PrinterConnectWithPhoneTask implements Runnable{

	final PayCardFragment fragment;
	final String phone;
	PrinterConnectWithPhoneTask(PayCardFragment fragment,String phone){
		
		this.fragment = fragment;
		this.phone = phone;
	}
	
	@Override
	public void run() {
		
		try {
			
			NetworkUtil2.waitForNetwork(fragment.getActivity() , "", "");
			
			fragment.payCardHandler.sendMessage(fragment.payCardHandler.obtainMessage(20091,phone));
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
			fragment.payCardHandler.sendMessage(fragment.payCardHandler.obtainMessage(20090,phone));
		}
	}
}
