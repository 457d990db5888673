/*
 * Callback contract that receives a status message paired with an integer key.
 */
package com.brilavo.smartphonepos.callback2;

public interface MessageListener {
    public void onStatusMessage(int key, String message);
}
