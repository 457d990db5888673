/*
 * Hosts a trade detail or refund detail screen below a shared title bar. onCreate looks up the
 * title fragment, picks a content fragment from the intent's "type" extra, passes it all of the
 * intent's extras and records it as currentFragment. The TitleInterface methods forward title
 * changes to the title fragment, while activity results and back presses go to currentFragment
 * first.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;

public class TradeDetailActivity extends BaseFragmentActivity implements TitleInterface {
    /**
     * This is the content fragment that receives forwarded activity results and back-key events.
     * It stays null if onCreate gets a type other than 0 or 1.
     */
    private BaseFragment currentFragment;
    /**
     * onCreate finds this fragment in the layout. Every title setter checks it for null, so calls
     * made before onCreate have no effect.
     */
    private TitleFragment titleFragment;
    private TradeDetailFragment detailFragment;
    private TradeRefundDetailFragment refundDetailFragment;

    private void initState(){
    }

    @Override
    public void setTitleRes(int color) {
        if (titleFragment != null) {
            titleFragment.setTitleBackgroundColor(color);
        }
    }

    @Override
    public void setRightIconRes(int icon) {

    }

    /**
     * The visibility request is applied to the title fragment's left button.
     */
    @Override
    public void setRightVisible(boolean visible) {
        if (titleFragment != null) {
            titleFragment.setLeftButtonVisible(visible);
        }
    }

    @Override
    public void setTitle(String title) {
        if (titleFragment != null) {
            titleFragment.setTitleText(title);
        }
    }

    /**
     * The listener also goes to the title fragment's left button, while setLeftButton adds a
     * separate icon button.
     */
    @Override
    public void setRightClickListener(View.OnClickListener listener) {
        if (titleFragment != null) {
            titleFragment.setLeftButtonClickListener(listener);
        }
    }

    @Override
    public void setLeftButton(String title, View.OnClickListener listener) {
        if (titleFragment != null) {
            titleFragment.addIconButton(title, listener);
        }
    }

    @Override
    public void setLeftVisible(boolean visible) {

    }

    @Override
    public void setRightButton(String title, View.OnClickListener listener) {

    }

    @Override
    public void setBackVisible(boolean visible) {

    }

    /**
     * The current fragment sees the result before the base activity handles it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only when the content fragment reports that it handled it. Any
        // other key, or an unhandled back, falls through to the base activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && currentFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar flag is only available from API level 19.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_layout);
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // type 0 shows a trade detail, type 1 a refund detail
        int type = getIntent().getIntExtra("type", 0);
        switch (type) {
            case 0:
                detailFragment = new TradeDetailFragment();
                detailFragment.setArguments(getIntent().getExtras());
                transaction.add(R.id.main, detailFragment, "cancleTradeFragment");
                // commitAllowingStateLoss lets the add go through even after the activity state
                // has been saved, but then the added fragment may not come back when that state is
                // restored.
                transaction.commitAllowingStateLoss();
                currentFragment = detailFragment;
                break;
            case 1:
                refundDetailFragment = new TradeRefundDetailFragment();
                refundDetailFragment.setArguments(getIntent().getExtras());
                transaction.add(R.id.main, refundDetailFragment, "mTradeRefundFragment");
                transaction.commitAllowingStateLoss();
                currentFragment = refundDetailFragment;
                break;
        }
        // This is set only after titleFragment is assigned, because setRightClickListener does
        // nothing while titleFragment is null.
        setRightClickListener(new TradeDetailBackListener(this));
        // This direct call depends on the layout supplying a TitleFragment under R.id.title.
        titleFragment.setTitleBackgroundColor(getResources().getColor(R.color.smallselectt));
        initState();
    }
}
