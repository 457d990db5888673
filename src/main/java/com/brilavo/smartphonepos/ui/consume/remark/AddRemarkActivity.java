/*
 * Hosts the remark editor. The layout supplies a TitleFragment, and onCreate adds a
 * SellTagInfoFragment to the main container, passing the intent extras on as its arguments. The
 * title setters that the fragment calls are forwarded to the TitleFragment, and each is skipped
 * while that fragment is null. The title's left button closes the screen, and key presses reach
 * the fragment before the default handling.
 */
package com.brilavo.smartphonepos.ui.consume.remark;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;

public class AddRemarkActivity extends BaseFragmentActivity {

    private TitleFragment titleFragment;

    private SellTagInfoFragment sellTagFragment;

    @Override
    public void setTitleRes(int bgColor) {
        if (titleFragment != null) {
            titleFragment.setTitleBackgroundColor(bgColor);
        }
    }

    /**
     * Visibility requested for the "right" button is applied to the title's left button.
     */
    @Override
    public void setRightVisible(boolean showRight) {
        if (titleFragment != null) {
            titleFragment.setLeftButtonVisible(showRight);
        }
    }

    @Override
    public void setRightClickListener(View.OnClickListener listener) {

    }

    @Override
    public void setTitle(String title) {
        if (titleFragment != null) {
            titleFragment.setTitleText(title);
        }
    }

    @Override
    public void setRightIconRes(int resId) {

    }

    /**
     * Back visibility maps to the whole title's visibility, and left visibility below maps to its
     * extra views.
     */
    @Override
    public void setBackVisible(boolean show) {
        if (titleFragment != null) {
            titleFragment.setTitleVisible(show);
        }
    }

    @Override
    public void setLeftVisible(boolean showLeft) {
        if (titleFragment != null) {
            titleFragment.setExtraViewsVisible(showLeft);
        }
    }

    /**
     * Adds a white text button to the title; SellTagInfoFragment uses it for its Save button.
     */
    @Override
    public void setRightButton(String text, View.OnClickListener ls) {
        if (titleFragment != null) {
            titleFragment.addWhiteTextButton(text, ls);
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

        // Assigned before the transaction commits, so the forwarding setters above have a target
        // by the time the fragment's view is created.
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        sellTagFragment = new SellTagInfoFragment();

        // Extras such as the existing "content" text become the fragment's arguments; with no
        // extras the editor starts empty.
        if (getIntent().getExtras() != null) {
            sellTagFragment.setArguments(getIntent().getExtras());
        }

        transaction.add(R.id.main, sellTagFragment);

        transaction.commit();

        titleFragment.setLeftButtonClickListener(new AddRemarkCloseListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment gets the first chance to consume the key; only keys it does not consume
        // reach the activity's default handling.
        if (sellTagFragment.onKeyDown(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
