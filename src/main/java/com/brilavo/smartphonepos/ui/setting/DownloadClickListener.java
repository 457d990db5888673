/*
 * Click listener that opens DoDownLoadMYActivity from the communication settings fragment.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.content.Intent;
import android.view.View;

import com.brilavo.smartphonepos.ui.handover.DoDownLoadMYActivity;

class DownloadClickListener implements View.OnClickListener {
    final CommSettingFragment fragment;

    DownloadClickListener(CommSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The fragment's hosting activity is both the intent context and the starter, so the
        // fragment must be attached when the click arrives.
        Intent intent = new Intent(fragment.getActivity(), DoDownLoadMYActivity.class);
        fragment.getActivity().startActivity(intent);
    }
}
