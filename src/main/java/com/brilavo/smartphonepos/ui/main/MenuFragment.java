/*
 * Builds the side menu shown by the hosting activity and reports taps on it back to that activity.
 * onAttach stores the activity as the ResultCallback. onViewCreated picks the menu labels from
 * build flags, wraps them in MenuLeftAdapter and wires MenuItemClickListener, which calls
 * onMenuItemSelected to highlight the row and forward a fixed index. The exit button opens
 * HandOverActivity for result 1111. Messages posted to MenuHandler, which is handed to the
 * NetUploadNotifier and to message dialogs, come back into handleMessage; it hides the loading
 * dialog and then either starts DoHandOverActivity or shows an error dialog.
 */
package com.brilavo.smartphonepos.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.adapter.MenuLeftAdapter;
import com.brilavo.smartphonepos.base.ResultCallback;
import com.brilavo.smartphonepos.callback.NetUploadNotifier;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.CollectRecordModel;
import com.brilavo.smartphonepos.model.MenuLeftItem;
import com.brilavo.smartphonepos.scheduler.TaskKey;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.handover.DoHandOverActivity;
import com.brilavo.smartphonepos.ui.handover.HandOverActivity;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.NetworkUtil2;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends Fragment implements View.OnClickListener{
    private Context context;
    private String tag="MenuFragment";
    /**
     * Reset to 0 by each of the three message codes that handleMessage handles.
     */
    private int loadState=0;

    private LoadingDialog2 loadingDialog;
    private TextView titleView;
    private ListView listView;
    private Button exitButton;
    private MenuLeftAdapter adapter;
    private List<MenuLeftItem> items;

    private ResultCallback listener;
    private NetUploadNotifier updater;

    TaskKey requestHandle=null;
    private final int mode=1;

    //界面刷新
    private Handler handler=new MenuHandler(this);

    /**
     * Does nothing when the dialog has not been created yet or is already hidden, so every message
     * branch can call it unconditionally.
     */
    private void dismissLoading(){
        if(loadingDialog!=null&&loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    /**
     * Only codes 6119 and 6118 that carry a non-null obj reach the shared dialog at the end; every
     * other path returns before it.
     */
    void handleMessage(Message msg) {
        String message;
        switch (msg.what) {
            case 6119:
                loadState=0;
                dismissLoading();

                if (msg.obj != null) {
                    // The payload is decrypted first; a result that gson cannot parse is caught
                    // below and handled the same way as a null model.
                    String result = CryptoUtil.decrypt(msg.obj.toString());

                    CollectRecordModel collectModel = null;
                    try {
                        collectModel = AppData.gson.fromJson(result, CollectRecordModel.class);
                    } catch (Exception e) {
                        // an unparseable response leaves collectModel null
                    }

                    if (collectModel == null) {
                        message = getString(R.string.returnerror);
                    } else if (collectModel.getRet() == 0) {
                        Intent handoverIntent = new Intent(getActivity(), DoHandOverActivity.class);
                        handoverIntent.putExtra("model", AppData.gson.toJson(collectModel));
                        getActivity().startActivity(handoverIntent);
                        return;
                    } else {
                        message = collectModel.getMsg();
                    }

                } else {
                    return;
                }
                break;
            case 6118:
                loadState=0;
                dismissLoading();

                if (msg.obj != null) {
                    int resid;
                    // The text depends on the device's network state when the code arrives:
                    // conn_err if a network is available, net_err otherwise.
                    if(NetworkUtil2.isNetworkAvailable(getActivity(),true)){
                        resid=R.string.conn_err;
                    }else{
                        resid=R.string.net_err;
                    }

                    message = getString(resid);
                }else{
                    return;
                }
                break;


            // Only resets the state and hides the loading dialog; no dialog is shown.
            case 6117:
                loadState=0;
                dismissLoading();
                return;

            default:
                return;
        }

        DialogHelper.showMessageDialog(message,2,getActivity(),handler);
    }

    /**
     * The first matching case wins, in this order: cashierOnly, marketOnly, isPartnerDBuild, then
     * the sznxpoc package name or isPartnerLFullBuild, otherwise the default menu_item array. Each
     * label is then mapped to a localized name and a type from 1 to 6.
     */
    private void initMenuItems(){
        items=new ArrayList<MenuLeftItem>();
        String[] array;
        if(AppData.cashierOnly){
            array = new String[]{
                    "首页", "收银台", "系统管理"};
        }else if(AppData.marketOnly){
            array = new String[]{
                    "首页", "应用市场", "我的应用", "系统管理"};
        }else if(AppData.isPartnerDBuild){
            array = getResources().getStringArray(R.array.menu_item_hnsx);
        }else if("com.brilavo.smartphonepos.sznxpoc".equals(getActivity().getPackageName()) || AppData.isPartnerLFullBuild ) {
            array = new String[]{
                    "首页", "收银台", "应用市场", "我的应用", "系统管理"};
        }else{
            array = getResources().getStringArray(R.array.menu_item);
        }
        // true means the item is added to the menu
        boolean isremove;
        // isremove is reset to true for every label, so only the T-account branch can leave an
        // item out.
        for(String menuname:array){
            isremove =true;
            MenuLeftItem item=new MenuLeftItem();
            if(menuname.equals("首页")) {
                item.setName(getString(R.string.main_name_homepage));
                item.setType(1);
            }else if(menuname.equals("收银台")) {
                item.setName(getString(R.string.main_name_cashier)); //收银台
                item.setType(2);
            }else if(menuname.equals("应用市场")) {
                // Partner E builds use the alternate market label resource.
                item.setName(getString(AppData.isPartnerEBuild?R.string.main_name_appmarket_bou:R.string.main_name_appmarket)); //应用市场
                item.setType(3);
            }else if(menuname.equals("我的应用")) {
                item.setName(getString(R.string.main_name_myapp));
                item.setType(4);
            }else if(menuname.equals("T账户")) {
                item.setName(getString(R.string.main_name_taccount)); //T账户
                item.setType(5);
                // The T-account entry is dropped when hideTAccount is set or on partner E builds.
                if(AppData.hideTAccount||AppData.isPartnerEBuild) isremove=false;
            }else if(menuname.equals("系统管理")) {
                item.setType(6);
                item.setName(getString(R.string.main_name_settings)); //系统管理
            }else {
                isremove =true;
            }
            if(isremove) items.add(item);
        }
    }

    /**
     * Dispatches on the item's type rather than its position, so the index passed to
     * onFragmentResult is always the type minus one, whatever the menu layout. Example: a
     * cashierOnly menu holds types 1, 2 and 6, so tapping position 2 selects type 6 and reports 5.
     * listener is null if the cast in onAttach failed.
     */
    public void onMenuItemSelected(int position){
        refreshSelection(position);


        switch(items.get(position).getType()){
            case 1:
                listener.onFragmentResult(0, null); //首页
                break;
            case 2:
                listener.onFragmentResult(1, null); //收银台
                break;
            case 3:
                listener.onFragmentResult(2, null); //应用市场
                break;
            case 4:
                listener.onFragmentResult(3, null); //我的应用
                break;
            case 5:
                listener.onFragmentResult(4, null); //T账户
                break;
            case 6:
                listener.onFragmentResult(5, null); //系统管理
                break;
        }
    }

    /**
     * Moves the highlight by changing the adapter's selected index and then redrawing the list.
     */
    public void refreshSelection(int position){
        adapter.setSelectedIndex(position);
        adapter.notifyDataSetChanged();
    }
    @Override
    public void onAttach(Activity activity) {
        // A host that does not implement ResultCallback throws here; that host is then finished
        // and listener stays null.
        try {
            listener = (ResultCallback) activity;
        } catch (Exception e) {
            e.printStackTrace();
            activity.finish();
        }
        super.onAttach(activity);
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.exitButton){
            Intent it = new Intent(getActivity(), HandOverActivity.class);
            // Started from the fragment rather than the activity, so the result comes back under
            // request code 1111.
            startActivityForResult(it,1111);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.menu_fragment, container,
                false);
        return content;
    }

    @Override
    public void onResume() {
        // Repeats the title update from onViewCreated on every resume, so the shop name follows
        // the current userInfo. titleView is already set because onViewCreated runs before
        // onResume.
        if(AppData.getInstance().userInfo!=null)
        {
            titleView.setText(AppData.getInstance().userInfo.getShop_name());
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        context = getActivity();
        titleView = (TextView) view.findViewById(R.id.titleView);
        listView = (ListView) view.findViewById(R.id.mListView);
        exitButton=(Button)view.findViewById(R.id.exitButton);
        // The items must exist before the adapter is built, and row 0 starts highlighted.
        initMenuItems();
        adapter = new MenuLeftAdapter(context, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new MenuItemClickListener(this));
        adapter.setSelectedIndex(0);

        if(AppData.getInstance().userInfo!=null)
        {
            titleView.setText(AppData.getInstance().userInfo.getShop_name());
        }

        exitButton.setOnClickListener(this);

        // The notifier reports to handler, which routes its messages into handleMessage.
        updater=new NetUploadNotifier(context,tag,handler);

        loadingDialog=new LoadingDialog2(context, R.style.dialogstyle2);

        // A positive status bar height becomes the title's top padding so the title sits below the
        // status bar. This also sets the other three paddings to 0. A height of zero or less
        // leaves the padding unchanged.
        int status_height = AppData.statusBarHeight;
        if (status_height > 0) {
            titleView.setPadding(0, status_height, 0, 0);
        }

        super.onViewCreated(view, savedInstanceState);
    }
}
