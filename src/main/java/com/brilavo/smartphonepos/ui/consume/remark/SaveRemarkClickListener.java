/*
 * Save action for the remark editor: it returns the typed text to the caller under the key
 * "content" with RESULT_OK and then closes the screen. SellTagInfoFragment reads the same key to
 * prefill the text.
 */
package com.brilavo.smartphonepos.ui.consume.remark;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class SaveRemarkClickListener implements View.OnClickListener {

    final SellTagInfoFragment fragment;

    SaveRemarkClickListener(SellTagInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String content = fragment.inputEditText.getText().toString();

        Intent intent = new Intent();

        Bundle bundle = new Bundle();

        bundle.putString("content", content);

        intent.putExtras(bundle);

        fragment.getActivity().setResult(Activity.RESULT_OK, intent);

        fragment.getActivity().finish();
    }
}
