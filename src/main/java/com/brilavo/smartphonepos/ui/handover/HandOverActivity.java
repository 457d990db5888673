/*
 * Hosts a HandOverFragment. onCreate loads the shared layout with its title fragment, adds the
 * fragment to the main container without arguments and sets a CloseClickListener on the title's
 * right button. TitleInterface calls go to the title fragment when it was found, with
 * setLeftButton adding an icon button, and the other calls do nothing. Activity results are passed
 * to the current fragment, and back-key presses are offered to the main fragment before the
 * default handling.
 */
package com.brilavo.smartphonepos.ui.handover;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;

public class HandOverActivity extends BaseFragmentActivity implements TitleInterface {
    /**
     * Receives forwarded activity results; it is null until selectMainFragment runs at the end of
     * onCreate.
     */
    private Fragment currentFragment;

    private HandOverFragment mainFragment;

    private TitleFragment titleFragment;

    private void selectMainFragment() {
        currentFragment = mainFragment;
    }

    @Override
    public void setTitleRes(int resId) {
        if (titleFragment != null) {
            titleFragment.setTitleBackgroundColor(resId);
        }
    }

    @Override
    public void setRightIconRes(int resId) {

    }

    @Override
    public void setRightClickListener(View.OnClickListener clickListener) {
        if (titleFragment != null) {
            titleFragment.setRightButtonClickListener(clickListener);
        }
    }

    @Override
    public void setLeftButton(String texts, View.OnClickListener clickListener) {
        if (titleFragment != null) {
            titleFragment.addIconButton(texts, clickListener);
        }
    }

    @Override
    public void setTitle(String texts) {
        if (titleFragment != null) {
            titleFragment.setTitleText(texts);
        }
    }

    @Override
    public void setLeftVisible(boolean rvisible) {

    }

    @Override
    public void setRightVisible(boolean rvisible) {
        if (titleFragment != null) {
            titleFragment.setLeftButtonVisible(rvisible);
        }
    }

    @Override
    public void setRightButton(String text, View.OnClickListener clickListener) {

    }

    @Override
    public void setBackVisible(boolean rvisible) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_layout);
        // Found in the layout set just above; while it is null, each title setter does nothing.
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        mainFragment = new HandOverFragment();
        fragmentTransaction.add(R.id.main, mainFragment, "cancleTradeFragment");
        // The add is committed later with state loss allowed, so the fragment attaches after
        // onCreate returns.
        fragmentTransaction.commitAllowingStateLoss();

        // Must follow the title lookup, or the null check would drop the listener.
        setRightClickListener(new CloseClickListener(this));

        selectMainFragment();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
           // Only a true result from the fragment consumes back; false falls through to the
           // default handling, which normally finishes the activity.
           if (mainFragment.onKeyDown(keyCode, event)) {
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }



}
