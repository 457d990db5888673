package com.brilavo.smartphonepos.print2;

import android.os.Handler;
import android.os.Message;

class StopHandler extends Handler {
    final PrintMessageHandler owner;
    final int index;

    StopHandler(PrintMessageHandler owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    // Marks the player at index as stopped, stops it and releases the reference
    @Override
    public void handleMessage(Message mmsg) {
        // Any message stops the player, whatever its what value. The slot must still hold a
        // player, since this nulls it.
        this.owner.owner.failedFlags[this.index] = true;
        this.owner.owner.sockets[this.index].stop();
        this.owner.owner.sockets[this.index] = null;
    }
}
