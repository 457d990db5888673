/*
 * Hosts MoreAppFragment under a title bar fragment and forwards activity results and the first
 * Back press to it. onCreate loads the layout, finds the title fragment by id and gives the new
 * fragment the launching intent's extras as arguments. It also installs a title button that closes
 * the activity. The TitleInterface methods act on the title fragment only when it was found.
 */
package com.brilavo.smartphonepos.ui.main.more;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;

public class MoreAppActivity extends BaseFragmentActivity implements TitleInterface{
    private MoreAppFragment fragment;
    private TitleFragment titleFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_layout);
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
        titleFragment.setTitleText(getString(R.string.add_app));
        fragment = new MoreAppFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.main, fragment);
        // Arguments are set before commit, so they are in place when the fragment builds its views
        // and loadItems reads the "data" string.
        fragment.setArguments(getIntent().getExtras());
        ft.commit();
        // Goes through setRightClickListener, which wires the title fragment's left button.
        setRightClickListener(new FinishClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super is not called; only the fragment sees the result, and nothing happens if onCreate
        // has not created it yet.
        if(fragment != null){
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event (repeat count 0) is offered to the fragment; when it returns
        // true the press is consumed, otherwise default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0){
            if(fragment != null && fragment.onKeyDown(keyCode, event))
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setTitleRes(int resId) {
        if(titleFragment != null)
            titleFragment.setTitleBackgroundColor(resId);
    }

    @Override
    public void setRightIconRes(int resId) {

    }

    @Override
    public void setLeftVisible(boolean visible) {

    }

    @Override
    public void setBackVisible(boolean visible) {

    }

    @Override
    public void setLeftButton(String text, View.OnClickListener l) {
        if(titleFragment != null)
            titleFragment.addIconButton(text, l);
    }

    @Override
    public void setRightButton(String text, View.OnClickListener l) {

    }

    /**
     * The right-side setters act on the title fragment's left button.
     */
    @Override
    public void setRightVisible(boolean visible) {
        if(titleFragment != null){
            titleFragment.setLeftButtonVisible(visible);
        }
    }

    @Override
    public void setRightClickListener(View.OnClickListener l) {
        if(titleFragment != null){
            titleFragment.setLeftButtonClickListener(l);
        }
    }

    @Override
    public void setTitle(String title) {
        if(titleFragment != null){
            titleFragment.setTitleText(title);
        }
    }
}
