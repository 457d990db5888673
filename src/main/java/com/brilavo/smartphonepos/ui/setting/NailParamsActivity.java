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

/**
 * Hosts NailParamsFragment under a TitleFragment and routes TitleInterface calls to it; each call
 * is a no-op until the title fragment is found in onCreate.
 */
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
    public void setBackVisible(boolean flag)
    {
        if(titleFragment != null)
            titleFragment.setTitleVisible(flag);
    }

    @Override
    public void setLeftButton(String s, android.view.View.OnClickListener onclicklistener)
    {
        if(titleFragment != null)
            titleFragment.addIconButton(s, onclicklistener);
    }

    @Override
    public void setLeftVisible(boolean flag)
    {
        if(titleFragment != null)
            titleFragment.setExtraViewsVisible(flag);
    }

    @Override
    public void setRightButton(String s, android.view.View.OnClickListener onclicklistener)
    {
        if(titleFragment != null && s != null)
        {
            // Any text containing ".png" becomes an icon button, other text a white text button;
            // null text adds nothing.
            if(s.indexOf(".png") != -1)
            {
                titleFragment.addIconButton(s, onclicklistener);
                return;
            }
            titleFragment.addWhiteTextButton(s, onclicklistener);
        }
    }

    /**
     * Right click and right visibility calls drive the title's left button.
     */
    @Override
    public void setRightClickListener(android.view.View.OnClickListener onclicklistener)
    {
        if(titleFragment != null)
            titleFragment.setLeftButtonClickListener(onclicklistener);
    }

    @Override
    public void setRightIconRes(int i)
    {
    }

    @Override
    public void setRightVisible(boolean flag)
    {
        if(titleFragment != null)
            titleFragment.setLeftButtonVisible(flag);
    }

    @Override
    public void setTitle(String s)
    {
        if(titleFragment != null)
            titleFragment.setTitleText(s);
    }

    /**
     * Sets the title background colour from the given value, not the title text.
     */
    @Override
    public void setTitleRes(int i)
    {
        if(titleFragment != null)
            titleFragment.setTitleBackgroundColor(i);
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        if(Build.VERSION.SDK_INT >= 19)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_layout);
        titleFragment = (TitleFragment)getSupportFragmentManager().findFragmentById(R.id.title);
        fragment = new com.brilavo.smartphonepos.ui.setting.NailParamsFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.main, fragment, "NailParamsFragment").commit();
    }
}
