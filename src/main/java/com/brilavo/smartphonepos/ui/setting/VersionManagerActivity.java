/*
 * Hosts the version manager screen. onCreate turns on a translucent status bar from API 19,
 * inflates the shared activity layout, finds the title fragment and adds a new VerManagerFragment
 * to the main container. The TitleInterface methods forward to that title fragment only when it
 * was found, and several of them are empty.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;

public class VersionManagerActivity extends BaseFragmentActivity implements TitleInterface {
    private TitleFragment titleFragment;
    private VerManagerFragment verFragment;

    /*******************************************************************************
     * Open APIs
     ******************************************************************************/

    @Override
    public void setTitle(String title) {
        if (titleFragment != null) {
            titleFragment.setTitleText(title);
        }
    }

    @Override
    public void setTitleRes(int resId) {

    }

    @Override
    public void setLeftButton(String text, View.OnClickListener listener) {
        if (titleFragment != null) {
            titleFragment.addIconButton(text, listener);
        }
    }

    @Override
    public void setLeftVisible(boolean visible) {

    }

    @Override
    public void setRightVisible(boolean visible) {
        // Right-side visibility is applied to the title's left button.
        if (titleFragment != null) {
            titleFragment.setLeftButtonVisible(visible);
        }
    }

    @Override
    public void setRightButton(String text, View.OnClickListener listener) {
    }

    @Override
    public void setRightIconRes(int resId) {

    }

    @Override
    public void setRightClickListener(View.OnClickListener listener) {

    }

    @Override
    public void setBackVisible(boolean visible) {

    }

    /*******************************************************************************
     * Base
     ******************************************************************************/

    /**
     * onCreate
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT >= 19){
            // translucent status bar
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_layout);

        // The title fragment comes from the layout and is used without a null check at the end of
        // onCreate, so the layout must declare it.
        titleFragment = (TitleFragment)getSupportFragmentManager().findFragmentById(R.id.title);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        verFragment = new VerManagerFragment();
        transaction.add(R.id.main, verFragment);
        transaction.commit();

        // The title's left button gets a VersionManagerCloseListener that holds this activity.
        titleFragment.setLeftButtonClickListener(new VersionManagerCloseListener(this));
    }
}
