/*
 * Callback contract through which focus changes and Android key-down events reach an implementer.
 */
package com.brilavo.smartphonepos.callback2;

import android.view.KeyEvent;

public interface KeyEventListener {
    public void onFocusChanged(boolean hasFocus);

    public boolean onKeyDown(int keyCode, KeyEvent event);
}
