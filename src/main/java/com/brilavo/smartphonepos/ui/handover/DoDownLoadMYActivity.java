/*
 * Hosts the screen for downloading a main key. onCreate loads a shared layout that holds a title
 * fragment, adds a DoDownLoadMYFragment into the main container and sets a listener on the title's
 * right button. TitleInterface calls from the fragment go to the title fragment when it was found,
 * and the other calls do nothing. Activity results are passed to the current fragment, and the
 * back key is offered to the main fragment before the default handling.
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

public class DoDownLoadMYActivity extends BaseFragmentActivity implements TitleInterface {
    private Fragment currentFragment;

    private DoDownLoadMYFragment mainFragment;

    /**
     * Looked up from the layout, so it is null if the layout has no fragment under that id; every
     * setter checks it.
     */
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
        // Must follow setContentView, since the title fragment comes from the inflated layout.
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        mainFragment = new DoDownLoadMYFragment();
        fragmentTransaction.add(R.id.main, mainFragment, "cancleTradeFragment");
        // The commit runs later, so the fragment is not yet attached when onCreate returns;
        // allowing state loss stops the commit from throwing after state was saved.
        fragmentTransaction.commitAllowingStateLoss();

        // Comes after the title lookup, because setRightClickListener does nothing while
        // titleFragment is null.
        setRightClickListener(new FinishDownloadClickListener(this));

        selectMainFragment();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed only when the fragment reports that it handled the key; otherwise
            // the activity's default back handling runs.
            if (mainFragment.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }



}
