package com.brilavo.smartphonepos.dialog.base;

import android.app.Dialog;
import android.content.Context;

/**
 * Common base of the app's dialogs: a plain Dialog with the theme its subclass hands in.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }
}
