/*
 * Timer task that on each run sends the countdown as message 1 to the fragment's handler and then
 * decrements it, so the handler receives the value from before the decrement.
 */
package com.brilavo.smartphonepos.ui.account.register;

import android.os.Message;

import java.util.TimerTask;

class CountdownTask extends TimerTask {
    final CheckPhoneHandler holder;

    CountdownTask(CheckPhoneHandler holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = holder.fragment.countdown;
        holder.fragment.checkPhoneHandler.sendMessage(msg);
        holder.fragment.countdown--;
    }

}
