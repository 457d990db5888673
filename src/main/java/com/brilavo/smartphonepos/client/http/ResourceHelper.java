package com.brilavo.smartphonepos.client.http;

import android.content.Context;

/**
 * Looks up the app's string resources by name, for the request tasks' messages.
 */
public class ResourceHelper {
	public static int getStringId(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
