/*
 * Hosts a two-step flow in the R.id.main container. A ManagerPwdFragment is shown first, and when
 * it reports a password result, ManagerPwdCallback replaces it with a ChangeAmountFragment.
 * currentFragment tracks whichever of the two is showing, and back-key presses and activity
 * results are forwarded to it. The title bar is a TitleFragment declared in the layout, so the
 * TitleInterface setters reach it only after onCreate has looked it up.
 */
package com.brilavo.smartphonepos.ui.consume.changeamt;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;
import com.brilavo.smartphonepos.ui.manager.ManagerPwdFragment;

public class ChangeAmountActivity extends BaseFragmentActivity
        implements TitleInterface {

    /**
     * Set in onCreate and reassigned by ManagerPwdCallback. onKeyDown dereferences it without a
     * null check, so it must be set before any key event arrives.
     */
    BaseFragment currentFragment;
    ChangeAmountFragment amountFragment;
    private ManagerPwdFragment managerPwdFragment;
    private int type;
    private TitleFragment titleFragment;

    private void initViews() {

    }

    @Override
    public void setTitleRes(int colorRsId) {
        // titleFragment stays null until onCreate finds it, so title calls made earlier are
        // dropped.
        if (titleFragment != null) {
            titleFragment.setTitleBackgroundColor(colorRsId);
        }
    }

    @Override
    public void setRightClickListener(View.OnClickListener listener) {
        if (titleFragment != null) {
            titleFragment.setLeftButtonClickListener(listener);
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
        if (titleFragment != null) {
            titleFragment.setTitleVisible(visible);
        }
    }

    @Override
    public void setRightIconRes(int closeSrc) {

    }

    @Override
    public void setLeftButton(String title, View.OnClickListener listener) {
        if (titleFragment != null) {
            titleFragment.addWhiteTextButton(title, listener);
        }
    }

    @Override
    public void setLeftVisible(boolean visible) {

    }

    @Override
    public void setRightButton(String title, View.OnClickListener listener) {

    }

    @Override
    public void setBackVisible(boolean visible) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the visible fragment; super is not called.
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_layout);
        // The lookup works only after setContentView has inflated the layout that declares the
        // title fragment.
        titleFragment = (TitleFragment) getSupportFragmentManager()
                .findFragmentById(R.id.title);

        type = getIntent().getIntExtra("type", 1);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        managerPwdFragment = new ManagerPwdFragment();
        // The password fragment comes first; the amount fragment is created only when its callback
        // fires.
        currentFragment = managerPwdFragment;
        managerPwdFragment.setCallback(new ManagerPwdCallback(this));
        transaction.add(R.id.main, currentFragment, "cancleTradeFragment");
        // commitAllowingStateLoss commits even if the activity state has already been saved, so
        // the change may be lost on restore.
        transaction.commitAllowingStateLoss();
        // The close button finishes the activity without setting a result.
        setRightClickListener(new CloseClickListener(this));
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is offered to the current fragment first; if its onKeyDown returns true the key
            // is consumed, otherwise the default activity handling runs.
            if (currentFragment.onKeyDown(keyCode, event)) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
