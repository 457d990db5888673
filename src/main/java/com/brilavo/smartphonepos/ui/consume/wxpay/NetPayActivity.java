/*
 * Hosts the network payment screen. onCreate inflates a layout that holds a title fragment, copies
 * the launching intent's extras into the arguments of a new NetPayFragment, and adds that fragment
 * to the main container. The TitleInterface methods forward to the TitleFragment when it was
 * found, and several are empty. Key events, back presses and activity results go to the pay
 * fragment first; default handling applies only when the fragment does not consume them.
 */
package com.brilavo.smartphonepos.ui.consume.wxpay;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;

public class NetPayActivity extends BaseFragmentActivity implements
        TitleInterface {

    private Fragment currentFragment;
    /**
     * Found in the inflated layout during onCreate; every title setter does nothing while this is
     * null.
     */
    private TitleFragment titleFragment;
    /**
     * Created in onCreate; dispatchKeyEvent and onActivityResult skip forwarding while it is null.
     */
    private NetPayFragment payFragment;

    private void setCurrentFragment() {
        this.currentFragment = payFragment;
    }

    @Override
    public void setTitleRes(int id) {
        if (titleFragment != null) {
            titleFragment.setTitleBackgroundColor(id);
        }
    }

    public void setTitlePadding(int left, int top, int right, int bottom) {
        if (titleFragment != null) {
            titleFragment.setTitlePadding(left, top, right, bottom);
        }
    }


    /**
     * The listener is installed on the title fragment's left button; onCreate uses this so that
     * button finishes the activity.
     */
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

    /**
     * Toggles the same left button that setRightClickListener configures.
     */
    @Override
    public void setRightVisible(boolean visible) {
        if (titleFragment != null) {
            titleFragment.setLeftButtonVisible(visible);
        }
    }

    @Override
    public void setLeftVisible(boolean visible) {
    }

    @Override
    public void setRightIconRes(int res) {
    }

    @Override
    public void setLeftButton(String title, View.OnClickListener listener) {
        if (titleFragment != null) {
            titleFragment.addIconButton(title, listener);
        }
    }

    @Override
    public void setRightButton(String title, View.OnClickListener listener) {
    }

    @Override
    public void setBackVisible(boolean visible) {

    }

    public void setTitleBarShown(boolean visible) {
        if (titleFragment != null) {
            titleFragment.setTitleVisible(visible);
        }
    }


    /**
     * 处理按键事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // dispatchScanKey sees every key event first; when it returns true, the event counts as
        // consumed and default dispatch is skipped.
        if (payFragment != null && payFragment.dispatchScanKey(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass is not called: the result goes only to the pay fragment and is dropped if
        // the fragment is null.
        if (payFragment != null) {
            payFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On KitKat and later, the status bar is made translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_layout);
        // This lookup needs the layout from setContentView, so it must come after that call.
        this.titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);

        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();

        this.payFragment = new NetPayFragment();
        Intent intent = getIntent();
        String model = intent.getStringExtra("model");
        Bundle arguments = new Bundle();
        // Each extra is copied into the fragment's arguments. Missing ints default to 1 for type
        // and come_from, missing auth flags default to false, and missing strings stay null.
        arguments.putString("model", model);

        arguments.putString("payListModel", intent.getStringExtra("payListModel"));
        arguments.putInt("type", intent.getIntExtra("type", 1));
        arguments.putInt("come_from",intent.getIntExtra("come_from",1));
        arguments.putString("notify_url",intent.getStringExtra("notify_url"));
        arguments.putBoolean("isAllAuth",intent.getBooleanExtra("isAllAuth",false));
        arguments.putBoolean("isAllAuthFinish",intent.getBooleanExtra("isAllAuthFinish",false));
        payFragment.setArguments(arguments);
        transaction.add(R.id.main, payFragment, "netPayFragment");
        // commitAllowingStateLoss lets the add proceed even if activity state was already saved.
        transaction.commitAllowingStateLoss();
        currentFragment = payFragment;
        // Has to follow the titleFragment lookup, because the setter is a no-op while
        // titleFragment is null.
        this.setRightClickListener(new FinishClickListener(this));
        setCurrentFragment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is offered to the fragment; if the fragment handles it, the default
        // back handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK && payFragment.onKeyDown(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


}
