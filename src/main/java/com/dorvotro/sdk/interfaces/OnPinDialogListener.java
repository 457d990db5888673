/*
 * Defines constants OK as 0 and CANCEL as 1, plus callbacks for when creation ends and for each
 * key code entered.
 */
package com.dorvotro.sdk.interfaces;

public interface OnPinDialogListener {

    public final static int OK = 0;
    public final static int CANCEL = 1;

    public void OnCreateOver();

    public void OnPinInput(int keyCode);
}
