/*
 * Shift-handover screen: a grid of app items built from a string array, where a click signs in
 * through the default POS device, returns an end-of-shift result to the calling activity, or
 * requests a payment report from the server. The report request is signed, then submitted through
 * TaskManager with magneticReader as its notifier, which reports to resultHandler; cardReader
 * reports to messageHandler. buildShiftPrint turns a CollectRecordModel into receipt lines and
 * printShift sends printList to the printer manager. Pending tasks are removed by logTag in
 * onDestroy or by notifier timestamp in releaseBalance, and the device store is closed in
 * onDestroyView.
 */
package com.brilavo.smartphonepos.ui.handover;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.adapter.TwoColumnAppPageAdapter;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetStatusNotifier;
import com.brilavo.smartphonepos.callback.NetUploadNotifier;
import com.brilavo.smartphonepos.cash.DeviceManager;
import com.brilavo.smartphonepos.codec.ServerRequest;
import com.brilavo.smartphonepos.devices.DeviceStore;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.model.AppGeneralData;
import com.brilavo.smartphonepos.model.CollectRecordData;
import com.brilavo.smartphonepos.model.CollectRecordModel;
import com.brilavo.smartphonepos.model.LandBuyModel;
import com.brilavo.smartphonepos.model.MyDoHandModel;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.printer.CashPrintDet;
import com.brilavo.smartphonepos.printer.CashPrintModel;
import com.brilavo.smartphonepos.printer.PrinterDeviceManager;
import com.brilavo.smartphonepos.scheduler.TaskKey;
import com.brilavo.smartphonepos.storage.UserPrefs;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HandOverFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Shown while the payment report is requested; its cancel listener is a DialogCancelListener
     * bound to this fragment, and hideLoading dismisses it.
     */
    LoadingDialog2 loadingDialog;
    private GridView gridView;
    private DeviceStore posConfig;
    /**
     * Blocking sign-in dialog: not cancelable, buttons hidden, and dismissed here only when
     * connectAndTransact throws.
     */
    MessageDialog progressDialog;
    List<CashPrintModel> printList;

    private List<AppGeneralData.AppItemData> appItems;
    private TwoColumnAppPageAdapter adapter;

    private AppData appData;

    /**
     * Reports to messageHandler; getBalanceByType reads its timestamp when payMode is 1.
     */
    private NetStatusNotifier cardReader;
    /**
     * Notifier for the payment report: requestPaymentReport submits with it, it reports to
     * resultHandler, and getBalanceByType reads its timestamp when payMode is 2.
     */
    private NetUploadNotifier magneticReader;

    /**
     * Set to modeHandOver (3) just before the handover report is requested.
     */
    int actionType;
    private String startDate;
    CollectRecordModel collectRecord;

    /**
     * Optional task key whose timestamp releaseBalance removes; null means there is nothing to
     * remove for it.
     */
    TaskKey balanceSource = null;

    /**
     * Chooses which notifier's timestamp releaseBalance removes: 0 none, 1 cardReader, 2
     * magneticReader; requestPaymentReport sets 2.
     */
    int payMode = 0;

    /**
     * Passed as the tag to both notifiers and used as the key onDestroy removes tasks by.
     */
    private String logTag = "HandOverFragment";


    /**
     * modeEnd (2) is the value returned under the "end" extra; modeHandOver (3) is stored in
     * actionType.
     */
    private final int modeStart = 1;
    private final int modeEnd = 2;
    private final int modeHandOver = 3;

    private final int modeDefault = 1;
    private final int modeQuery = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.comm_gridview_item, container, false);
        return rootView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        appData = (AppData) getActivity().getApplication();

        gridView = view.findViewById(R.id.mGridView);
        // Items must exist before the adapter is built, because the adapter is handed the appItems
        // list.
        loadAppItems();

        adapter = new TwoColumnAppPageAdapter(getActivity(),
                appItems);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AppItemClickListener());

        cardReader = new NetStatusNotifier(getActivity(), logTag, messageHandler);
        magneticReader = new NetUploadNotifier(getActivity(), logTag, resultHandler);
        loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
        loadingDialog.setOnCancelListener(new DialogCancelListener(this));

        int w = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int h = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        posConfig = DeviceStore.getInstance();

    }

    @Override
    public void onDestroy() {
        // Removes TaskManager entries keyed by logTag before the fragment goes away.
        TaskManager.getInstance().removeByKey(logTag);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // posConfig is set only in onViewCreated, so the null check covers a view destroyed before
        // that ran.
        if (posConfig != null) {
            posConfig.close();
        }
        super.onDestroyView();
    }

    class AppItemClickListener implements
            android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores positions past the loaded items; ids come from loadAppItems as "1", "2" or
            // "3", so parseInt succeeds.
            if (position < appItems.size()) {
                switch (Integer.parseInt(appItems.get(position).getApp_id())) {
                    case 1:// 签到
                        if (posConfig.getDefaultDevice() != null) {
                            // The dialog is shown before the transaction starts so the user is
                            // blocked while it runs.
                            progressDialog = new MessageDialog(getActivity(), R.style.dialogstyle2, resultHandler);
                            progressDialog.setContentSpan(getString(R.string.qdz), null, true);
                            progressDialog.setShowButtonLayout(false);
                            progressDialog.setCancelable(false);

                            progressDialog.show();
                            try {
                                DeviceManager mManager = DeviceManager.getInstance();
                                // Transaction type 1 with the logged-in staff number; its outcome
                                // is delivered to resultHandler.
                                mManager.connectAndTransact(getActivity(), posConfig.getDefaultDevice(), 1,
                                        AppData.landModel.getStaffno(), resultHandler);
                            } catch (Exception ex) {
                                // On an exception the progress dialog is closed first, so the
                                // error dialog does not sit under it.
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                DialogHelper.showMessageDialog("签到异常", 2, getActivity(), resultHandler);
                                ex.printStackTrace();
                            }
                        } else {
                            // With no default device configured, sign-in is not attempted and a
                            // type-2 dialog reporting to messageHandler asks for POS setup.
                            DialogHelper.showMessageDialog("请先配置POS机", 2, getActivity(), messageHandler);
                        }
                        break;
                    case 2:
                        // Same steps as finishWithResult: RESULT_OK with "end" set to 2, then the
                        // activity closes.
                        Intent intent = new Intent();
                        intent.putExtra("end", modeEnd);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        break;
                    case 3:
                        // Marks the action as a handover before showing the loading dialog and
                        // sending the report request.
                        actionType = modeHandOver;
                        loadingDialog.show();
                        requestPaymentReport();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    Handler messageHandler = new HandOverFragmentHandler(this);

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first back event is handled, so a held key does not pop several
                // entries; with no child entries the method returns false and the host handles
                // back.
                if (event.getRepeatCount() == 0) {
                    if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                        getChildFragmentManager().popBackStack();
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("end", modeEnd);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Receives sign-in transaction results, message dialog results and the payment report reply
     * through magneticReader.
     */
    Handler resultHandler = new HandOverMessageHandler(this);

    @Override
    public void refreshData() {
        if (titleInterface != null) {
            titleInterface.setTitle(getString(R.string.jiaojie));// 设置标题
        }
    }

    void hideLoading() {
        // Checks isShowing first, so repeated calls do nothing once the dialog is gone.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Synchronized on the fragment. Example: after requestPaymentReport, payMode is 2, so the task
     * under magneticReader's timestamp is removed in addition to any balanceSource task.
     */
    synchronized void releaseBalance() {
        if (balanceSource != null) {
            long cardBalance = balanceSource.getTimestamp();
            TaskManager.getInstance().removeByTimestamp(cardBalance);
        }
        if (payMode != 0) {
            long m_cardBalance = getBalanceByType(payMode);
            TaskManager.getInstance().removeByTimestamp(m_cardBalance);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    private void loadAppItems() {
        appItems = new ArrayList<>();
// 添加应用项目数据
        String[] titles = getActivity().getResources().getStringArray(R.array.change_item_name);
        for (String title : titles) {
            AppGeneralData.AppItemData item = new AppGeneralData.AppItemData();
            item.setApp_name(title);
            if (title.equals("签到")) {
                item.setApp_name(getString(R.string.signin));
                // The logo is stored as the drawable resource id converted to a string.
                item.setApp_logo(String.valueOf(R.drawable.signin));
                item.setApp_id("1");
            } else if (title.equals("签退")) {
                item.setApp_name(getString(R.string.signout));
                item.setApp_logo(String.valueOf(R.drawable.signin));
                item.setApp_id("2");
            } else if (title.equals("交接班")) {
                item.setApp_name(getString(R.string.jiaojie));
                item.setApp_logo(String.valueOf(R.drawable.jiaoban));
                item.setApp_id("3");
                // Only this branch adds to appItems, so the grid holds just the handover item;
                // titles matching none of the three are skipped.
                appItems.add(item);
            }
        }
    }

    private long getBalanceByType(int paymentType) {
        // Returns 0 for any paymentType other than 1 or 2, and releaseBalance passes that 0 to
        // removeByTimestamp.
        long requestId = 0;
        switch (paymentType) {
            case 1:
                requestId = cardReader.getTimestamp();
                break;
            case 2:
                requestId = magneticReader.getTimestamp();
                break;
            default:
                break;
        }
        return requestId;
    }

    /**
     * Row 0 is the sales total; one zeroed "(0笔)" row per configured pay method follows; each
     * record adds its stroke count to the total and overwrites the first row with its pay code.
     * Example: paycode "002", amount "12.5", strokecount "3" makes the cash row "现金：12.50元(3笔)"
     * and the total count 3. Non-numeric amounts or counts make parseDouble or parseInt throw.
     */
    CashPrintModel buildShiftPrint(CollectRecordModel pay, String endtime) {
        List<MyDoHandModel> printlist = new ArrayList<>();
        MyDoHandModel salemodel = new MyDoHandModel();
        salemodel.setListname("销售额：");
        salemodel.setListcolor("1");
        salemodel.setListcontent(String.format("%.2f", Double.parseDouble(pay.getTotalamount())));
        salemodel.setPayCode("");
        printlist.add(salemodel);
        List<LandBuyModel> list1 = AppData.landModel.getPay();
        for (LandBuyModel lttmys : list1) {
            MyDoHandModel loginModel = new MyDoHandModel();
            String payname = "";
            // Codes 001 to 005 get fixed labels; any other code gets the 其他支付 label.
            if (lttmys.getPaycode().equals("001")) {
                payname = "支付宝：";
            } else if (lttmys.getPaycode().equals("002")) {
                payname = "现金：";
            } else if (lttmys.getPaycode().equals("003")) {
                payname = "刷卡：";
            } else if (lttmys.getPaycode().equals("004")) {
                payname = "翼支付：";
            } else if (lttmys.getPaycode().equals("005")) {
                payname = "微信支付：";
            } else {
                payname = "其他支付：";
            }
            loginModel.setListname(payname);
            loginModel.setListcontent(String.format("%.2f", 0.0f));
            loginModel.setListcolor("0");
            loginModel.setCount("(0笔)");
            loginModel.setPayCode(lttmys.getPaycode());
            printlist.add(loginModel);
        }
        int totalcount = 0;
        // Null or empty data leaves every method row at zero and the total count at 0.
        if (pay.getData() != null && pay.getData().size() > 0) {
            for (CollectRecordData data : pay.getData()) {
                totalcount += Integer.parseInt(data.getStrokecount());
                for (MyDoHandModel mymo : printlist) {
                    // The break stops at the first row with a matching pay code; records with no
                    // matching row still add to the total count.
                    if (mymo.getPayCode().equals(data.getPaycode())) {
                        mymo.setListcontent(String.format("%.2f", Double.parseDouble(data.getAmount())));
                        mymo.setCount(String.format("(%d笔)", Integer.parseInt(data.getStrokecount())));
                        break;
                    }
                }
            }
        }

        // Row 0 is the sales row, so its count becomes the sum of all records' stroke counts.
        MyDoHandModel mymdl = printlist.get(0);
        mymdl.setCount("(" + totalcount + "笔)");


        CashPrintModel printModel = new CashPrintModel();
        ArrayList<CashPrintDet> cashPrintDetArrayList = new ArrayList<>();
        CashPrintDet cashPrintDet1 = new CashPrintDet();
        // The heading prints at size 12, detail lines at size 0 and the closing sales total at
        // size 8.
        cashPrintDet1.setSize(12);
        cashPrintDet1.setContent("     交接班");
        cashPrintDetArrayList.add(cashPrintDet1);
        CashPrintDet cashPrintDet2 = new CashPrintDet();
        cashPrintDet2.setSize(0);
        cashPrintDet2.setContent("收银员编号：" + pay.getStaffno());
        cashPrintDetArrayList.add(cashPrintDet2);
        CashPrintDet cashPrintDet3 = new CashPrintDet();
        cashPrintDet3.setSize(0);
        cashPrintDet3.setContent("开始时间：" + pay.getLogindate());
        cashPrintDetArrayList.add(cashPrintDet3);
        CashPrintDet cashPrintDet4 = new CashPrintDet();
        cashPrintDet4.setSize(0);
        cashPrintDet4.setContent("结束时间：" + endtime);
        cashPrintDetArrayList.add(cashPrintDet4);
        // Starts at 1 so pay-method rows print in configured order, with the sales row appended
        // after them.
        for (int i = 1; i < printlist.size(); i++) {
            MyDoHandModel model = printlist.get(i);
            CashPrintDet cashPrintDet5 = new CashPrintDet();
            cashPrintDet5.setSize(0);
            cashPrintDet5.setContent(model.getListname() + model.getListcontent() + "元" + model.getCount());
            cashPrintDetArrayList.add(cashPrintDet5);
        }
        MyDoHandModel model2 = printlist.get(0);
        CashPrintDet cashPrintDet5 = new CashPrintDet();
        cashPrintDet5.setSize(8);
        cashPrintDet5.setContent(model2.getListname() + model2.getListcontent() + "元" + model2.getCount());
        cashPrintDetArrayList.add(cashPrintDet5);
        printModel.setContent(cashPrintDetArrayList);
        return printModel;
    }

    /**
     * Passes the printList field and mergeType to the printer manager; a HandOverPrintCallback
     * bound to this fragment receives the print outcome.
     */
    void printShift(List<CashPrintModel> printData, int mergeType) {
        PrinterDeviceManager.getInstance().callPrintForData(getActivity(), printList, mergeType, null, new HandOverPrintCallback(HandOverFragment.this));

    }

    void startFetch() {
        // Runs WifiOpenTask on a new thread, off the UI thread.
        Thread mThread = new Thread(new WifiOpenTask(this));
        mThread.start();
    }


    /**
     * The date range runs from the staff start date to today, each taken as the text before the
     * first space. The body is signed and encrypted by ServerRequest and submitted to
     * /order/report_payment with magneticReader, whose reply goes to resultHandler.
     */
    void requestPaymentReport() {
        // payMode 2 ties this request to magneticReader for releaseBalance.
        payMode = 2;
        try {
            List<NameValuePair> params = ParamListFactory.create();
            // token
            Map<String, String> header = new HashMap<>();
            // The token header comes from preferences and is empty if none is stored.
            header.put("token", PrefsStore.getString(getActivity(), "token", ""));
            Map<String, Object> body = new HashMap<>();
            String startTime = UserPrefs.getStaffStartTime(getActivity());

            if (startTime != null) {
                body.put("sdate", startTime.split(" ")[0]);
            }
            // getCurrentTime is in seconds, hence the multiply by 1000 for a millisecond
            // timestamp.
            String endTime = ScreenUtil.formatDateTime(AppData.getInstance().getCurrentTime() * 1000L);
            if (endTime != null) {
                body.put("edate", endTime.split(" ")[0]);
            }
            // limit the query range to the last 90 days
            if ((AppData.getInstance().getCurrentTime() - ScreenUtil.toSeconds(startTime, "yyyy-MM-dd")) / (24 * 3600) > 90) {
                // Example: a start 120 days back gives 120 > 90, so sdate becomes the end time
                // minus 90 days; 90.5 days truncates to 90 and keeps the original start.
                if (endTime.length() > 0) {
                    startDate = ScreenUtil.addDays(endTime, -90);
                    body.put("sdate", startDate);
                }
            }

            body.put("shop_id", UserPrefs.getOrdShopId(getActivity()));
            body.put("shop_no", AppData.getInstance().userInfo.getShop_no());
            body.put("scr_id", AppData.getInstance().userInfo.getScr_id());

            // tml_no is sent only when the stored flag is false; the default true leaves it out.
            if (!PrefsStore.getBoolean(getActivity(), "tml_no_refresh_20191117", true)) {

                body.put("tml_no", PrefsStore.getString(getActivity(), "tml_no", ""));
            }

            LogUtil2.log(logTag, "交接班请求数据->" + AppData.gson.toJson(body), 2);
            ServerRequest request = new ServerRequest(getActivity(), header, body);
            // Sign, encrypted data and query string all come from one ServerRequest, so they match
            // the same header and body.
            params.add(new BasicNameValuePair("sign", request.buildSign()));
            params.add(new BasicNameValuePair("data", request.encryptBody()));
            HttpRequestTaskFactory factory = new HttpRequestTaskFactory(params);
            TaskManager.getInstance().submit(getActivity(),
                    AppData.serverUrl + "/order/report_payment?" + request.buildQueryString(), 0, magneticReader, factory);
        } catch (Exception ex) {
            // The toast shows only when the loading dialog was still up; the network error dialog
            // is shown on every failure.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                Toast.makeText(getActivity(), "err", Toast.LENGTH_SHORT).show();
            }
            ErrorHelper.showNetworkError(getActivity(), ex, messageHandler);
            ex.printStackTrace();
        }
    }


}
