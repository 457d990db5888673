/*
 * Opens AddRemarkActivity with the order's current remark under "content", started from the host
 * activity with request code 1005, so the result reaches the activity's onActivityResult rather
 * than this fragment's.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brilavo.smartphonepos.ui.consume.remark.AddRemarkActivity;

class RemarkButtonListener implements View.OnClickListener {
    final PayConsumeFragment fragment;

    RemarkButtonListener(PayConsumeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.fragment.getActivity(), AddRemarkActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("content", this.fragment.payOrder.getRemark());
        intent.putExtras(bundle);
        this.fragment.getActivity().startActivityForResult(intent, 1005);
    }
}
