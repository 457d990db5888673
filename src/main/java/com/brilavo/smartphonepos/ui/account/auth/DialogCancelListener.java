/*
 * Cancel listener bound to one LegalPersonFragment; when the dialog it is attached to gets
 * cancelled, the fragment is told to drop its outstanding request.
 */
package com.brilavo.smartphonepos.ui.account.auth;

class DialogCancelListener implements android.content.DialogInterface.OnCancelListener {
    private final LegalPersonFragment f;

    DialogCancelListener(LegalPersonFragment f) {
        this.f = f;
    }

    @Override
    public void onCancel(android.content.DialogInterface dialog) {
        // Cancelling the dialog cancels the pending request.
        f.cancelPendingRequest();
    }

}
