/*
 * Hosts one settings screen chosen by the launching intent's "type" extra: 0 adds the parameter
 * settings fragment, 1 the print settings fragment and 3 the system settings fragment. The
 * fragment goes into the R.id.main container, below a title bar fragment found at R.id.title. The
 * TitleInterface methods forward to that title fragment, so callers drive the bar through this
 * activity. The "right" methods call the title fragment's left-button methods, and the "left" ones
 * call its icon-button and extra-view methods. Activity results are passed on to whichever
 * fragment was added.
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

public class SettingParamsActivity extends BaseFragmentActivity implements
        TitleInterface {

    /**
     * Receives forwarded activity results; stays null when the type extra is anything other than
     * 0, 1 or 3.
     */
    private BaseFragment currentFragment;
    private PrintSettingFragment printSettingFragment;
    private SettingParamsFragment settingFragment;

    private SysSettingParamsFragment sysSettingFragment;
    private TitleFragment titleFragment;

    /**
     * Runs last in onCreate. It only assigns when type 0 created settingFragment, which the switch
     * already set, so for types 1 and 3 the earlier choice is kept.
     */
    private void selectCurrentFragment() {
        if (settingFragment != null)
            currentFragment = settingFragment;
    }

    @Override
    public void setTitleRes(int msgRes) {
        // Passes the resource to the title fragment's background colour setter, not to a title
        // text; does nothing when no title fragment was found in the layout.
        if (titleFragment != null)
            titleFragment.setTitleBackgroundColor(msgRes);

    }

    @Override
    public void setRightClickListener(OnClickListener listener) {
        // onCreate uses this to install the close listener on the title fragment's left button.
        if (titleFragment != null)
            titleFragment.setLeftButtonClickListener(listener);
    }

    @Override
    public void setTitle(String msg) {
        if (titleFragment != null)
            titleFragment.setTitleText(msg);

    }

    @Override
    public void setRightVisible(boolean visible) {
        if (titleFragment != null)
            titleFragment.setLeftButtonVisible(visible);
    }

    /**
     * Does nothing; an icon resource passed here has no effect on the bar.
     */
    @Override
    public void setRightIconRes(int iconRes) {
    }

    @Override
    public void setLeftButton(String msg, OnClickListener listener) {
        if (titleFragment != null)
            titleFragment.addIconButton(msg, listener);
    }

    @Override
    public void setLeftVisible(boolean visible) {
        if (titleFragment != null)
            titleFragment.setExtraViewsVisible(visible);
    }

    @Override
    public void setRightButton(String msg,
                               OnClickListener listener) {
        if (titleFragment != null)
            titleFragment.addWhiteTextButton(msg, listener);

    }

    @Override
    public void setBackVisible(boolean visible) {

    }

    /**
     * Results reach only the hosted fragment; when none was added they are dropped.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar flag is only added on API 19 and above.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_layout);

    /* 初始化标题栏 */

        titleFragment = (TitleFragment) this.getSupportFragmentManager()
                .findFragmentById(R.id.title);

        // One transaction is begun here and committed inside whichever case runs; for an
        // unrecognised type it is never committed and no fragment is shown.
        FragmentTransaction fragmentTransaction = this
                .getSupportFragmentManager().beginTransaction();

        // Defaults to 1, so an intent without "type" opens print settings.
        int type = getIntent().getIntExtra("type", 1);
        switch (type) {

            case 0:
                settingFragment = new SettingParamsFragment();
                fragmentTransaction.add(R.id.main, settingFragment,
                        "settingFragment");
                // commitAllowingStateLoss lets the commit go ahead even after state was saved, at
                // the cost of losing the transaction if the activity is later restored.
                fragmentTransaction.commitAllowingStateLoss();
                this.currentFragment = settingFragment;
                break;

            case 1:
                printSettingFragment = new PrintSettingFragment();
                fragmentTransaction.add(R.id.main, printSettingFragment,
                        "PrintSettingFragment");
                fragmentTransaction.commitAllowingStateLoss();
                this.currentFragment = printSettingFragment;
                break;
            case 3:
                sysSettingFragment = new SysSettingParamsFragment();
                fragmentTransaction.add(R.id.main, sysSettingFragment,
                        "sysSettingFragment");
                fragmentTransaction.commitAllowingStateLoss();
                this.currentFragment = sysSettingFragment;

                break;
            default:
                break;
        }
        // The close listener is installed for every type, including an unrecognised one that added
        // no fragment.
        setRightClickListener(new SettingParamsCloseListener(
                SettingParamsActivity.this));
        selectCurrentFragment();
    }

    /**
     * Defers to the default key handling; no key is intercepted.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

}
