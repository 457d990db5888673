/*
 * Hosts the log-upload screen: a title-bar fragment from the layout and an UploadLogFragment added
 * at creation. The fragment gets the launching intent's extras as its arguments. TitleInterface
 * calls from the fragment are routed to the title fragment, with right-side requests mapped onto
 * its left button. Activity results are forwarded to the hosted fragment, and the title's left
 * button closes the screen.
 */
package com.brilavo.smartphonepos.ui.setting;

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

/**
 * 上传交易日志界面
 */
public class UploadLogActivity extends BaseFragmentActivity implements TitleInterface {
    private UploadLogFragment logFragment;
    private TitleFragment titleFragment;
    /**
     * The fragment that receives onActivityResult; it stays null until onCreate has added the log
     * fragment.
     */
    private Fragment currentFragment;

    private void syncCurrentFragment(){
        currentFragment=logFragment;
    }

    /**
     * The value is applied as the title background colour, not as text.
     */
    @Override
    public void setTitleRes(int titleRes) {
        if(titleFragment!=null){
            titleFragment.setTitleBackgroundColor(titleRes);
        }
    }

    @Override
    public void setRightClickListener(View.OnClickListener listener) {
        if(titleFragment!=null){
            titleFragment.setLeftButtonClickListener(listener);
        }
    }

    @Override
    public void setTitle(String title){
        if(titleFragment!=null){
            titleFragment.setTitleText(title);
        }
    }

    @Override
    public void setBackVisible(boolean visible){
        //不需要
    }

    @Override
    public void setRightVisible(boolean visible) {
        if(titleFragment!=null){
            titleFragment.setLeftButtonVisible(visible);
        }
    }

    /**
     * @see TitleInterface#setLeftButton(String, android.view.View.OnClickListener)
     */
    @Override
    public void setLeftButton(String text, View.OnClickListener listener) {
        // Left-button text is added to the title fragment as an icon button.
        if(titleFragment!=null){
            titleFragment.addIconButton(text,listener);
        }
    }

    @Override
    public void setLeftVisible(boolean visible){
        //不需要
    }

    @Override
    public void setRightButton(String text, View.OnClickListener listener) {
        // Right-button text is added as a white text button; UploadLogFragment puts its submit
        // action here.
        if(titleFragment!=null){
            titleFragment.addWhiteTextButton(text, listener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the log fragment only, and the superclass handler is not called.
        if(currentFragment!=null){
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * @see android.support.v4.app.FragmentActivity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        // On KitKat and later the status bar is made translucent, so the layout draws beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        this.setContentView(R.layout.activity_layout);

        // titlebar
        titleFragment = (TitleFragment) this.getSupportFragmentManager().findFragmentById(
                R.id.title);

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        logFragment = new UploadLogFragment();
        Intent intent = getIntent();
        // The extras become the fragment's arguments; UploadLogFragment reads "path" from them and
        // finishes this activity when it cannot.
        if (intent.getExtras() != null) {
            logFragment.setArguments(intent.getExtras());
        }
        transaction.add(R.id.main, logFragment, "settingFragment");
        // commitAllowingStateLoss lets the add go through even after state has been saved, at the
        // cost of the change possibly not being restored.
        transaction.commitAllowingStateLoss();
        setRightClickListener(new View.OnClickListener() {

            /**
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs after the add, so currentFragment points at the instance just created.
        syncCurrentFragment();
    }

    /**
     * @see BaseFragmentActivity#onKeyDown(int, KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
