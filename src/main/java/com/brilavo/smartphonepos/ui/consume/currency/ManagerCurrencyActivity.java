/*
 * Hosts a ManagerCurrencyFragment below a title bar and sets the bar's text from a string resource
 * when the activity is created. The fragment's refreshData later replaces that text through
 * setTitle. Title-bar calls are passed to the TitleFragment found in the layout when it is
 * present, and several of them do nothing. The title's button closes the activity.
 */
package com.brilavo.smartphonepos.ui.consume.currency;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;

public class ManagerCurrencyActivity extends BaseFragmentActivity implements TitleInterface {
    private TitleFragment titleFragment;

    /**
     * The argument is used directly as the title text.
     */
    @Override
    public void setTitle(String titleResId) {
        if (null != titleFragment)
            titleFragment.setTitleText(titleResId);
    }

    @Override
    public void setTitleRes(int res) {
        // The int sets the title's background colour, not its text.
        if (null != titleFragment)
            titleFragment.setTitleBackgroundColor(res);
    }

    private ManagerCurrencyFragment currencyFragment;

    @Override
    public void setLeftButton(String text, View.OnClickListener l) {
    }

    @Override
    public void setLeftVisible(boolean visibility) {

    }

    @Override
    public void setRightButton(String text, View.OnClickListener l) {
    }

    /**
     * Wires the listener to the title fragment's left button; onCreate uses this so that button
     * finishes the activity.
     */
    @Override
    public void setRightClickListener(View.OnClickListener l) {
        if (null != titleFragment)
            titleFragment.setLeftButtonClickListener(l);
    }

    @Override
    public void setRightVisible(boolean visibility) {
        if (null != titleFragment)
            titleFragment.setLeftButtonVisible(visibility);
    }

    @Override
    public void setRightIconRes(int res) {

    }

    @Override
    public void setBackVisible(boolean visibility) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 19 on, the status bar is made translucent so the layout can draw beneath it.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_layout);
        FragmentManager fm = getSupportFragmentManager();
        // The cast relies on activity_layout holding a TitleFragment with the id title.
        TitleFragment fragment = (TitleFragment) fm.findFragmentById(R.id.title);
        titleFragment = fragment;
        fragment.setTitleText(getString(R.string.xfcx));

        // The fragment is created without arguments and gathers its data itself.
        currencyFragment = new ManagerCurrencyFragment();

        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.main, currencyFragment);
        ft.commit();

        this.setRightClickListener(new FinishClickListener(this));
    }

    /**
     * Keys go straight to the base class; the fragment never gets a first look at them.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
