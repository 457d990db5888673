/*
 * Screen that hosts a title bar fragment from its layout and a ManagerTradeFragment added into
 * R.id.main, with the title taken from the xfcx string. The TitleInterface setters forward to
 * titleFragment whenever it is set; the right-side setters map onto the fragment's left button
 * calls, while setRightIconRes and setBackVisible do nothing. Activity results are handed on to
 * the trade fragment.
 */
package com.brilavo.smartphonepos.ui.consume.order;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;

/**
 * @Description 交易查询界面
 */

public class ManagerTradeActivity extends BaseFragmentActivity implements TitleInterface {
    private TitleFragment titleFragment;
    private ManagerTradeFragment tradeFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar flag exists only from API 19, so older versions skip it.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_layout);
        // The title fragment is declared in the layout, so this lookup works only after
        // setContentView.
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
        titleFragment.setTitleText(getString(R.string.xfcx));
        tradeFragment = new ManagerTradeFragment();
        FragmentTransaction fragmentTransaction
                = getSupportFragmentManager().beginTransaction();
        // commit only schedules the transaction, so the trade fragment's views exist once it has
        // run, not right after this call.
        fragmentTransaction.add(R.id.main, tradeFragment);
        fragmentTransaction.commit();
        // 设置监听
        setRightClickListener(new ActivityFinishClickListener(this));
    }

    /**
     * 按下按键
     *
     * @param keyCode  按键的代码
     * @param keyEvent 按键KeyEvent的值
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        // Plain delegation: all key handling, back included, stays with the base class.
        return super.onKeyDown(keyCode, keyEvent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the trade fragment, behind a null check because the fragment is only
        // created in onCreate.
        if (tradeFragment != null) {
            tradeFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    // 设置标题背景
    @Override
    public void setTitleRes(final int resId) {
        if (titleFragment != null) {
            titleFragment.setTitleBackgroundColor(resId);
        }
    }

    // 设置监听
    @Override
    public void setRightClickListener(final View.OnClickListener listener) {
        // Despite the name, this installs the listener on the title fragment's left button;
        // onCreate uses it for its header click.
        if (titleFragment != null) {
            titleFragment.setLeftButtonClickListener(listener);
        }
    }

    // 设置标题
    @Override
    public void setTitle(final String title) {
        if (titleFragment != null) {
            titleFragment.setTitleText(title);
        }
    }

    // 设置按钮是否可见
    @Override
    public void setRightVisible(final boolean show) {
        if (titleFragment != null) {
            // Likewise, this toggles the left button's visibility.
            titleFragment.setLeftButtonVisible(show);
        }
    }

    @Override
    public void setRightIconRes(final int resId) {
    }

    // 设置按钮文字
    @Override
    public void setLeftButton(final String name,
                              final View.OnClickListener listener) {
        if (titleFragment != null) {
            titleFragment.addIconButton(name, listener);
        }
    }

    // 设置后退与header的可见
    @Override
    public void setLeftVisible(boolean show) {
        if (titleFragment != null) {
            // Toggles the title fragment's extra views rather than a single back button.
            titleFragment.setExtraViewsVisible(show);
        }
    }

    // 设置右侧按钮
    @Override
    public void setRightButton(String name, View.OnClickListener listener) {
        if (titleFragment != null) {
            titleFragment.addWhiteTextButton(name, listener);
        }
    }

    @Override
    public void setBackVisible(boolean visible) {
    }
}
