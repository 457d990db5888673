/*
 * Offers a choice between two network payment options and hands the pick to the hosting activity.
 * onAttach casts the host to PayOrderView. onViewCreated finds the views, fills the grid with two
 * AppItems, sets the title from the arguments and wires the listeners. Each pay button calls
 * host.navigateTo with a Bundle holding type 34, the chosen nettype and the requestType argument.
 * The second option is gated on the camera permission through PermissionHelper, and
 * onRequestPermissionsResult passes the grant on to ChooseNetPayPermissionCallback.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.adapter.AppItemAdapter;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.PayOrderView;
import com.brilavo.smartphonepos.model.AppItem;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.PermissionHelper;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 微信支付 支付宝
 */
public class ChooseNetPayFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach; stays null if the activity is not a PayOrderView, and that activity is then
     * finished.
     */
    PayOrderView host;
    private GridView gridView;
    private AppItemAdapter adapter;
    /**
     * Two entries whose appid is firstPayType or secondPayType.
     */
    List<AppItem> appItems;
    private LinearLayout closeButton;
    private LinearLayout bottomLayout;
    /**
     * Read from the arguments (0 when absent) and passed unchanged in each navigation Bundle.
     */
    int requestType;
    private TextView titleView;
    /**
     * Used both as a grid item's appid and as the nettype sent to the host.
     */
    private final int firstPayType = 1;
    private final int secondPayType = 2;
    
    private Button payButton1;
    private Button payButton2;

    /**
     * Needs gridView and titleView, so it must run after they are found in onViewCreated.
     */
    private void initAppItems() {

        appItems = new ArrayList<>();

        AppItem model = new AppItem();
        model.setAppname(getString(R.string.net_pay_item1));
        model.setAppicon("2131230999");
        model.setAppid(firstPayType);
        appItems.add(model);

        AppItem model2 = new AppItem();
        model2.setAppname(getString(R.string.net_pay_item2));
        model2.setAppicon("2131230995");
        model2.setAppid(secondPayType);
        appItems.add(model2);

        // The adapter gets the same permissionHandler the pay buttons use.
        adapter = new AppItemAdapter(getActivity(), appItems, permissionHandler);
        gridView.setAdapter(adapter);

        Bundle data = getArguments();
        if (data != null) {
            requestType = data.getInt("requestType");
            Logger.logInfo("requestType", "" + requestType);
            // Only these two requestType values pick a title; any other value leaves the text
            // unchanged.
            switch (requestType) {
                case 65816:
                	titleView.setText(getString(R.string.zfbsk));
                    break;
                case 65841:
                	titleView.setText(getString(R.string.wxpay));
                    break;
            }
            // The "title" argument is set after the switch, so it replaces any title chosen there.
            String type = data.getString("title");
            titleView.setText(type);
        }

    }

    /**
     * A field initializer, so it exists before initAppItems passes it to the adapter.
     */
    Handler permissionHandler = new ChooseNetPayHandler(this);

    @Override
    public void refreshData() {
        if (this.titleInterface != null) {
            this.titleInterface.setTitle(getString(R.string.syt));
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // A host that is not a PayOrderView finishes the activity, and host stays null.
            this.host = (PayOrderView) activity;
        } catch (Exception e) {
            getActivity().finish();
            e.printStackTrace();
        }

        super.onAttach(activity);

    }

    @Override
    public void onClick(View v) {

        Bundle bundle;
        switch (v.getId()) {
            case R.id.closeButton:
                this.host.navigateBack();
                break;
            case R.id.netPayButton1:
                bundle = new Bundle();
                bundle.putInt("type", 34);
                bundle.putInt("nettype", firstPayType);
                bundle.putInt("requestType", requestType);
                // Both pay buttons send the same Bundle layout; only nettype differs.
                host.navigateTo(1, bundle, 1);
                break;
            case R.id.netPayButton2:
                // Camera permission is checked only for the second option. If it is held,
                // navigation is immediate. Otherwise checkPermission runs with request code 9602,
                // and a false result returns and leaves the rest to onRequestPermissionsResult.
                if (!ScreenUtil.hasPermission(getActivity(), Manifest.permission.CAMERA)) {
                    boolean hasPerm = PermissionHelper.checkPermission(getActivity(), permissionHandler,
                            9602, true, secondPayType);
                    if (!hasPerm) {
                        return;
                    } else {
                        bundle = new Bundle();
                        bundle.putInt("type", 34);
                        bundle.putInt("nettype", secondPayType);
                        bundle.putInt("requestType", requestType);
                        host.navigateTo(1, bundle, 1);
                    }
                } else {
                    bundle = new Bundle();
                    bundle.putInt("type", 34);
                    bundle.putInt("nettype", secondPayType);
                    bundle.putInt("requestType", requestType);
                    host.navigateTo(1, bundle, 1);
                }
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wing_pay_layout, container,
                false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Hides the soft keyboard as the fragment is destroyed.
        ScreenUtil.hideSoftInput(getActivity());
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events are never consumed here.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes secondPayType and the same handler as the onClick request, so the callback acts
        // on the second option.
        PermissionHelper.handlePermissionResult(getActivity(), requestCode, permissions, grantResults, permissionHandler,
                new ChooseNetPayPermissionCallback(this), true, secondPayType);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // titleInterface is dereferenced without the null check refreshData makes, so it must be
        // set by now.
        this.titleInterface.setTitleRes(getResources().getColor(R.color.syt_bg_color));
        gridView = (GridView) view.findViewById(R.id.mGridView);
        closeButton = (LinearLayout) view.findViewById(R.id.closeButton);
        bottomLayout = (LinearLayout) view.findViewById(R.id.layout2);
        titleView = (TextView) view.findViewById(R.id.titleTextView);

        payButton1 = (Button) view.findViewById(R.id.netPayButton1);
        payButton2 = (Button) view.findViewById(R.id.netPayButton2);

        // Runs before the listeners are attached, using the views found just above.
        initAppItems();
        initView(view);
        view.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        payButton1.setOnClickListener(this);
        payButton2.setOnClickListener(this);
        gridView.setOnItemClickListener(itemClickListener);
        // The bottom layout is hidden on each view creation.
        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * Ready at construction, before onViewCreated attaches it to the grid.
     */
    private AdapterView.OnItemClickListener itemClickListener = new ChooseNetPayItemListener(this);
}
