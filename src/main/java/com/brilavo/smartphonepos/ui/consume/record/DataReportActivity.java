/*
 * Screen that shows a TradeRecordFragment below a TitleFragment declared in the layout. Its
 * TitleInterface methods either forward to the title fragment or do nothing. The right-side click
 * and visibility calls drive the title's left button, and setLeftButton adds an icon button. The
 * back key is offered to the record fragment before the default handling.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.ResultCallback;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;

public class DataReportActivity extends BaseFragmentActivity implements TitleInterface, ResultCallback {

    /**
     * Set only in onCreate from the layout; it stays null until then, hence the null checks in the
     * title methods.
     */
    private TitleFragment titleFragment;
    private TradeRecordFragment combined;
    private Fragment contentFragment;

    /**
     * Only records which fragment is the content; it must run after combined is created, or
     * contentFragment would be null.
     */
    private void setDefaultFragment() {
        contentFragment = combined;
    }

    @Override
    public void setTitleRes(int res) {
        if (titleFragment != null)
            titleFragment.setTitleBackgroundColor(res);
    }

    @Override
    public void onFragmentResult(int code, Bundle result) {

    }

    @Override
    public void setRightClickListener(View.OnClickListener l) {
        // A right-side listener is installed on the title's left button.
        if (titleFragment != null) {
            titleFragment.setLeftButtonClickListener(l);
        }
    }

    @Override
    public void setTitle(String title) {
        if (titleFragment != null) {
            titleFragment.setTitleText(title);
        }

    }

    @Override
    public void setRightVisible(boolean visible) {
        // Right-side visibility likewise toggles the title's left button.
        if (titleFragment != null) {
            titleFragment.setLeftButtonVisible(visible);
        }
    }

    @Override
    public void setRightIconRes(int res) {

    }

    @Override
    public void setLeftButton(String label, View.OnClickListener l) {
        if (titleFragment != null) {
            titleFragment.addIconButton(label, l);
        }
    }

    @Override
    public void setLeftVisible(boolean visible) {

    }

    @Override
    public void setRightButton(String label, View.OnClickListener l) {

    }

    @Override
    public void setBackVisible(boolean visible) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent status bar needs API 19 or later; older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_data_report);
        // Requires the layout to declare a TitleFragment with id title; otherwise the cast yields
        // null and every title call is skipped.
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
        FragmentTransaction
                transaction = getSupportFragmentManager().beginTransaction();

        combined = new TradeRecordFragment();
        transaction.add(R.id.main, combined, "cancleTradeFragment");
        // commitAllowingStateLoss lets the add go through even after state has been saved, at the
        // risk of the transaction being lost if state is restored.
        transaction.commitAllowingStateLoss();

        // Runs after titleFragment is looked up, so the listener reaches the title's left button.
        setRightClickListener(new DataReportBackListener(this));

        setDefaultFragment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When the record fragment consumes the back key, the activity does not close;
            // otherwise the default back handling runs.
            if (combined.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
