/*
 * Relays a date picked in the dialog to the owning bridge's parent handler as message 4350,
 * changing each slash to a hyphen, so "a/b/c" arrives as "a-b-c".
 */
package com.brilavo.smartphonepos.print2;

import android.os.Handler;
import android.os.Message;

class DatePickHandler extends Handler {
    final DatePickerBridge owner;

    DatePickHandler(DatePickerBridge bridge) {
        this.owner = bridge;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 4350) {
            // msg.obj must be non-null here, since toString is called on it directly.
            this.owner.parentHandler.sendMessage(this.owner.parentHandler.obtainMessage(4350, msg.obj.toString().replace("/", "-")));
        }
    }
}
