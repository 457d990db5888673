/*
 * Shows a short result notice, chosen by the "fragment" extra and stretched over the whole
 * display, then closes itself after two seconds. SuccessPageHandler receives the delayed message,
 * hides the notice and finishes the page; the back key is swallowed, so the page stays up for the
 * full delay.
 */
package com.brilavo.smartphonepos.ui.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.sxnx.R;

public class SuccessPage extends Activity {
    TextView noticeView;
    private Handler delayHandler = new SuccessPageHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notice);
        FrameLayout layout = (FrameLayout) findViewById(R.id.root);
        // The root's layout params take the display's width and height, so the dialog layout fills
        // the screen.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.height = height;
        params.width = width;
        this.noticeView = (TextView) findViewById(R.id.tv_notice);
        // Any other or missing value leaves the layout's own text in the notice.
        String from = getIntent().getStringExtra("fragment");
        if ("transfer".equals(from)) {
            this.noticeView.setText(getString(R.string.transfer_success));
        } else if ("withdraw".equals(from)) {
            this.noticeView.setText(getString(R.string.withdraw_success));
        } else if ("paySuccess".equals(from)) {
            this.noticeView.setText(getString(R.string.charge_success));
        } else if ("payFailed".equals(from)) {
            this.noticeView.setText(getString(R.string.charge_failed));
        }
        // The delay is 2000 ms; the handler does not look at the what value of 0.
        this.delayHandler.sendEmptyMessageDelayed(0, 2000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
