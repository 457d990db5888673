/*
 * Runnable that, when run, dismisses the wait dialog of the fragment it holds.
 */
package com.brilavo.smartphonepos.ui.setting;

class RefreshTask implements Runnable{
	
	final SysSettingParamsFragment fragment;
	RefreshTask(SysSettingParamsFragment sysSettingParamsFragment) {
		this.fragment = sysSettingParamsFragment;	}
	@Override
	public void run() {
		fragment.dismissWaitDialog();
		
	}
}
