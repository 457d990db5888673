/*
 * Hosts a DoHandOverFragment. onCreate loads the shared layout with its title fragment, creates
 * the fragment with the intent's "model" extra as an argument, adds it to the main container and
 * sets a listener on the title's right button. TitleInterface calls go to the title fragment when
 * it is present, including setLeftButton, which adds an icon button; the other calls do nothing.
 * Activity results are passed to the current fragment, and the back key is offered to the main
 * fragment first.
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

public class DoHandOverActivity extends BaseFragmentActivity implements TitleInterface {
    private Fragment currentFragment;

    private DoHandOverFragment mainFragment;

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
        // Needs the setContentView call above, because the title fragment comes from the inflated
        // layout; if it is absent the field stays null and every title setter does nothing.
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        mainFragment = new DoHandOverFragment();
        // A missing extra gives null, which is stored in the bundle as is.
        String model=getIntent().getStringExtra("model");
        Bundle bundle = new Bundle();
        bundle.putString("model", model);
        // Arguments are attached before the fragment is added to the manager.
        mainFragment.setArguments(bundle);
        fragmentTransaction.add(R.id.main, mainFragment, "cancleTradeFragment");
        // The commit runs later and tolerates state loss, so the fragment attaches only after
        // onCreate returns.
        fragmentTransaction.commitAllowingStateLoss();

        // Comes after the title lookup, because the setter ignores the listener while
        // titleFragment is null.
        setRightClickListener(new FinishHandOverClickListener(this));

        selectMainFragment();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
           // Back is consumed only when the fragment reports that it handled the key; otherwise
           // the default handling runs.
           if (mainFragment.onKeyDown(keyCode, event)) {
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }



}
