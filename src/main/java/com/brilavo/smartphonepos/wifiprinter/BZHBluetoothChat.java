/*
 * Constant message codes 1 through 7, one per name and no value repeated, so a switch on the code
 * reaches exactly one case.
 */
package com.brilavo.smartphonepos.wifiprinter;

public class BZHBluetoothChat {
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_LOST = 6;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_SETNAME = 7;
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_WRITE = 3;
}
