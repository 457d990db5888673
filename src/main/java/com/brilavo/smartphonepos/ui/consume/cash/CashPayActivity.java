/*
 * Hosts the cash-payment screen. It inflates a layout holding a title fragment and a main
 * container, then adds a CashPayFragment to the container, copying the launching intent's "money"
 * and "currency_sign" extras into the fragment's arguments. It implements TitleInterface by
 * forwarding calls to the title fragment found under R.id.title, and each forward is skipped when
 * that fragment is absent. The title button's listener is a FinishClickListener, so tapping that
 * button just closes the activity.
 */
package com.brilavo.smartphonepos.ui.consume.cash;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;

public class CashPayActivity extends BaseFragmentActivity implements TitleInterface {

    private Fragment currentFragment;
    private CashPayFragment payFragment;
    private TitleFragment titleFragment;

    private void showPayFragment() {
        currentFragment = payFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar flag is only added from API level 19 onward, so older devices
        // keep the default status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_layout);
        // This lookup must happen before setRightClickListener below: if the title fragment is
        // null then, the close listener is silently dropped.
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        payFragment = new CashPayFragment();
        Intent intent = getIntent();
        // May be null when the caller passed no amount; the fragment then shows a toast and
        // finishes this activity itself.
        String money = intent.getStringExtra("money");
        Bundle bundle = new Bundle();
        bundle.putString("money", money);
        bundle.putString("currency_sign", intent.getStringExtra("currency_sign"));
        payFragment.setArguments(bundle);
        transaction.add(R.id.main, payFragment, "cashPayFragment");
        // Allowing state loss keeps the add from throwing if state was already saved, at the cost
        // that the transaction can be lost on restore.
        transaction.commitAllowingStateLoss();
        setRightClickListener(new FinishClickListener(this));
        showPayFragment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setTitle(String titleStr) {
        // Every forwarding method guards on the title fragment, so calls before or without it are
        // no-ops.
        if (titleFragment != null) {
            titleFragment.setTitleText(titleStr);
        }
    }

    @Override
    public void setTitleRes(int resId) {
        if (titleFragment != null) {
            titleFragment.setTitleBackgroundColor(resId);
        }
    }

    @Override
    public void setBackVisible(boolean b) {

    }

    @Override
    public void setLeftVisible(boolean b) {

    }

    /**
     * Forwards visibility to the title fragment's left button.
     */
    @Override
    public void setRightVisible(boolean b) {
        if (titleFragment != null) {
            titleFragment.setLeftButtonVisible(b);
        }
    }

    @Override
    public void setLeftButton(String label, View.OnClickListener listener) {
        if (titleFragment != null) {
            titleFragment.addIconButton(label, listener);
        }
    }

    @Override
    public void setRightButton(String label, View.OnClickListener listener) {

    }

    @Override
    public void setRightIconRes(int resId) {

    }

    /**
     * The listener is attached to the title fragment's left button.
     */
    @Override
    public void setRightClickListener(View.OnClickListener listener) {
        if (titleFragment != null) {
            titleFragment.setLeftButtonClickListener(listener);
        }
    }
}
