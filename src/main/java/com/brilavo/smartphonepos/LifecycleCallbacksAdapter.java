package com.brilavo.smartphonepos;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Activity lifecycle callbacks that AppData registers in onCreate, each left empty: the activity
 * stack is kept by BaseFragmentActivity itself.
 */
class LifecycleCallbacksAdapter implements Application.ActivityLifecycleCallbacks {
	final AppData appData;

	LifecycleCallbacksAdapter(AppData appData) {
		this.appData = appData;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
