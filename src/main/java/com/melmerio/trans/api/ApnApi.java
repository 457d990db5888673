/*
 * Holds the telephony carrier content URIs and a receiver that records the result of an APN search
 * broadcast in two static flags. The receiver is an inner class, so creating one needs an
 * enclosing ApnApi instance.
 */
package com.melmerio.trans.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ApnApi {
	
    public class MessageReceiver extends BroadcastReceiver {
		 
        @Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
            // Only the APN search result action is handled. Any other action leaves both flags
            // unchanged.
            if(action.equals("com.android.action.SEARCH_APN_RESULT")){
            	// A missing extra is read as false.
            	apnFound = intent.getBooleanExtra("is_apn_exist", false);
            	apnSearchDone = true;
            }
        }
    }
 
    public static Uri carriersUri = Uri.parse("content://telephony/carriers");
    public static Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
    public static Object lock = new Object();
    
    private static boolean apnFound = false;
    private static boolean apnSearchDone = false;
}
