package com.brilavo.smartphonepos.ui.myapp;

class AppListLoadRunnable implements Runnable {
	final LoadAppsRunnable task;
	
	AppListLoadRunnable(LoadAppsRunnable task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		if (task.fragment.getView() == null)
			return;
		
		task.fragment.requestAppList();
	}
}
