/*
 * Hosts SubmitPicFragment in the main container and acts as its TitleInterface by forwarding title
 * calls to the TitleFragment declared in the layout. onCreate passes the launching intent's extras
 * to the fragment as its arguments. It also sets the title's left button to an
 * ActivityFinishListener holding this activity. The forwarding methods skip their call when the
 * title fragment was not found.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;

import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;

public class SubmitPicActivity extends BaseFragmentActivity implements TitleInterface{

    private SubmitPicFragment picFragment;
    private TitleFragment titleFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent status bars need API 19 (KitKat); older versions keep the default window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_layout);
        // The title fragment is declared in the layout, so it can only be looked up after
        // setContentView; the content fragment is added in code instead.
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        picFragment = new SubmitPicFragment();
        // The intent's extras become the fragment's arguments, so the fragment reads the same keys
        // the caller put in the intent.
        picFragment.setArguments(getIntent().getExtras());
        fragmentTransaction.add(R.id.main, picFragment);
        fragmentTransaction.commit();
        titleFragment.setLeftButtonClickListener(new ActivityFinishListener(this));
    }

    @Override
    public void setTitleRes(int bgRes) {
        if (titleFragment != null) {
            titleFragment.setTitleBackgroundColor(bgRes);
        }
    }

    @Override
    public void setRightClickListener(View.OnClickListener onClickListener) {
        if (titleFragment != null) {
            titleFragment.setLeftButtonClickListener(onClickListener);
        }
    }

    @Override
    public void setTitle(String title) {
        if (titleFragment != null) {
            titleFragment.setTitleText(title);
        }
    }

    @Override
    public void setRightIconRes(int rightIconRes) {

    }

    @Override
    public void setRightButton(String title,
                               View.OnClickListener rightButtonClickListener) {
        if (titleFragment != null) {
            if (title != null) {
                // A title containing ".png" is treated as an icon name and becomes an icon button,
                // for example "ok.png"; any other text becomes a white text button, and a null
                // title adds nothing.
                if (title.indexOf(".png") != -1) {
                    titleFragment.addIconButton(title, rightButtonClickListener);
                } else {
                    titleFragment.addWhiteTextButton(title, rightButtonClickListener);
                }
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
    public void setLeftButton(String titleText,
                              View.OnClickListener leftButtonClickListener) {
        if (titleFragment != null) {
            titleFragment.addIconButton(titleText, leftButtonClickListener);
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
        if (titleFragment != null) {
            titleFragment.setExtraViewsVisible(visible);
        }
    }
}
