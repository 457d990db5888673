/*
 * Decides the next step of a repeated network test. If more than ten seconds have passed since the
 * test began, it ends the test and reports the network as clear. Otherwise it reprobes at once
 * when the fragment's startTime exceeds 1000, or it schedules DelayResultTask to run after the
 * rest of one second.
 */
package com.brilavo.smartphonepos.ui.setting;

import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.Logger;

class DelayCheckTask implements Runnable {
	
	final SysParamsCallback owner;

	final String label;

		DelayCheckTask(SysParamsCallback owner,String label) {
			this.owner = owner;
			this.label=label;
		}

		@Override
		public void run() {
			Logger.logInfo("continueCheck","checkDelayTime="+owner.fragment.startTime);
			// Elapsed whole seconds since netTestStart, which ServerPingTask records only on the
			// first probe.
			long duration=(System.currentTimeMillis()/1000-owner.fragment.netTestStart);
			if(duration>10){
				owner.fragment.netTesting=false;
				owner.fragment.dismissWaitDialog();
				DialogHelper.showMessageDialog("当前网络畅通！", 1, owner.fragment.getActivity(),owner.fragment.uploadResultHandler);
			}else{
				if(owner.fragment.startTime>1000){
					owner.fragment.showWaitDialog(label+"ms",true);
					//继续检测
					owner.fragment.runNetTest();
				}else{
					//1秒后显示
					owner.fragment.uploadResultHandler.postDelayed(new DelayResultTask(this),1000 - owner.fragment.startTime);
				}
			}
		}
	}
