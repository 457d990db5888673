/*
 * Declares a single callback that receives the clicked Android View.
 */
package com.dorvotro.sdk.interfaces;

import android.view.View;

public interface OnNumKeyListener {
    void onClick(View view);
}
