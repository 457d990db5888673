/*
 * Runs automatic initialisation or hands over to login. onCreate continues only for an intent with
 * type 1 or when this activity is the task root; otherwise it finishes at once. With
 * AppData.autoInitEnabled and autoInitAllowed both set, it shows a non-cancelable loading dialog
 * and starts WelcomeInitRunnable on a new thread. Otherwise it opens LoginActivity and finishes.
 */
package com.brilavo.smartphonepos.ui.account;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.sxnx.R;

public class WelcomeInitActivity extends BaseFragmentActivity {
    private LoadingDialog2 loadingDialog;
    private Handler handler = new WelcomeInitHandler(this);
    WelcomeInitActivity activity;

    /**
     * Shows the dialog only when it is not already showing, but updates the message either way. A
     * null message leaves the text unchanged by this method.
     */
    private void showLoading(String message) {
        if (null != loadingDialog) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
                if (null != message) {
                    loadingDialog.setMessage(message);
                }
            } else {
                if (null != message) {
                    loadingDialog.setMessage(message);
                }
            }
        }
    }

    final void hideLoading() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status flag is applied only on API 19 and later, where it exists.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity = this;
        setContentView(R.layout.layout_welcome_init);
        findViewById(R.id.ll_loginBg).setBackgroundResource(R.drawable.bkg_login);
        if ((getIntent() != null && getIntent().getIntExtra("type", 0) == 1) || isTaskRoot()) {
            if (AppData.autoInitEnabled && AppData.autoInitAllowed) {
                loadingDialog = new LoadingDialog2(activity, R.style.dialogstyle2);
                // Non-cancelable, so back cannot dismiss the dialog while the init thread runs.
                loadingDialog.setCancelable(false);
                showLoading("收银台初始化");

                new Thread(new WelcomeInitRunnable(this)).start();
            } else {
                startActivity(new Intent(activity, LoginActivity.class));
                finish();
            }
        } else {
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        hideLoading();
        // Clearing the field makes any later showLoading call do nothing.
        loadingDialog = null;
        super.onDestroy();
    }

}
