/*
 * Hosts the payment-channel screen: it inflates a layout with a title fragment and a main
 * container, and on first creation puts a PayChargeFragment into the main container. That fragment
 * receives the amount and leftAmount extras from the launching intent. onCreate runs the base
 * setup and then registerNetworkReceiver, which does the layout and fragment work.
 */
package com.brilavo.smartphonepos.ui.appmarket;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.callback2.TitleBarHost;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;

public class PayChargeActivity extends BaseFragmentActivity implements TitleBarHost, TitleInterface {

    private TitleFragment titleFragment;

    public void registerNetworkReceiver() {
        setContentView(R.layout.t_acount_content);
        // setContentView must run first, since findFragmentById on R.id.title looks inside the
        // layout it inflates.
        titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
        // Recreated with saved state, the restored fragment and its back stack entry are kept.
        if (getSupportFragmentManager().findFragmentById(R.id.main) != null) {
            return;
        }
        Fragment fragment = new PayChargeFragment();
        Bundle args = new Bundle();
        // A missing extra reads as 0; the fragment subtracts leftAmount from amount, so with both
        // extras missing it closes the screen.
        args.putDouble("amount", getIntent().getDoubleExtra("amount", 0));
        args.putDouble("leftAmount", getIntent().getDoubleExtra("leftAmount", 0));
        fragment.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.main, fragment);
        // The first fragment also goes on the back stack, so a fragment that later replaces it in
        // R.id.main can return to it.
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Every title-bar callback in this class has an empty body, so title changes requested through
     * TitleBarHost leave the screen as it is.
     */
    @Override
    public void setTitle(String title) {
    }

    @Override
    public void setBackVisible(boolean visible) {
    }

    @Override
    public void setTitleRes(int resId) {
    }

    @Override
    public void setRightVisible(boolean visible) {
    }

    @Override
    public void setRightIconRes(int resId) {
    }

    @Override
    public void setLeftButton(String text, View.OnClickListener listener) {
    }

    @Override
    public void setRightButton(String text, View.OnClickListener listener) {
    }

    @Override
    public void setLeftVisible(boolean visible) {
    }

    @Override
    public void setRightClickListener(View.OnClickListener listener) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerNetworkReceiver();
    }
}
