/*
 * Hosts the device activation screen. onCreate sets up the window, inflates a layout that holds a
 * TitleFragment with id title, adds a new ActivateDeviceFragment into the main container and binds
 * the title's left button. The TitleInterface methods let that fragment change the title bar. Each
 * one that does something goes to titleFragment only when it is set; the others do nothing.
 */
package com.brilavo.smartphonepos.ui.account;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;

public class ActivateDeviceActivity extends BaseFragmentActivity implements TitleInterface {

    /**
     * Found in onCreate after setContentView, so it is null until then; the guarded setters skip
     * their work while it is null.
     */
    private TitleFragment titleFragment;

    @Override
    public void setTitleRes(int id) {

    }

    @Override
    public void setTitle(String title) {
        if (titleFragment != null) {
            titleFragment.setTitleText(title);
        }
    }

    //是否显示右按钮
    @Override
    public void setRightVisible(boolean visible) {
        if (titleFragment != null) {
            titleFragment.setLeftButtonVisible(visible);
        }
    }

    @Override
    public void setRightButton(String buttonText, View.OnClickListener onClickListener) {

    }

    @Override
    public void setRightClickListener(View.OnClickListener onClickListener) {

    }

    @Override
    public void setRightIconRes(int id) {

    }

    @Override
    public void setLeftButton(String buttonText, View.OnClickListener onClickListener) {
        if (titleFragment != null) {
            titleFragment.addIconButton(buttonText, onClickListener);
        }
    }

    @Override
    public void setLeftVisible(boolean visible) {

    }

    @Override
    public void setBackVisible(boolean visible) {

    }

    private ActivateDeviceFragment deviceFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A translucent status bar needs KitKat (API 19) or later, so older devices keep the
        // default window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_layout);
        // The title fragment comes from the inflated layout, so this lookup must follow
        // setContentView or it finds nothing.
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
        // 新建一个fragment用来显示设备激活界面
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        deviceFragment = new ActivateDeviceFragment();
        // Each run of onCreate adds a new activation fragment to the main container. The
        // transaction is committed at once and no back stack entry is added.
        transaction.add(R.id.main, deviceFragment);
        transaction.commit();
        // Uses titleFragment with no null check, so the layout must hold a TitleFragment with id
        // title.
        titleFragment.setLeftButtonClickListener(new FinishClickListener(this));
    }
}
