/*
 * Delayed follow-up of a DelayCheckTask that reprobes with the same label, but only while testing
 * is still on.
 */
package com.brilavo.smartphonepos.ui.setting;

class DelayResultTask implements Runnable {
	
	final DelayCheckTask task;

	DelayResultTask(DelayCheckTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		if(task.owner.fragment.netTesting){
			task.owner.fragment.showWaitDialog(task.label+"ms", true);
			task.owner.fragment.runNetTest();
		}
	}
}
