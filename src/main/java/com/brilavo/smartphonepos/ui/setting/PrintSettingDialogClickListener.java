/*
 * Opens a confirmation MessageDialog on click, first dismissing any dialog the fragment still
 * shows, so only one is open and the fragment's dialog field refers to the visible one.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.view.View;

import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.sxnx.R;

class PrintSettingDialogClickListener implements android.view.View.OnClickListener {
    final PrintSettingFragment fragment;

    PrintSettingDialogClickListener(PrintSettingFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        // Replacing the field without this dismiss would leave the old dialog on screen with
        // nothing holding a reference to close it.
        if (fragment.dialog != null && fragment.dialog.isShowing())
            fragment.dialog.dismiss();
        // Answers from this dialog are delivered to fragment.handler.
        fragment.dialog = new MessageDialog(fragment.getActivity(), R.style.dialogstyle2, fragment.handler);
        fragment.dialog.setContentSpan(fragment.getString(R.string.sfybcsz), null, true);
        fragment.dialog.setSelectedIndex(0x108);
        fragment.dialog.show();
    }
}
