/*
 * Hosts a settings detail screen in the shared activity layout; the integer "type" extra picks the
 * content, and only 1, also the default, is handled, adding a FontParamsFragment. The title bar is
 * a TitleFragment looked up by id, and the TitleInterface methods forward to it while it is
 * non-null. Activity results are handed to the content fragment so that results for activities it
 * starts reach it.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View.OnClickListener;
import android.view.WindowManager;

import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;
import com.brilavo.smartphonepos.ui.setting.font.FontParamsFragment;

public class SettingDetailActivity extends BaseFragmentActivity implements TitleInterface {
    /**
     * Receives forwarded activity results; null when type is not 1.
     */
    private BaseFragment contentFragment;
    private FontParamsFragment fontParamsFragment;

    private void initContent() {
    }

    private TitleFragment titleFragment;

    @Override
    public void setTitleRes(int colorRes) {
        if (titleFragment != null) {
            titleFragment.setTitleBackgroundColor(colorRes);
        }
    }


    @Override
    public void setRightClickListener(OnClickListener listener) {
        if (titleFragment != null) {
            // setRightClickListener drives the title's left button; onCreate installs the close
            // listener through it.
            titleFragment.setLeftButtonClickListener(listener);
        }
    }

    @Override
    public void setTitle(String content) {
        if (titleFragment != null) {
            titleFragment.setTitleText(content);
        }
    }

    @Override
    public void setRightVisible(boolean visible) {
        if (titleFragment != null) {
            titleFragment.setLeftButtonVisible(visible);
        }
    }


    @Override
    public void setLeftButton(String title, OnClickListener listener) {
        if (titleFragment != null) {
            titleFragment.addIconButton(title, listener);
        }
    }

    @Override
    public void setLeftVisible(boolean visible) {
        // Here left visibility toggles the title's extra views.
        if (titleFragment != null) {
            titleFragment.setExtraViewsVisible(visible);
        }
    }

    @Override
    public void setRightButton(String title, OnClickListener listener) {
        if (titleFragment != null) {
            titleFragment.addWhiteTextButton(title, listener);
        }
    }

    @Override
    public void setBackVisible(boolean visible) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no content fragment the result is dropped, since nothing else handles it here.
        if (contentFragment != null) {
            contentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        this.setContentView(R.layout.activity_layout);
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A missing extra falls back to 1 and still shows the font screen; any other value leaves
        // R.id.main empty.
        int type = getIntent().getIntExtra("type", 1);
        switch (type) {
            case 1:
                fontParamsFragment = new FontParamsFragment();
                transaction.add(R.id.main, fontParamsFragment, "FontParamsFragment");
                transaction.commitAllowingStateLoss();
                contentFragment = fontParamsFragment;
                break;
        }

        // Must follow the titleFragment lookup, otherwise the null check would skip the listener.
        setRightClickListener(new SettingDetailCloseListener(this));
        initContent();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
