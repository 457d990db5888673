package com.tormerix.define;

import android.content.Intent;

/**
 * Base of the typed views over an Intent: subclasses read and write their extras on intent.
 */
public class BaseDecoration {

	protected Intent intent;

	public BaseDecoration(Intent intent) {
		this.intent = intent == null ? new Intent() : intent;
	}

	public Intent getIntent() {
		return intent;
	}
}
