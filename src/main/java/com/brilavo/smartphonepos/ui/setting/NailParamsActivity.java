/*
 * Hosts NailParamsFragment under a title bar and implements TitleInterface by forwarding calls to
 * the TitleFragment looked up in onCreate. Each forwarder does nothing while titleFragment is
 * null, which is the case until onCreate has found it. Some calls land on differently named title
 * methods. The right click listener and right visibility drive the title's left button, and
 * setTitleRes sets a background color.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;

import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;

public class NailParamsActivity extends BaseFragmentActivity
    implements TitleInterface
{

    private Fragment fragment;
    private TitleFragment titleFragment;

    public NailParamsActivity()
    {
        fragment = null;
        titleFragment = null;
    }

    @Override
    public void setBackVisible(boolean visible)
    {
        if(titleFragment != null)
            titleFragment.setTitleVisible(visible);
    }

    @Override
    public void setLeftButton(String text, android.view.View.OnClickListener listener)
    {
        if(titleFragment != null)
            titleFragment.addIconButton(text, listener);
    }

    @Override
    public void setLeftVisible(boolean visible)
    {
        if(titleFragment != null)
            titleFragment.setExtraViewsVisible(visible);
    }

    @Override
    public void setRightButton(String text, android.view.View.OnClickListener listener)
    {
        if(titleFragment != null && text != null)
        {
            // Text containing ".png" becomes an icon button and any other text becomes a white
            // text button. Null text adds nothing.
            if(text.indexOf(".png") != -1)
            {
                titleFragment.addIconButton(text, listener);
                return;
            }
            titleFragment.addWhiteTextButton(text, listener);
        }
    }

    @Override
    public void setRightClickListener(android.view.View.OnClickListener listener)
    {
        if(titleFragment != null)
            titleFragment.setLeftButtonClickListener(listener);
    }

    @Override
    public void setRightIconRes(int resId)
    {
    }

    @Override
    public void setRightVisible(boolean visible)
    {
        if(titleFragment != null)
            titleFragment.setLeftButtonVisible(visible);
    }

    @Override
    public void setTitle(String title)
    {
        if(titleFragment != null)
            titleFragment.setTitleText(title);
    }

    @Override
    public void setTitleRes(int colorRes)
    {
        if(titleFragment != null)
            titleFragment.setTitleBackgroundColor(colorRes);
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // The translucent status flag needs API 19, so older versions skip it.
        if(Build.VERSION.SDK_INT >= 19)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_layout);
        // Must run after setContentView, which inflates the layout that holds R.id.title.
        titleFragment = (TitleFragment)getSupportFragmentManager().findFragmentById(R.id.title);
        fragment = new com.brilavo.smartphonepos.ui.setting.NailParamsFragment();
        // The content fragment goes into R.id.main under the tag "NailParamsFragment", so
        // findFragmentByTag can find it again.
        getSupportFragmentManager().beginTransaction().add(R.id.main, fragment, "NailParamsFragment").commit();
    }
}
