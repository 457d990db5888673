/*
 * Click listener that starts the update download of the UpdateFragment it is given.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.view.View;

class UpdateClickListener implements View.OnClickListener {
    final UpdateFragment fragment;
    UpdateClickListener(UpdateFragment outer) { fragment = outer; }
    @Override
    public void onClick(View view) { fragment.downloadUpdate(); }
}
