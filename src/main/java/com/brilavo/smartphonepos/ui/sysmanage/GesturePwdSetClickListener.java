/*
 * Opens SetGesturePwdActivity when clicked, with change true, type 1 and close false; compared
 * with the switch-off launch in GesturePwdCheckedListener, only the close extra differs.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.content.Intent;
import android.view.View;

import com.brilavo.smartphonepos.ui.gesturepwd.SetGesturePwdActivity;

class GesturePwdSetClickListener implements View.OnClickListener {

    private final GesturePwdFragment fragment;

    GesturePwdSetClickListener(GesturePwdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), SetGesturePwdActivity.class);
        intent.putExtra("change", true);
        intent.putExtra("type", 1);
        intent.putExtra("close", false);
        fragment.startActivity(intent);
    }
}
