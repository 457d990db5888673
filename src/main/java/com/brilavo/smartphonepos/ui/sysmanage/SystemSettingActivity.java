/*
 * Hosts a system-setting page under a shared title bar, chosen by the "page" Intent extra; page 0,
 * the default, shows the auto-login app choice. Title calls from the page go through
 * TitleInterface to the TitleFragment taken from the layout. Each call is guarded, so nothing
 * happens before onCreate has found that fragment.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;

public class SystemSettingActivity extends BaseFragmentActivity implements TitleInterface {
    private TitleFragment titleFragment;
    private Fragment contentFragment;

    @Override
    public void setTitleRes(int resid) {
        if (titleFragment != null) {
            titleFragment.setTitleBackgroundColor(resid);
        }
    }

    @Override
    public void setRightClickListener(View.OnClickListener listener) {
        // Interface "right" calls are routed to the title fragment's left button, both for its
        // click listener and for its visibility.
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
    public void setRightIconRes(int iconRes) {
    }

    @Override
    public void setLeftButton(String s, View.OnClickListener listener) {
        // The label is always passed as an icon button whatever its content, unlike
        // setRightButton.
        if (titleFragment != null) {
            titleFragment.addIconButton(s, listener);
        }
    }

    @Override
    public void setLeftVisible(boolean visible) {
        if (titleFragment != null) {
            titleFragment.setExtraViewsVisible(visible);
        }
    }

    @Override
    public void setRightButton(String s, View.OnClickListener listener) {
        // Null labels are skipped. A label containing ".png", such as "menu.png", becomes an icon,
        // and any other label, such as "Done", becomes white text.
        if (titleFragment != null && s != null) {
            if (s.indexOf(".png") != -1) {
                titleFragment.addIconButton(s, listener);
            } else {
                titleFragment.addWhiteTextButton(s, listener);
            }
        }
    }

    @Override
    public void setBackVisible(boolean visible) {
        if (titleFragment != null) {
            titleFragment.setTitleVisible(visible);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent status bar only on API 19 and up, where the flag is defined.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_layout_menu);
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Intent intent = getIntent();
        int pos = intent.getIntExtra("page", 0);
        // Only page 0 is mapped, and an absent extra defaults to it.
        switch (pos) {
            case 0:
                contentFragment = new AppAutoLoginFragment();
                break;
            default:
                break;
        }
        ft.add(R.id.main, contentFragment);
        // Allowing state loss avoids an exception after state has been saved, at the cost of
        // possibly losing the added fragment.
        ft.commitAllowingStateLoss();
    }

}
