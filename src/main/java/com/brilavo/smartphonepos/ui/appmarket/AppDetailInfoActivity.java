/*
 * Hosts an app-market detail screen made of a title fragment and a content fragment. On creation
 * it sets the layout, looks up the TitleFragment declared there, sets its text, and places an
 * AppInfoFragment carrying the launching intent's "data" parcelable into R.id.main. The
 * TitleInterface methods forward to that title fragment and do nothing while it is still null. Key
 * presses go to the first BuyAppFragment in the fragment manager when one is present.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;

import java.util.List;

/**
 * 文件：com.brilavo.smartphonepos.ui.appmarket
 */
public class AppDetailInfoActivity extends BaseFragmentActivity implements TitleInterface {
    /**
     * Null until registerNetworkReceiver finds it in the inflated layout, which is why every
     * setter checks it first.
     */
    private TitleFragment titleFragment;
    private Fragment contentFragment;
    @Override
    public void setTitleRes(int resId) {
        if (titleFragment != null) {
            titleFragment.setTitleBackgroundColor(resId);
        }
    }

    /**
     * The listener passed here becomes the title fragment's left-button click listener.
     */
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
    public void setRightVisible(boolean isRight) {
        if (titleFragment!=null){
            titleFragment.setLeftButtonVisible(isRight);
        }
    }

    @Override
    public void setRightIconRes(int resId) {

    }

    @Override
    public void setLeftButton(String text, View.OnClickListener listener) {
        if (titleFragment != null) {
            titleFragment.addIconButton(text, listener);
        }
    }

    @Override
    public void setLeftVisible(boolean isVisible) {
        if (titleFragment != null) {
            titleFragment.setExtraViewsVisible(isVisible);
        }
    }

    /**
     * Text containing ".png" becomes an icon button and any other text a white text button. For
     * example, "back.png" gives an icon and "Done" gives a text button, while null text adds
     * nothing.
     */
    @Override
    public void setRightButton(String text, View.OnClickListener listener) {
        if (titleFragment != null && text != null) {
            if (text.indexOf(".png") != -1) {
                titleFragment.addIconButton(text, listener);
            } else {
                titleFragment.addWhiteTextButton(text, listener);
            }
        }
    }

    @Override
    public void setBackVisible(boolean isVisible) {
        if (titleFragment != null) {
            titleFragment.setTitleVisible(isVisible);
        }
    }

    /**
     * Has to run after super.onCreate, because it calls setContentView and then finds the title
     * fragment in the layout it just inflated.
     */
    public void registerNetworkReceiver() {
        // The translucent status bar flag is only set from API level 19 upward.
        if (Build.VERSION.SDK_INT>=19){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.app_detail_info);
        FragmentManager fragmentManager= getSupportFragmentManager();
        // The cast relies on the fragment at R.id.title in app_detail_info being a TitleFragment,
        // and that fragment exists only once setContentView has run.
        titleFragment = (TitleFragment) fragmentManager.findFragmentById(R.id.title);
        titleFragment.setTitleText(getString(R.string.appmarket_detail));
        setRightClickListener(new AppDetailCloseClickListener(this));
        contentFragment=new AppInfoFragment();
        Bundle bundle=new Bundle();
        // Passes the launching intent's parcelable to the content fragment under the same "data"
        // key, whatever its value, including null.
        bundle.putParcelable("data",getIntent().getParcelableExtra("data"));
        contentFragment.setArguments(bundle);
        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        // replace drops any fragment already in R.id.main before adding the new AppInfoFragment.
        transaction.replace(R.id.main,contentFragment);
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerNetworkReceiver();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first BuyAppFragment found decides the result on its own, so super.onKeyDown is
        // skipped while one is present; otherwise the default activity handling applies.
        List<Fragment> innerFragment=getSupportFragmentManager().getFragments();
        for (int i=0;i<innerFragment.size();i++){
            Fragment tempFragment=innerFragment.get(i);
            if (tempFragment instanceof BuyAppFragment){
                return ((BuyAppFragment) tempFragment).onKeyDown(keyCode, event);
            }
        }
       return super.onKeyDown(keyCode,event);
    }
}
