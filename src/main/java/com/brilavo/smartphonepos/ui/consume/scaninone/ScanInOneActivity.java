/*
 * Hosts ScanInOneFragment under a TitleFragment and forwards title changes, key events and
 * activity results to them. onCreate copies the launch intent's model, payListModel, type,
 * notify_url and come_from extras into the fragment's arguments, with type and come_from
 * defaulting to 1, and adds the fragment under the tag "netPayFragment". That tag is saved with
 * the instance state and used to find the fragment again on restore. Each title setter that does
 * anything first checks that the title fragment exists.
 */
package com.brilavo.smartphonepos.ui.consume.scaninone;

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

public class ScanInOneActivity extends BaseFragmentActivity implements TitleInterface {

    /**
     * The single content fragment; key events, back presses and activity results go to it, and
     * restore reassigns it from the fragment manager.
     */
    private ScanInOneFragment scanFragment;

    /**
     * Set to scanFragment wherever it is assigned.
     */
    private Fragment currFragment;

    /**
     * Found by the id R.id.title in the inflated layout; it is null if that layout has no such
     * fragment, which is why each setter checks it.
     */
    private TitleFragment titleFragment;

    @Override
    public void setTitleRes(int color) {
        if (this.titleFragment != null) {
            this.titleFragment.setTitleBackgroundColor(color);
        }

    }

    @Override
    public void setTitle(String title) {
        if (this.titleFragment != null) {
            this.titleFragment.setTitleText(title);
        }

    }

    @Override
    public void setLeftVisible(boolean visible) {

    }

    @Override
    public void setLeftButton(String label, View.OnClickListener onClickListener) {
        if (this.titleFragment != null) {
            this.titleFragment.addIconButton(label, onClickListener);
        }

    }

    /**
     * Right-button visibility is applied to the title fragment's left button, the same call
     * setTitleBackEnabled makes.
     */
    @Override
    public void setRightVisible(boolean visible) {
        if (this.titleFragment != null) {
            this.titleFragment.setLeftButtonVisible(visible);
        }

    }

    @Override
    public void setRightButton(String label, View.OnClickListener onClickListener) {

    }

    @Override
    public void setBackVisible(boolean visible) {

    }

    /**
     * The right-click listener is installed as the title fragment's left-button listener.
     */
    @Override
    public void setRightClickListener(View.OnClickListener onClickListener) {
        if (this.titleFragment != null) {
            this.titleFragment.setLeftButtonClickListener(onClickListener);
        }

    }

    public void setTitleBackEnabled(boolean enabled) {
        if (this.titleFragment != null) {
            this.titleFragment.setLeftButtonVisible(enabled);
        }

    }

    /**
     * Padding is passed on in left, top, right, bottom order.
     */
    public void setTitleStyle(int left, int top, int right, int bottom) {
        if (this.titleFragment != null) {
            this.titleFragment.setTitlePadding(left, top, right, bottom);
        }
    }

    private void syncCurrFragment() {
        this.currFragment = this.scanFragment;
    }

    /**
     * The fragment sees every key event first; a true result consumes it, while a false result or
     * a null fragment falls back to normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if (this.scanFragment == null || !this.scanFragment.handleKeyEvent(keyEvent)) {
            return super.dispatchKeyEvent(keyEvent);
        }
        return true;
    }


    /**
     * Results go only to the fragment; super.onActivityResult is not called here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (this.scanFragment != null) {
            this.scanFragment.onActivityResult(requestCode, resultCode, intent);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 19 and above the status bar is made translucent.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_layout);
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        this.scanFragment = new ScanInOneFragment();
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        // Each extra is copied one by one; a missing string extra becomes a null argument.
        bundle.putString("model", intent.getStringExtra("model"));
        bundle.putString("payListModel", intent.getStringExtra("payListModel"));
        bundle.putInt("type", intent.getIntExtra("type", 1));
        bundle.putString("notify_url", intent.getStringExtra("notify_url"));
        bundle.putInt("come_from", intent.getIntExtra("come_from", 1));
        this.scanFragment.setArguments(bundle);
        // This tag is what onSaveInstanceState stores and onRestoreInstanceState looks up.
        transaction.add(R.id.main, this.scanFragment, "netPayFragment");
        // commitAllowingStateLoss lets the add go through even after state has been saved, at the
        // cost of the add not being kept in that saved state.
        transaction.commitAllowingStateLoss();
        this.currFragment = this.scanFragment;
        setRightClickListener(new FinishClickListener(this));
        syncCurrFragment();
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        // onRestoreInstanceState runs after onCreate, so this replaces the reference set there
        // with whatever the manager finds under the saved tag; a miss leaves scanFragment null.
        if (bundle != null) {
            this.scanFragment = (ScanInOneFragment) getSupportFragmentManager().findFragmentByTag(bundle.getString("currFragmentName"));
            this.currFragment = this.scanFragment;
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        if (bundle != null) {
            // Requires scanFragment to be non-null; its tag is stored for onRestoreInstanceState.
            bundle.putString("currFragmentName", this.scanFragment.getTag());
        }
        super.onSaveInstanceState(bundle);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Only the back key is offered to the fragment, which must be non-null; if it returns true
        // the key is swallowed, otherwise the default handling runs.
        if (keyCode != KeyEvent.KEYCODE_BACK || !this.scanFragment.onKeyDown(keyCode, keyEvent)) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        return true;
    }
}
