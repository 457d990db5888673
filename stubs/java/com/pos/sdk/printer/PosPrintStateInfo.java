// Stand-in for the payment terminal SDK class com.pos.sdk.printer.PosPrintStateInfo: the
// printer's state (0 ready).
package com.pos.sdk.printer;

public class PosPrintStateInfo {
    public int mState;

    public PosPrintStateInfo() {
    }
}
