package com.brilavo.smartphonepos.base;

import android.os.Handler;

/**
 * Fragment that hosts other fragments: message 2222 on mainHandler refreshes pendingFragment, with
 * pendingCode as the trigger.
 */
public abstract class MainFragment extends BaseFragment {
	public BaseFragment pendingFragment;
	public boolean pendingCode = false;
	public Handler mainHandler = new MainFragmentHandler(this);
}
