/*
 * Declares a single callback, onSuc, with no arguments and no error path.
 */
package com.dorvotro.sdk.interfaces;

public interface OnGetLayoutSucListener {
    public void onSuc();
}
