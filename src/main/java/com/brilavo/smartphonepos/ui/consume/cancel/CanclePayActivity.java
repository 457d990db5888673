/*
 * Hosts the cancel-payment flow: one ready fragment under a shared title bar fragment. onCreate
 * passes the launching intent's extras as the fragment's arguments, records it as the current
 * fragment, adds it to the main container and wires the title's left button to finish the
 * activity. Activity results and back presses go to the current fragment first. The title-bar
 * setters delegate to the title fragment only when it exists; the right-click and right-visibility
 * setters drive its left button.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;

public class CanclePayActivity extends BaseFragmentActivity implements
        TitleInterface {

    private TitleFragment titleFragment;


    private CancleReadyFragment readyFragment;


    private BaseFragment currentFragment;


    /**
     * Every result is routed to the current fragment rather than to super, so the fragment that
     * launched the request receives it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar flag is set only on API level 19 and above.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_layout);
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(
                R.id.title);

        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        readyFragment = new CancleReadyFragment();
        // If the intent carried no extras, getExtras returns null and the fragment starts with no
        // arguments.
        readyFragment.setArguments(getIntent().getExtras());
        // Must be set before any key event or result arrives, because onKeyDown dereferences
        // currentFragment without a null check.
        currentFragment = readyFragment;
        transaction.add(R.id.main, currentFragment, "cancleTradeFragment");
        // Commits even if the state was already saved; in that case the added fragment may be lost
        // on restore.
        transaction.commitAllowingStateLoss();
        // Lets the title's left button finish the activity; this is skipped silently when no title
        // fragment was found.
        setRightClickListener(new FinishActivityClickListener(this));
        setupFragments();
    }

    private void setupFragments() {
    }

    /**
     * Back goes to the current fragment first; only if it declines does the default handling
     * finish the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /* 输入页面标题栏返回由输入页面自己处理 */
        if (keyCode == KeyEvent.KEYCODE_BACK
                && currentFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void setBackVisible(boolean visible) {
    }

    @Override
    public void setTitleRes(int color) {
        if (titleFragment != null) {
            titleFragment.setTitleBackgroundColor(color);
        }
    }

    @Override
    public void setRightIconRes(int res) {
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
            titleFragment.setLeftButtonVisible(visible);
        }
    }

    @Override
    public void setLeftVisible(boolean visible) {
    }

    @Override
    public void setLeftButton(String text, View.OnClickListener listener) {
        if (titleFragment != null) {
            titleFragment.addIconButton(text, listener);
        }
    }

    @Override
    public void setRightButton(String text, View.OnClickListener listener) {

    }
}
