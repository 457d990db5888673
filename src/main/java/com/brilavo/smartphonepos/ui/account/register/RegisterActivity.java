/*
 * Hosts the registration flow: a TitleFragment taken from the layout, and the step fragments
 * placed in R.id.main, starting with RegisterFragment. The TitleInterface methods forward to
 * titleFragment and do nothing until onCreate has found it. The right-side methods drive the
 * title's left button and its extra views. The back key pops the fragment stack, except on the
 * first step, where it returns to LoginActivity.
 */
package com.brilavo.smartphonepos.ui.account.register;

import android.content.Intent;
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
import com.brilavo.smartphonepos.ui.account.LoginActivity;
import com.brilavo.smartphonepos.ui.main.TitleFragment;

import java.util.List;

public class RegisterActivity  extends BaseFragmentActivity implements TitleInterface {

    private TitleFragment titleFragment;
    private RegisterFragment registerFragment;

    @Override
    public void setTitleRes(int resId) {
        if (titleFragment != null) {
            titleFragment.setTitleBackgroundColor(resId);
        }
    }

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
    public void setRightVisible(boolean visible) {
        if (titleFragment != null) {
            titleFragment.setLeftButtonVisible(visible);
        }
    }

    @Override
    public void setRightIconRes(int resId) {
    }

    /**
     * Always adds an icon button, whatever the content text is.
     */
    @Override
    public void setLeftButton(String content, View.OnClickListener listener) {
        if (titleFragment != null) {
            titleFragment.addIconButton(content, listener);
        }
    }

    @Override
    public void setLeftVisible(boolean visible) {
        if (titleFragment != null) {
            titleFragment.setExtraViewsVisible(visible);
        }
    }

    /**
     * Content that contains ".png" anywhere, such as "back.png", becomes an icon button; other
     * text becomes a white text button, and null adds nothing.
     */
    @Override
    public void setRightButton(String content, View.OnClickListener listener) {
        if (titleFragment != null) {
            if (content != null) {
                if (content.indexOf(".png") != -1) {
                    titleFragment.addIconButton(content, listener);
                } else {
                    titleFragment.addWhiteTextButton(content, listener);
                }
            }
        }
    }

    /**
     * Toggles the whole title, not just one control on it.
     */
    @Override
    public void setBackVisible(boolean visible) {
        if (titleFragment != null) {
            titleFragment.setTitleVisible(visible);
        }
    }





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, hence the version check.
        if (Build.VERSION.SDK_INT >= 19) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_layout);
        // Must run after setContentView, because the title fragment is looked up in that layout.
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);


        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        registerFragment = new RegisterFragment();
        // Added without addToBackStack, so popBackStack never removes this first step.
        ft.add(R.id.main,registerFragment);
        ft.commit();


    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Fragments are scanned in the manager's order, and a TitleFragment is passed over.
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible()) {
                    // On the first step, back leaves registration: LoginActivity starts with type
                    // 1 and this activity finishes, while the loop carries on and the method
                    // returns false.
                    if (fragment instanceof RegisterFragment) {
                        //返回登陆界面
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.putExtra("type",1);
                        startActivity(intent);
                        finish();
                        finish();

                    } else if (fragment instanceof TitleFragment) {
                    } else {
                        // A later step is popped off the back stack and the key is consumed, so
                        // the default handling does not close the activity.
                        fm.popBackStack();
                        return true;
                    }
                }
            }
        }
        // Returning false lets the system apply its default handling to the key.
        return false;
    }

}
