/*
 * Hosts a title bar fragment and the detail page of a single app for the renew flow. onCreate
 * calls initView, which sets the layout, finds the TitleFragment, wires RechargeCloseListener and
 * passes the StoreAppItem from the "data" extra to showAppDetail. The TitleInterface methods let
 * child fragments change the title bar; each one forwards to titleFragment and does nothing while
 * it is null. Key presses go first to a BuyAppFragment if one is attached.
 */
package com.brilavo.smartphonepos.ui.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.model.StoreItem;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.appmarket.BuyAppFragment;
import com.brilavo.smartphonepos.ui.appmarket.BuyFreeAppFragment;

import java.util.List;

public class RechargeActivity extends BaseFragmentActivity implements TitleInterface{
    private TitleFragment titleFragment;

    @Override
    public void setTitleRes(int resid) {
        if(titleFragment!=null){
            titleFragment.setTitleBackgroundColor(resid);
        }
    }

    @Override
    public void setRightClickListener(View.OnClickListener listener) {
        if(titleFragment!=null){
            titleFragment.setLeftButtonClickListener(listener);
        }
    }

    /** 展示应用详细信息 */
    public void showAppDetail(final StoreItem.StoreAppItem appItem){
        Fragment fragment;

        FragmentManager fragmentManager=getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The price string decides the page: a value above zero, such as "12.5", opens
        // BuyAppFragment, while "0" or "0.00" opens BuyFreeAppFragment. A price that does not
        // parse as a double throws NumberFormatException here.
        if(Double.parseDouble(appItem.getApp_price())>0){
            fragment=new BuyAppFragment();
        }else{
            fragment=new BuyFreeAppFragment();
        }
        Bundle args=new Bundle();
        args.putParcelable("data", appItem);
        args.putBoolean("isHomepage", true);
        // The app's roles are read from the local database by app id and passed along with the
        // item and the isHomepage flag.
        args.putParcelableArrayList("roles",AppData.getDbHelper().getRoles(appItem.getApp_id()));
        fragment.setArguments(args);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Added to the back stack under appInfo, so Back removes the detail fragment from
        // R.id.main.
        transaction.addToBackStack("appInfo");
        transaction.replace(R.id.main, fragment);
        transaction.commit();
    }

    @Override
    public void setTitle(String title) {
        if(titleFragment!=null){
            titleFragment.setTitleText(title);
        }
    }

    @Override
    public void setRightVisible(boolean visible) {
        if(titleFragment!=null){
            titleFragment.setLeftButtonVisible(visible);
        }
    }

    @Override
    public void setRightIconRes(int drawableId) {

    }

    @Override
    public void setLeftButton(String text, View.OnClickListener listener) {
        if(titleFragment!=null){
            titleFragment.addIconButton(text, listener);
        }
    }

    @Override
    public void setLeftVisible(boolean visible) {
        if(titleFragment!=null){
            titleFragment.setExtraViewsVisible(visible);
        }
    }

    @Override
    public void setRightButton(String text, View.OnClickListener listener) {
        if( titleFragment ==null||text==null) return;

        // Text containing .png is treated as an icon name; any other text becomes a white text
        // button. Null text or a missing title fragment is ignored.
        if(text.indexOf(".png")!=-1)
            titleFragment.addIconButton(text, listener);
        else
            titleFragment.addWhiteTextButton(text, listener);
    }

    @Override
    public void setBackVisible(boolean visible) {
        if(titleFragment!=null){
            titleFragment.setTitleVisible(visible);
        }
    }

    public void initView() {
        // The translucent status bar flag is requested only on KitKat and later, where it exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            ((RechargeActivity) this).getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.app_detail_info);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Must be looked up after setContentView, because the title fragment comes from the
        // layout; the title starts as the renew string.
        titleFragment = (TitleFragment) fragmentManager
                .findFragmentById(R.id.title);
        titleFragment.setTitleText(getString(R.string.renew));

        setRightClickListener(new RechargeCloseListener(this));


        Intent args = getIntent();
        // The launching intent must carry the app under data, because showAppDetail reads its
        // price straight away.
        StoreItem.StoreAppItem appItem = args.getParcelableExtra("data");

        showAppDetail(appItem);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first BuyAppFragment found gets the key event, and its return value is final;
        // without one, the default activity handling applies.
        List<Fragment> list = getSupportFragmentManager().getFragments();
        for(Fragment fragment : list  ){
            if(fragment instanceof BuyAppFragment){
                return ((BuyAppFragment) fragment).onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
