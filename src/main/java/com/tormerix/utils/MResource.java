package com.tormerix.utils;

import android.content.Context;

/**
 * Looks up a resource id of the app by type and name.
 */
public class MResource {

	public static int getIdByName(Context context, String className, String name) {
		return context.getResources().getIdentifier(name, className, context.getPackageName());
	}
}
