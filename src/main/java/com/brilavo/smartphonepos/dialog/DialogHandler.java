/*
 * A Handler bound to a PasswordInputDialog; it keeps the reference but overrides no message
 * handling.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Handler;

class DialogHandler extends Handler {
    final PasswordInputDialog dialog;

    DialogHandler(PasswordInputDialog passwordInputDialog) {
        this.dialog = passwordInputDialog;
    }
}
