// Stand-in for the terminal firmware's hardware control (com.device.printctrl): hw_ctrl_mposcg
// switches the attached mPOS's power mode; the stand-in keeps the mode it was given.
package com.device;

public class printctrl {

    private static final printctrl INSTANCE = new printctrl();
    private int mposMode = -1;

    public static printctrl getInstance() {
        return INSTANCE;
    }

    /** 0 on success, -1 for a negative mode. */
    public synchronized int hw_ctrl_mposcg(int mode) {
        if (mode < 0) {
            return -1;
        }
        mposMode = mode;
        return 0;
    }

    public synchronized int getMposMode() {
        return mposMode;
    }
}
