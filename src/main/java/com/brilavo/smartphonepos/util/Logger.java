/*
 * All three logging methods have empty bodies, so calling them has no effect.
 */
package com.brilavo.smartphonepos.util;

public class Logger
{
	public static void logException(String msg, Exception e)
	{
	}

	public static void logInfo(String msg, String desc)
	{
	}

	public static void logDebug(String msg, String desc)
	{
	}

}
