package com.brilavo.smartphonepos.ui.account.auth;

class DialogCancelListener implements android.content.DialogInterface.OnCancelListener {
    private final LegalPersonFragment f;

    DialogCancelListener(LegalPersonFragment f) {
        this.f = f;
    }

    @Override
    public void onCancel(android.content.DialogInterface dialog) {
        // Cancelling the dialog still goes on with the pending submission.
        f.submitPending();
    }

}
