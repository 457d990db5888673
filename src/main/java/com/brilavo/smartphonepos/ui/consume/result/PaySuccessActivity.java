/*
 * Shows the payment success screen. onCreate copies the "model" and "showInfo" string extras into
 * a new bundle and adds a PaySuccessFragment with it to the main container. It also wires the
 * title's left button to close the activity. Title setters are forwarded to the TitleFragment from
 * the layout when that fragment exists, and several setters are empty. Activity results are logged
 * and passed straight to the fragment.
 */
package com.brilavo.smartphonepos.ui.consume.result;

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
import com.brilavo.smartphonepos.util.ImageFileUtil;

public class PaySuccessActivity extends BaseFragmentActivity implements TitleInterface {

    private TitleFragment titleFragment;

    private PaySuccessFragment successFragment;

    /**
     * Set to successFragment by bindCurrentFragment, which runs last in onCreate.
     */
    private Fragment currentFragment;

    private void bindCurrentFragment() {
        currentFragment = successFragment;
    }

    @Override
    public void setTitleRes(int bgColor) {
        if (titleFragment != null) {
            titleFragment.setTitleBackgroundColor(bgColor);
        }
    }

    /**
     * The "right" visibility is applied to the title's left button, the same button that
     * setRightClickListener below targets.
     */
    @Override
    public void setRightVisible(boolean showRight) {
        if (titleFragment != null) {
            titleFragment.setLeftButtonVisible(showRight);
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

    /**
     * Adds an icon button to the title with the given text and listener.
     */
    @Override
    public void setLeftButton(String text, View.OnClickListener ls) {
        if (titleFragment != null) {
            titleFragment.addIconButton(text, ls);
        }
    }

    @Override
    public void setRightIconRes(int resId) {

    }

    @Override
    public void setLeftVisible(boolean showLeft) {

    }

    @Override
    public void setRightButton(String text, View.OnClickListener listener) {

    }

    @Override
    public void setBackVisible(boolean show) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent date) {
        // Logs the request code, the result code and the intent, then forwards them to the
        // fragment instead of calling the superclass method.
        ImageFileUtil.writeLog("", requestCode + "   " + resultCode + "   " + date);
        if (successFragment != null) {
            successFragment.onActivityResult(requestCode, resultCode, date);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * 透明状态栏
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_layout);

        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);

        FragmentTransaction transact = getSupportFragmentManager().beginTransaction();

        successFragment = new PaySuccessFragment();

        Intent intent = getIntent();

        String model = intent.getStringExtra("model");

        // Only these two extras are passed on; other intent extras never reach the fragment, and
        // missing ones are stored as null.
        Bundle bundle = new Bundle();

        bundle.putString("model", model);
        bundle.putString("showInfo", intent.getStringExtra("showInfo"));

        successFragment.setArguments(bundle);

        // The fragment is tagged "PaySuccessFragment" and committed allowing state loss, so the
        // commit does not throw if the activity state has already been saved.
        transact.add(R.id.main, successFragment, "PaySuccessFragment");
        transact.commitAllowingStateLoss();

        // Through setRightClickListener this listener lands on the title's left button, and a
        // click there finishes the activity.
        setRightClickListener(new PaySuccessCloseListener(this));

        bindCurrentFragment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
