/*
 * Holds one shared, mutable static string that starts empty and any caller can change.
 */
package com.melmerio.trans.api.constants;

public class AppConstants {
	
	public static String value = "";

}
