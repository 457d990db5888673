/*
 * Returns the chosen filter to the caller. On click it packs the trimmed start and end text and
 * the checked status and type ids into an intent, sets that intent as an OK result and finishes
 * the activity.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.content.Intent;
import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final FilterFragment fragment;

    ConfirmClickListener(FilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("starttime", fragment.startView.getText().toString().trim());
        intent.putExtra("endtime", fragment.endView.getText().toString().trim());
        intent.putExtra("status", fragment.statusCheckedId);
        intent.putExtra("type", fragment.typeCheckedId);
        fragment.getActivity().setResult(fragment.getActivity().RESULT_OK, intent);
        fragment.getActivity().finish();
    }
}
