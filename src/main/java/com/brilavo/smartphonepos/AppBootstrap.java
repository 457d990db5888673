package com.brilavo.smartphonepos;

import android.app.Application;

/**
 * Start-up step that AppData runs from attachBaseContext, before onCreate: makes AppData the
 * instance that getInstance() returns from then on, so that code run while the base context is
 * being attached already finds it.
 */
final class AppBootstrap {
	private AppBootstrap() {
	}

	static void attach(AppData app) {
		AppData.instance = app;
	}
}
