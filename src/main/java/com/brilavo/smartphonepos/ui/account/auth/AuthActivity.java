/*
 * Hosts the authentication flow: a title fragment and one content fragment in the main container.
 * It forwards TitleInterface calls to the title fragment, ignoring each call when no title
 * fragment is found. The "complement" extra picks the content fragment at creation and also steers
 * back-key handling. Back can return to MainGroupActivity, finish the activity, defer to
 * AuthFragment or pop the back stack, checked in that order.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.MainGroupActivity;
import com.brilavo.smartphonepos.ui.main.TitleFragment;

import java.util.List;

public class AuthActivity extends BaseFragmentActivity implements TitleInterface {
    private TitleFragment titleFragment;

    /**
     * Assigned in each onCreate, so it refers to the most recently created instance.
     */
    public static AuthActivity instance;
    private Fragment contentFragment;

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

    @Override
    public void setLeftButton(String text, View.OnClickListener listener) {

        if (titleFragment != null) {
            titleFragment.addIconButton(text, listener);
        }
    }

    @Override
    public void setLeftVisible(boolean visible) {
        if (titleFragment != null) {
            titleFragment.setExtraViewsVisible(visible);
        }
    }

    @Override
    public void setRightButton(String text, View.OnClickListener listener) {

        // Does nothing when the title fragment is missing or the text is null.
        if (titleFragment == null || text == null) return;

        // Text containing ".png", such as "scan.png", becomes an icon button, while plain text
        // such as "Save" becomes a white text button.
        if (text.indexOf(".png") != -1) {
            titleFragment.addIconButton(text, listener);
        } else {
            titleFragment.addWhiteTextButton(text, listener);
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
        // Translucent status bar is requested only on API 19 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_layout);

        // Looked up after setContentView, because the title fragment comes from the inflated
        // layout.
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);

        instance = this;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // A missing extra counts as true here, so SettlementInfoFragment is shown. All of the
        // intent's extras are handed to the chosen fragment as arguments.
        contentFragment = getIntent().getBooleanExtra("complement", true) ? new SettlementInfoFragment() : new AuthFragment();
        contentFragment.setArguments(getIntent().getExtras());
        fragmentTransaction.add(R.id.main, contentFragment);

        fragmentTransaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Either AppData flag sends back straight to MainGroupActivity and closes this
            // activity.
            if (AppData.returnToMainOnBack || AppData.returnToMainAfterAuth) {
                startActivity(new Intent(getApplicationContext(), MainGroupActivity.class));
                finish();
                return true;
            }

            // Here a missing extra counts as false, so only an explicit true makes back finish the
            // activity immediately.
            if (getIntent().getBooleanExtra("complement", false)) {
                finish();
                return true;
            }

            // The first visible fragment decides. AuthFragment handles the key itself, the title
            // is skipped, and any other fragment pops the back stack, or finishes when it is empty.
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible()) {
                    if (fragment instanceof AuthFragment) {
                        result = ((AuthFragment) fragment).onKeyDown(keyCode, event);
                        break;
                    } else if (fragment instanceof TitleFragment) {
                        continue;
                    } else {
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            getSupportFragmentManager().popBackStack();
                        } else {
                            finish();
                        }
                        return true;
                    }
                }
            }
        }

        // Returns false for keys other than back. For back with no visible fragment acting, it
        // also returns false. When AuthFragment decides, its result is returned.
        return result;
    }
}
