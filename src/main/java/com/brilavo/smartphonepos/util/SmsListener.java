/*
 * Delivers the text of incoming SMS messages to one callback. register stores the callback and
 * registers a new SmsReceiver on the given context for SMS and WAP push broadcasts. The receiver
 * joins all message parts into one string and hands it to whatever callback is stored when the
 * broadcast arrives. unregister must get the same context that register used.
 */
package com.brilavo.smartphonepos.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class SmsListener{

    private SmsCallback callback;
    private static SmsListener instance;
    private SmsReceiver receiver;

    private SmsListener(){

    }
    /**
     * Synchronized lazy creation, so every caller shares one instance along with its callback and
     * receiver fields.
     */
    public static synchronized SmsListener getInstance(){
        if (instance==null){
            instance = new SmsListener();
        }
        return instance;
    }

    public void unregister(Context context){
        context.unregisterReceiver(receiver);
    }

    public void register(Context context,SmsCallback callback){
        this.callback = callback;
        // Each call creates a new receiver and replaces the field; unregister only reaches the one
        // from the latest call.
        receiver = new SmsReceiver();
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        filter.addAction("android.provider.Telephony.SMS_DELIVER");
        filter.addAction("android.provider.Telephony.WAP_PUSH_DELIVER");
        context.registerReceiver(receiver, filter);
    }

    class SmsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                StringBuilder builder = new StringBuilder();
                Bundle bundle = intent.getExtras();
                // Messages arrive as raw PDUs under the "pdus" extra; without it, or with an empty
                // array, the callback is not called.
                if (bundle != null && bundle.containsKey("pdus")) {
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    if (pdus != null && pdus.length > 0) {
                        SmsMessage[] msgs = new SmsMessage[pdus.length];
                        for (int i = 0; i < pdus.length; i++) {
                            msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        }
                        // Bodies are joined in PDU order with no separator, so parts "abc" and
                        // "def" reach the callback as "abcdef".
                        for (SmsMessage msg : msgs) {
                            builder.append(msg.getDisplayMessageBody());
                        }
                        // The field is read when the broadcast arrives, so a callback set by a
                        // later register call receives it.
                        if (callback!=null){
                            callback.onSmsReceived(builder.toString());
                        }
                    }
                }
            }
        }
    }

    public interface SmsCallback{
        public void onSmsReceived(String content);
    }
}
