/*
 * Starts the app list request on the fragment reached through task.outer, doing nothing once that
 * fragment's view is gone.
 */
package com.brilavo.smartphonepos.ui.myapp;

class AppListLoadRunnable implements Runnable {
	final LoadAppsRunnable task;
	
	AppListLoadRunnable(LoadAppsRunnable task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		if (task.outer.getView() == null)
			return;
		
		task.outer.requestAppList();
	}
}
