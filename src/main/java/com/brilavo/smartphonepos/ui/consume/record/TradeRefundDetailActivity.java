/*
 * Shows one trade detail screen chosen by the "type" intent extra: 0 adds a TradeDetailFragment,
 * and 1 or a missing extra adds a TradeRefundDetailFragment. Either fragment receives all intent
 * extras as its arguments. Title setters forward to the TitleFragment found in the layout. The
 * back key and activity results are passed to the single fragment held in currentFragment.
 */
package com.brilavo.smartphonepos.ui.consume.record;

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

/***
 * 退货交易主界面
 *
 */
public class TradeRefundDetailActivity extends BaseFragmentActivity implements TitleInterface {
    private TradeRefundDetailFragment tradeRefundFragment;
    private BaseFragment currentFragment;
    private TitleFragment titleFragment;
    private TradeDetailFragment tradeDetailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_layout);
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Values other than 0 and 1 add no fragment and leave currentFragment null.
        int flag = getIntent().getIntExtra("type", 1);
        switch (flag) {
            case 0:
                tradeDetailFragment = new TradeDetailFragment();
                // Extras are handed over before the fragment is added, so it reads the same keys
                // the launching intent set.
                tradeDetailFragment.setArguments(getIntent().getExtras());
                ft.add(R.id.main, tradeDetailFragment, "cancleTradeFragment");
                ft.commitAllowingStateLoss();
                currentFragment = tradeDetailFragment;
                break;
            case 1:
                tradeRefundFragment = new TradeRefundDetailFragment();
                tradeRefundFragment.setArguments(getIntent().getExtras());
                ft.add(R.id.main, tradeRefundFragment, "mTradeRefundFragment");
                ft.commitAllowingStateLoss();
                currentFragment = tradeRefundFragment;
                break;
        }
        // The close listener is placed on the title fragment's left button, because
        // setRightClickListener routes there.
        setRightClickListener(new TradeRefundCloseListener(this));
        titleFragment.setTitleBackgroundColor(getResources().getColor(R.color.smallselectt));
        setupViews();


    }

    private void setupViews() {
    }

    @Override
    public void setTitleRes(int res) {
        if (titleFragment != null) {
            titleFragment.setTitleBackgroundColor(res);
        }
    }

    @Override
    public void setTitle(String title) {
        if (titleFragment != null) {
            titleFragment.setTitleText(title);
        }
    }

    @Override
    public void setBackVisible(boolean b) {

    }

    @Override
    public void setRightVisible(boolean b) {
        if (titleFragment != null) {
            titleFragment.setLeftButtonVisible(b);
        }
    }

    @Override
    public void setRightIconRes(int res) {

    }

    @Override
    public void setRightButton(String name, OnClickListener listener) {

    }

    @Override
    public void setRightClickListener(OnClickListener listener) {
        if (titleFragment != null) {
            titleFragment.setLeftButtonClickListener(listener);
        }
    }

    @Override
    public void setLeftButton(String name, OnClickListener listener) {
        if (titleFragment != null) {
            titleFragment.addIconButton(name, listener);
        }
    }

    @Override
    public void setLeftVisible(boolean visible) {
    }

    /**
     * The back key is offered to the shown fragment first; only if it declines does the base class
     * handle the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentFragment.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The result goes to the shown fragment first, then to the base class, so the framework's own
     * fragment dispatch also runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
