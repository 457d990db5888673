/*
 * Global-layout listener that keeps the system keyboard from showing over InputCodeDialog's code
 * field.
 */
package com.brilavo.smartphonepos.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

class SoftInputHider implements ViewTreeObserver.OnGlobalLayoutListener {
    final InputCodeDialog dialog;
    final View rootView;

    /**
     * Needs dialog.editView to be set before the first layout pass, since each pass uses that
     * view's window token.
     */
    SoftInputHider(InputCodeDialog dialog, View view) {
        this.dialog = dialog;
        this.rootView = view;
    }

    // Keeps the system keyboard hidden on every layout pass; the dialog has its own keypad.
    @Override
    public void onGlobalLayout() {
        this.rootView.getRootView().getHeight();
        this.rootView.getHeight();
        ((InputMethodManager) this.dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.dialog.editView.getWindowToken(), 0);
    }
}
