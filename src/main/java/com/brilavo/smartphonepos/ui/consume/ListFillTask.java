/*
 * Runnable that passes the stored list and index to fragment.tradeManager.sendPackets, along with
 * 0 and fragment.payHandler, on whatever thread runs it.
 */
package com.brilavo.smartphonepos.ui.consume;

import java.util.List;

class ListFillTask  implements Runnable{

	final PayCardFragment fragment;
	final List list;
	final int index;
	
	ListFillTask(PayCardFragment fragment,List list,int index){
		
		this.fragment = fragment;
		this.list = list;
		this.index = index;
	}
	
	@Override
	public void run() {

		fragment.tradeManager.sendPackets(0, list, fragment.payHandler, index);
	}
}
