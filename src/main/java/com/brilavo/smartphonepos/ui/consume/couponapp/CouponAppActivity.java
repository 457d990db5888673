/*
 * Hosts a CouponAppFragment below a title bar and hands it the launching intent's extras as its
 * arguments. Activity results and key presses go to the fragment first. The title-bar methods
 * delegate to the TitleFragment found in the layout, and several of them do nothing. The title's
 * button is wired to close the activity.
 */
package com.brilavo.smartphonepos.ui.consume.couponapp;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;

public class CouponAppActivity extends BaseFragmentActivity implements TitleInterface
{
    private TitleFragment titleFragment;
    private CouponAppFragment couponFragment;

    /**
     * Results of activities started through this activity, such as the scanner that
     * ScanClickListener launches, arrive here and are passed on to the fragment, which would not
     * receive them otherwise.
     */
    @Override
    protected void onActivityResult(int requestCode , int resultCode , Intent data)
    {
        if (null != couponFragment)
        {
            couponFragment.onActivityResult(requestCode , resultCode , data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // From API 19 on, the status bar is made translucent so the layout can draw beneath it.
        if (Build.VERSION.SDK_INT >= 19)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_layout);
        // 获得fragment
        FragmentManager fm = getSupportFragmentManager();
        // The cast relies on activity_layout holding a TitleFragment with the id title; otherwise
        // the lines that follow fail.
        TitleFragment fragment = (TitleFragment)
                fm.findFragmentById(R.id.title);
        titleFragment = fragment;
        fragment.setTitleText(getString(R.string.xfcx));

        couponFragment = new CouponAppFragment();
        // The intent extras, which may be null, become the fragment's arguments unchanged.
        Bundle args = getIntent().getExtras();
        couponFragment.setArguments(args);
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.main , couponFragment);
        ft.commit();

        // setRightClickListener wires the title fragment's left button, so that button closes the
        // activity.
        this.setRightClickListener(new FinishClickListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode , KeyEvent event)
    {
        if (null != couponFragment)
        {
            // The fragment sees each key first; only keys it does not consume reach the default
            // handling, such as back closing the activity.
            if(couponFragment.onKeyDown(keyCode , event)){
                return true;
            }
        }
        return super.onKeyDown(keyCode , event);
    }

    @Override
    public void setTitle(String title)
    {
        if (null != titleFragment)
            titleFragment.setTitleText(title);
    }

    @Override
    public void setTitleRes(int res)
    {
        // The int is passed on as the title's background colour, not as text.
        if (null != titleFragment)
            titleFragment.setTitleBackgroundColor(res);
    }

    @Override
    public void setLeftButton(String text , View.OnClickListener l)
    {
        if (null != titleFragment)
            titleFragment.addIconButton(text , l);
    }

    @Override
    public void setLeftVisible(boolean visibility)
    {

    }

    @Override
    public void setRightButton(String text , View.OnClickListener l)
    {
    }

    @Override
    public void setRightClickListener(View.OnClickListener l)
    {
        if (null != titleFragment)
            titleFragment.setLeftButtonClickListener(l);
    }

    @Override
    public void setRightVisible(boolean visibility)
    {
        if (null != titleFragment)
            titleFragment.setLeftButtonVisible(visibility);
    }

    @Override
    public void setRightIconRes(int res)
    {
    }

    @Override
    public void setBackVisible(boolean visibility)
    {
    }
}
