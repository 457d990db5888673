/*
 * When the fragment's picChanged flag is set, shows the uploading dialog and starts UploadTask on
 * a new thread. Otherwise it only shows the choice_pic_first toast.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.view.View;

import com.brilavo.smartphonepos.sxnx.R;

class SubmitClickListener implements View.OnClickListener {
    final SubmitPicFragment owner;

    SubmitClickListener(SubmitPicFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {
        if (this.owner.picChanged) {
            this.owner.showLoading(this.owner.getString(R.string.uploading));
            new Thread(new UploadTask(this)).start();
            return;
        }
        this.owner.showToast(this.owner.getString(R.string.choice_pic_first), 3000);
    }
}
