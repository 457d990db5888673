/*
 * Hosts one of two settings screens in a shared activity layout, chosen by the integer "type"
 * extra: 0 (also the default) adds SetSelfParamsFragment and 1 adds SpecSettingFragment, each
 * receiving the "model" extra in its arguments. The title bar is a TitleFragment looked up by id
 * in that layout, and the TitleInterface methods forward to it, doing nothing while it is null.
 * Once the content fragment is added, a close listener is bound through setRightClickListener,
 * which attaches it to the title fragment's left button.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View.OnClickListener;
import android.view.WindowManager;

import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;

public class SetSelfParamsActivity extends BaseFragmentActivity implements TitleInterface {
    /**
     * The content fragment onCreate added; it stays null when type is neither 0 nor 1.
     */
    private Fragment currentFragment;
    private SpecSettingFragment specFragment;
    private SetSelfParamsFragment selfParamsFragment;
    private TitleFragment titleFragment;

    private void initExtras() {
    }
    @Override
    public void setTitleRes(int colorRes) {
        // titleFragment is null until onCreate looks it up, and stays null if the layout has no
        // fragment with id title, so each forwarding method checks it first.
        if(titleFragment!=null) {
            titleFragment.setTitleBackgroundColor(colorRes);
        }
    }


    @Override
    public void setRightClickListener(OnClickListener listener) {
        // Wires the listener to the title's left button, not a right one; onCreate relies on this
        // to install the close listener.
        if(titleFragment!=null) {
            titleFragment.setLeftButtonClickListener(listener);
        }
    }

    @Override
    public void setTitle(String content) {
        if(titleFragment!=null) {
            titleFragment.setTitleText(content);
        }
    }

    @Override
    public void setRightVisible(boolean visible) {
        if(titleFragment!=null) {
            titleFragment.setLeftButtonVisible(visible);
        }
    }

    /**
     * Empty body, so icon changes requested by fragments have no effect in this activity.
     */
    @Override
    public void setRightIconRes(int iconRes) {

    }

    @Override
    public void setLeftButton(String title, OnClickListener listener) {
        if(titleFragment!=null) {
            titleFragment.addIconButton(title,listener);
        }
    }

    @Override
    public void setLeftVisible(boolean visible) {

    }

    @Override
    public void setRightButton(String title, OnClickListener listener) {
        if(titleFragment!=null)
        {
            titleFragment.addWhiteTextButton(title,listener);
        }
    }

    @Override
    public void setBackVisible(boolean visible) {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar flag is only requested on API 19 and above.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        this.setContentView(R.layout.activity_layout);
        // Must come after setContentView, because the title fragment is declared in that layout.
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Any type other than 0 or 1 adds no fragment, leaving R.id.main empty and currentFragment
        // null.
        int type=getIntent().getIntExtra("type",0);
        switch (type) {
            case 0: {
                selfParamsFragment=new SetSelfParamsFragment();
                String model=getIntent().getStringExtra("model");
                Bundle bundle=new Bundle();
                bundle.putString("model",model);
                selfParamsFragment.setArguments(bundle);
                transaction.add(R.id.main, selfParamsFragment, "settingFragment");
                // commitAllowingStateLoss lets the add go through even after state has been saved,
                // but then the transaction is not kept across a restore.
                transaction.commitAllowingStateLoss();
                currentFragment=selfParamsFragment;
                break;
            }
            case 1: {
                specFragment = new SpecSettingFragment();
                String model=getIntent().getStringExtra("model");
                Bundle bundle=new Bundle();
                bundle.putString("model",model);
                specFragment.setArguments(bundle);
                transaction.add(R.id.main, specFragment, "specFragment");
                transaction.commitAllowingStateLoss();
                currentFragment=specFragment;
                break;
            }
        }
        // Runs after titleFragment is assigned so the null check in setRightClickListener passes.
        setRightClickListener(new SetSelfParamsCloseListener(this));
        initExtras();
    }



    /**
     * Only delegates to the base class; no keys are handled here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
