/*
 * Hosts PrintTradeFragment below a TitleFragment and implements TitleInterface by forwarding title
 * calls to that title fragment. onCreate finds the title fragment in the layout and adds the print
 * fragment to the main container. It then binds the print fragment as currentFragment, so activity
 * results reach it, and back-key presses go to it as well. Several TitleInterface methods have
 * empty bodies and so have no effect.
 */
package com.brilavo.smartphonepos.ui.print;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;

public class PrintTradeActivity extends BaseFragmentActivity implements TitleInterface {
    private TitleFragment titleFragment;
    private PrintTradeFragment printFragment;
    private BaseFragment currentFragment;

    private void bindCurrentFragment() {
        currentFragment = printFragment;
    }

    @Override
    public void setTitleRes(int resid) {
        // Each forwarder checks titleFragment because it stays null until onCreate looks it up,
        // and also when the layout holds no fragment under R.id.title.
        if (null != titleFragment) {
            titleFragment.setTitleBackgroundColor(resid);
        }
    }

    @Override
    public void setRightClickListener(View.OnClickListener onClickListener) {
        if (null != titleFragment) {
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
    public void setRightVisible(boolean visible) {
        if (null != titleFragment) {
            titleFragment.setLeftButtonVisible(visible);
        }
    }

    @Override
    public void setRightButton(String title, View.OnClickListener onClickListener) {
    }

    @Override
    public void setRightIconRes(int resid) {
    }

    @Override
    public void setLeftButton(String btnText, View.OnClickListener listener) {
        if (null != titleFragment) {
            titleFragment.addIconButton(btnText, listener);
        }
    }

    @Override
    public void setBackVisible(boolean visible) {
    }

    @Override
    public void setLeftVisible(boolean visible) {
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach the print fragment only once bindCurrentFragment has run at the end of
        // onCreate.
        if (null != currentFragment) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 19 and later the status bar is made translucent so the layout can draw behind it.
        if (Build.VERSION.SDK_INT >= 19) {//沉浸式状态栏
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_layout);
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        printFragment = new PrintTradeFragment();
        transaction.add(R.id.main, printFragment, "cancleTradeFragment");

        // commitAllowingStateLoss commits even if the activity state was already saved, accepting
        // that the add may be lost on a later restore.
        transaction.commitAllowingStateLoss();

        // This must run after the title fragment lookup, since setRightClickListener does nothing
        // while titleFragment is null.
        setRightClickListener(new FinishClickListener(this));
        bindCurrentFragment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key goes to the fragment first. If the fragment popped a child back stack
            // entry, the activity stays open; otherwise the default back handling runs.
            if (printFragment.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
