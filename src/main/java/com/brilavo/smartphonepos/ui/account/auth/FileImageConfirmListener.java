/*
 * Returns the chosen images to the calling activity. With nothing selected it shows a toast and
 * stays open. Otherwise it joins selectedPaths with commas (for example "a.jpg,b.jpg") and puts
 * that string in extra "path", with initialPosition in "position". It then sets RESULT_OK and
 * finishes the activity.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

class FileImageConfirmListener implements View.OnClickListener {
    final FileImageFragment owner;

    FileImageConfirmListener(FileImageFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {
        if (this.owner.selectedPaths.size() == 0) {
            Toast.makeText(this.owner.activity, "请选择图片",1000).show();
            return;
        }
        StringBuffer sb = new StringBuffer("");
        for (int i = 0; i < this.owner.selectedPaths.size(); i++) {
            sb.append(this.owner.selectedPaths.get(i));
            if (i != this.owner.selectedPaths.size() - 1) {
                sb.append(",");
            }
        }
        Intent intent = new Intent();
        intent.putExtra("path", sb.toString());
        intent.putExtra("position", this.owner.initialPosition);
        this.owner.getActivity().setResult(Activity.RESULT_OK, intent);
        this.owner.getActivity().finish();
    }
}
