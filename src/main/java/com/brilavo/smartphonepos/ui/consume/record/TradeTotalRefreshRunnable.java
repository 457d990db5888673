/*
 * Runnable that asks the TradeTotalFragment it holds for its payment report each time it runs.
 */
package com.brilavo.smartphonepos.ui.consume.record;

class TradeTotalRefreshRunnable implements Runnable {
	final TradeTotalFragment fragment;
	
	TradeTotalRefreshRunnable(TradeTotalFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.requestPaymentReport();
	}

}
