/*
 * Runs off the main thread and waits for the network through NetworkUtil2; on any exception it
 * prints the stack trace and posts message 20090 to settlementHandler.
 */
package com.brilavo.smartphonepos.ui.settlement;

import com.brilavo.smartphonepos.network.NetworkUtil2;

class SettlementTask implements Runnable {

	final SettlementFragment fragment;

	SettlementTask(SettlementFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		try {
			NetworkUtil2.waitForNetwork(fragment.getActivity(), "",
					"");
		} catch (Exception e) {

			e.printStackTrace();

			fragment.settlementHandler.sendEmptyMessage(20090);
		}
	}
}
