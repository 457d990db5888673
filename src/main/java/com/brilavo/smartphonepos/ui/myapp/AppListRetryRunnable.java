/*
 * Issues the app list request again through task.outer, and skips it when that fragment no longer
 * has a view.
 */
package com.brilavo.smartphonepos.ui.myapp;

class AppListRetryRunnable implements Runnable {
	final LoadAppsRunnable task;

	AppListRetryRunnable(LoadAppsRunnable task) {
		this.task = task;
	}

	@Override
	public void run() {
		if (task.outer.getView() == null)
			return;

		task.outer.requestAppList();
	}
}
