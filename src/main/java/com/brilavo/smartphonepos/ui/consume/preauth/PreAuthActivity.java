/*
 * Hosts PreAuthFragment below a title bar and implements TitleInterface by forwarding title calls
 * to the TitleFragment declared in the layout. onCreate inflates activity_layout, finds the title
 * fragment by id, builds the content fragment from the launching Intent's extras, adds it to
 * R.id.main and makes the title button finish the activity. Several TitleInterface methods have
 * empty bodies, so calls to them change nothing.
 */
package com.brilavo.smartphonepos.ui.consume.preauth;

import android.content.Intent;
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

public class PreAuthActivity extends BaseFragmentActivity implements TitleInterface {
    private Fragment fragment;
    private PreAuthFragment preAuthFragment;
    private TitleFragment titleFragment;


    /**
     * Records the pre-auth fragment as current; onCreate calls this only after preAuthFragment is
     * created, otherwise the field would stay null.
     */
    private void setCurrentFragment(){
        fragment = preAuthFragment;
    }
    @Override
    public void setTitleRes(int id) {
        // Every forwarding method here is a no-op when the layout holds no TitleFragment with id
        // title; the int is applied as a background color, and the fragments pass a resolved color
        // value.
        if (titleFragment != null){
            titleFragment.setTitleBackgroundColor(id);
        }
    }

    @Override
    public void setRightClickListener(View.OnClickListener listener) {
        // Attaches the listener to the title fragment's left button; onCreate uses this to make
        // that button close the activity.
        if (titleFragment != null){
            titleFragment.setLeftButtonClickListener(listener);
        }
    }

    @Override
    public void setTitle(String pTitle) {
        if (titleFragment != null){
            titleFragment.setTitleText(pTitle);
        }
    }

    @Override
    public void setRightVisible(boolean pVisible) {
        if (titleFragment != null){
            titleFragment.setLeftButtonVisible(pVisible);
        }
    }

    @Override
    public void setRightIconRes(int id) {

    }

    @Override
    public void setLeftButton(String ppa, View.OnClickListener listener) {
        if (titleFragment != null){
            titleFragment.addIconButton(ppa, listener);
        }
    }

    @Override
    public void setLeftVisible(boolean visible) {

    }

    @Override
    public void setRightButton(String pRightButton, View.OnClickListener listener) {

    }

    @Override
    public void setBackVisible(boolean visible) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat (API 19), so older devices skip it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_layout);
        titleFragment = (TitleFragment)getSupportFragmentManager().findFragmentById(R.id.title);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        preAuthFragment = new PreAuthFragment();
        Intent intent = this.getIntent();
        // The fragment reads ord_no and the other order keys from these extras; if the Intent has
        // no extras its arguments are null.
        preAuthFragment.setArguments(intent.getExtras());
        transaction.add(R.id.main, preAuthFragment, "preAuthFragment");
        // commitAllowingStateLoss does not throw when state has already been saved, though the add
        // can then be lost on restore.
        transaction.commitAllowingStateLoss();
        setRightClickListener(new PreAuthBackClickListener(this));
        setCurrentFragment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
