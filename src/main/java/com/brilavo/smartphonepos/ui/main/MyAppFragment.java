/*
 * Shows the apps the current user owns as pages of icon grids, nine per page, with a CircleLayout
 * page indicator. onViewCreated builds the views through initViews and schedules MyAppLoadRunnable
 * 300 ms later. That runnable calls loadApps, which submits an encrypted request to TaskManager
 * with appListLoader as the notifier. Loader results arrive as messages on myAppMessageHandler and
 * go to handleMessage, which either fills appItems and builds one GridView page per nine items or
 * shows a dialog. requestType records which loader has a request outstanding, so cancelRequests
 * can remove that request by timestamp when the fragment is destroyed.
 */
package com.brilavo.smartphonepos.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.adapter.AppPageAdapter;
import com.brilavo.smartphonepos.adapter.MyPagerAdapter;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.callback.NetPingNotifier;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.model.AppGeneralData;
import com.brilavo.smartphonepos.model.AppResData;
import com.brilavo.smartphonepos.model.AppResModel;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.PayBackParams;
import com.brilavo.smartphonepos.model.RequestAppInfoModel;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.scheduler.TaskKey;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.widget.CircleLayout;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAppFragment extends BaseFragment {
    ViewPager pager;
    /**
     * Number of icons per page, set to 9 in initViews; the page count divides by it, so it must be
     * set before any response is handled.
     */
    int pageSize;

    private Map<String, Boolean> checkedMap;
    private Map<String, Boolean> pendingMap;

    private List<GridView> gridViews;
    private List<View> pageViews;
    private MyPagerAdapter pagerAdapter;
    private List<AppPageAdapter> gridAdapters;
    private List<AppGeneralData.AppItemData> appItems;

    CircleLayout circleLayout;

    private LoadingDialog2 loadingDialog;

    private NetDownloadNotifier appListLoader;
    private NetPingNotifier userAppListLoader;
    /**
     * 1 while the appListLoader request is pending, 2 for userAppListLoader, 0 when none is
     * pending; handleMessage resets it on each loader result code.
     */
    private int requestType =0;

    private TaskKey requestHandle =null;

    private final int typeHome =1;
    private final int typeBuy =2;
    private final int typeMine =2;

    private final String tag="MyAppFragment";

    private int pageCount;
    private int currentPage;

    /**
     * Only indexes below appItems.size() show the loading dialog and become currentPage; larger
     * ones are ignored.
     */
    void requestPage(int pageIndex){
            if(pageIndex<appItems.size()) {
                showLoading("请稍候");
                currentPage=pageIndex;
            }
    }

    private Handler myAppMessageHandler =new MyAppMessageHandler(this);

    void handleMessage(Message msg) {
        Intent intent;
        switch (msg.what) {
            // An arg1 of 2 opens MainGroupActivity with PARENT 1 and an arg1 of 256 opens it with
            // PARENT 3; any other arg1 does nothing. 256 is also the selected index set on the
            // two-button dialogs built in case 6168.
            case 4027:
                if (msg.arg1 == 2) {
                    intent = new Intent(getActivity(), MainGroupActivity.class);
                    intent.putExtra("PARENT", 1);
                } else if (msg.arg1 == 256) {
                    intent = new Intent(getActivity(), MainGroupActivity.class);
                    intent.putExtra("PARENT", 3);
                } else {
                    return;
                }
                break;
            case 4028:
                // Only arg1 256 acts here, mapping to PARENT 1; the intent is then started below
                // with SON 0.
                if (msg.arg1 != 256) {
                    return;
                }
                intent = new Intent(getActivity(), MainGroupActivity.class);
                intent.putExtra("PARENT", 1);
                break;
            // These codes only end the pending request: the loading dialog closes and requestType
            // returns to 0.
            case 6166:
            case 6186:
                dismissLoading();
                requestType =0;
                return;
            case 6167:
            case 6187: {
                dismissLoading();
                requestType =0;
                String message;
                // The error text depends on whether the device currently has a network: conn_err
                // if it does, net_err if it does not.
                if (NetworkUtil2.isNetworkAvailable(getActivity(), true)) {
                    message = getString(R.string.conn_err);
                } else {
                    message = getString(R.string.net_err);
                }
                DialogHelper.showMessageDialog(message, 2, getActivity(), myAppMessageHandler);
                return;
            }
            case 6168: {
                requestType =0;
                // msg.obj holds the encrypted response; it is decrypted and then parsed as
                // AppResModel, and a parse failure leaves res null.
                String result = CryptoUtil.decrypt(msg.obj.toString());

                AppResModel res = null;
                try {
                    res = AppData.gson.fromJson(result, AppResModel.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (res != null && res.getRet() == 0) {
                    // Each returned app becomes an item that carries only its icon, appended to
                    // appItems.
                    if (res.getApps() != null && res.getApps().size() > 0) {
                        for (AppResData data : res.getApps()) {
                            AppGeneralData.AppItemData item = new AppGeneralData.AppItemData();
                            item.setApp_logo(data.getAppicon());
                            appItems.add(item);
                        }

                        // One page for each started block of pageSize items: 10 apps with pageSize
                        // 9 give (10-1)/9+1 = 2 pages, and 9 apps give (9-1)/9+1 = 1.
                        pageCount = (appItems.size() - 1) / pageSize + 1;
                        circleLayout.setNum(pageCount);
                        for (int i = 0; i < (appItems.size() - 1) / pageSize + 1; i++) {
                            View pageView = View.inflate(getActivity(), R.layout.more_gridview_item, null);
                            pageViews.add(pageView);
                            GridView grid = (GridView) pageView.findViewById(R.id.mGridView);
                            // Every page adapter shares the full appItems list and receives its
                            // own page index and the page size; each grid's click listener carries
                            // the same index.
                            AppPageAdapter gridAdapter = new AppPageAdapter(getActivity(), appItems, i, pageSize);
                            grid.setAdapter(gridAdapter);
                            gridAdapters.add(gridAdapter);
                            gridViews.add(grid);
                            grid.setOnItemClickListener(new MyAppItemClickListener(this, i));
                        }
                        pagerAdapter.notifyDataSetChanged();
                    } else {
                        // An empty or missing app list shows the same two-button dialog as error
                        // code 600018, with fixed text in place of the server message.
                        MessageDialog md = new MessageDialog(getActivity(), R.style.dialogstyle2, myAppMessageHandler);
                        md.setContentSpan("您尚未购买应用", null, true);
                        md.setSelectedIndex(256);
                        md.show();
                        md.setSureButtonText("前往应用市场");
                        md.setCancelButtonText("我知道了");
                    }
                } else if (res != null) {
                    // Error code 600018 gets the two-button dialog with the server's msg, and any
                    // other error code gets a plain message dialog. A response that cannot be
                    // parsed gets a fixed error text.
                    if ("600018".equals(res.getErrcode())) {
                        MessageDialog md = new MessageDialog(getActivity(), R.style.dialogstyle2, myAppMessageHandler);
                        md.setContentSpan(res.getMsg(), null, true);
                        md.setSelectedIndex(256);
                        md.show();
                        md.setSureButtonText("前往应用市场");
                        md.setCancelButtonText("我知道了");
                    } else {
                        DialogHelper.showMessageDialog(res.getMsg(), 2, getActivity(), myAppMessageHandler);
                    }
                } else {
                    DialogHelper.showMessageDialog("服务器数据异常，请通知管理员", 2, getActivity(), myAppMessageHandler);
                }

                // The loading dialog closes only after the response has been handled, whatever the
                // outcome.
                dismissLoading();
                return;
            }
            case 6188: {
                requestType =0;
                String result = CryptoUtil.decrypt(msg.obj.toString());

                // Parsed as the generic Model. A success shows nothing, a non-zero ret shows the
                // server msg, and a parse failure shows the fixed error text.
                Model res = null;
                try {
                    res = AppData.gson.fromJson(result, Model.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (res == null) {
                    DialogHelper.showMessageDialog("服务器数据异常，请通知管理员", 2, getActivity(), myAppMessageHandler);
                } else if (res.getRet() != 0) {
                    DialogHelper.showMessageDialog(res.getMsg(), 2, getActivity(), myAppMessageHandler);
                }

                dismissLoading();
                return;
            }
            default:
                return;
        }
        intent.putExtra("SON", 0);
        getActivity().startActivity(intent);
    }

    /**
     * Does nothing before initViews has created the dialog; a null message keeps the dialog's
     * current text.
     */
    void showLoading(String message) {
        if (loadingDialog != null) {
            loadingDialog.show();
            if (message !=null) {
                loadingDialog.setMessage(message);
            }
        }
    }

    /**
     * Maps a request type to the timestamp of the loader that carries it: 1 for appListLoader, 2
     * for userAppListLoader, and 0 for any other value.
     */
    private long getRequestId(int type){
        long id=0;
        switch (type){
            case 1:
                id= appListLoader.getTimestamp();
                break;
            case 2:
                id= userAppListLoader.getTimestamp();
                break;
        }

        return id;
    }

    private void dismissLoading(){
        if(loadingDialog!=null&&loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    @Override
    public void refreshData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so layout attributes on the root of main_page_fragment are
        // not applied.
        return inflater.inflate(R.layout.main_page_fragment, null, false);

    }

    /**
     * Must run before any loader message is handled, because handleMessage uses pageSize, appItems
     * and the page lists created here.
     */
    private void initViews(View root){
        titleInterface.setBackVisible(true);
        titleInterface.setTitleRes(getResources().getColor(R.color.main_title_bg_color));
        titleInterface.setTitle(getString(R.string.myapp));

        // Result code 0 is Activity.RESULT_CANCELED, so the host reports that result unless
        // something sets another one later.
        getActivity().setResult(0);


        pager=(ViewPager)root.findViewById(R.id.mPager);
        circleLayout=(CircleLayout)root.findViewById(R.id.mCircleLayout);

        gridViews=new ArrayList<GridView>();
        pageViews=new ArrayList<View>();
        pagerAdapter=new MyPagerAdapter(getActivity(),pageViews);
        gridAdapters=new ArrayList<AppPageAdapter>();
        appItems=new ArrayList<AppGeneralData.AppItemData>();
        pageSize =9;

        checkedMap=new HashMap<String, Boolean>();

        pendingMap=new HashMap<String, Boolean>();

        appListLoader=new NetDownloadNotifier(getActivity(),tag, myAppMessageHandler);
        userAppListLoader=new NetPingNotifier(getActivity(),tag, myAppMessageHandler);


        // The indicator starts with no pages; case 6168 sets the real count once pages exist.
        circleLayout.setNum(0);
        pager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        pager.setOnPageChangeListener(new MyAppPageChangeListener(this));
        circleLayout.setOnChooseListener(new MyAppPageSelector(this));

        loadingDialog=new LoadingDialog2(getActivity(), R.style.dialogstyle2);
        loadingDialog.setOnCancelListener(new MyAppCancelListener(this));

    }

    /**
     * 取消某一动作的未优先执行的请求
     */
    final synchronized void cancelRequests(){
        // Both removals go through TaskManager by timestamp: first requestHandle's timestamp if it
        // is set, then the timestamp of whichever loader requestType names. When requestType is 0,
        // nothing more is removed.
        if(requestHandle !=null){
            long timestamp= requestHandle.getTimestamp();
            TaskManager.getInstance().removeByTimestamp(timestamp);
        }
        if(requestType !=0){
            long timestamp= getRequestId(requestType);
            TaskManager.getInstance().removeByTimestamp(timestamp);
        }
    }

    final void loadApps(){
        // Set before submitting so that cancelRequests can find the appListLoader request. The
        // user, shop and terminal ids from AppData.landModel are serialised with gson, encrypted
        // and sent as the data parameter. An exception thrown before submit ends the method with
        // no request sent and requestType still 1.
        requestType =1;
        try {
            String url="http://api.pos.example/self/getApps";
            List<NameValuePair> params= ParamListFactory.create();
            AppData app=(AppData) getActivity().getApplication();
            PayBackParams temp=new RequestAppInfoModel();
            temp.setUserid(AppData.landModel.getUserid());
            temp.setTshopid(AppData.landModel.getTshopid());
            temp.setTerminalno(AppData.landModel.getTerminalno());

            try{
                params.add(new BasicNameValuePair("data",CryptoUtil.encrypt(AppData.gson.toJson(temp))));
            }catch (Exception e){
                // the request is sent without the data parameter
            }

            HttpRequestTaskFactory requestFactory=new HttpRequestTaskFactory(params);
            TaskManager.getInstance().submit(getActivity(),url,0, appListLoader,requestFactory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Removes the outstanding requests from TaskManager before the fragment is destroyed.
        cancelRequests();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
        // The load runs 300 ms later on the message handler; MyAppLoadRunnable checks isAdded, so
        // a fragment that is detached by then does not load.
        myAppMessageHandler.postDelayed(new MyAppLoadRunnable(this),300);
        super.onViewCreated(view, savedInstanceState);
    }
}
