/*
 * Shows the shop's app list as a checkable list whose checked row follows the stored auto_app_id
 * preference. onViewCreated creates a loader bound to responseHandler and calls requestApps, which
 * sends an AES-encrypted, RSA-signed request for one page of 50 items. Each page's response is
 * handled by onAppListLoaded. It saves the page, keeps the qualifying items in appItems, and then
 * either advances page and requests again or closes the loading dialog and calls showAppList.
 * showAppList puts a fixed first row ahead of the loaded items.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.adapter.CheckableTextAdapter;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetAuthNotifier;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.AppGeneralData;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PrefsStore;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppAutoLoginFragment extends BaseFragment {

    CheckableTextAdapter adapter;
    /**
     * adapter and checkedStates are rebuilt by showAppList, and checkedStates holds one flag per
     * row of displayItems, in the same order.
     */
    ArrayList<Boolean> checkedStates;
    private ListView listView;

    private NetAuthNotifier appListLoader;

    private String logTag = AppAutoLoginFragment.class.getSimpleName();
    private LoadingDialog2 loadingDialog;
    /**
     * Qualifying items gathered across pages; nothing in this class clears it, so each loaded page
     * appends to it.
     */
    private ArrayList<AppGeneralData.AppItemData> appItems = new ArrayList<>();
    /**
     * Rows actually shown: the fixed first entry followed by every item of appItems.
     */
    ArrayList<AppGeneralData.AppItemData> displayItems = new ArrayList<>();
    /**
     * 1-based page number sent with the next request; onAppListLoaded advances it while more pages
     * remain.
     */
    private int page = 1;

    /**
     * Handles one page of the app-list response. An empty decoded response or any exception closes
     * the dialog and shows whatever has been collected so far.
     */
    void onAppListLoaded(Model model) {
        try {
            String data = PayUtils.buildResponse(getActivity(), model);
            Log.d(logTag, "data:" + data);
            if (!TextUtils.isEmpty(data)) {
                AppGeneralData appItems = AppData.gson.fromJson(data, AppGeneralData.class);
                // A total of "0" or the text "null" means there are no apps: the dialog closes and
                // the method returns without calling showAppList, so the list is left as it was.
                if (appItems.getPages().getTotalnum().equals("0") ||
                        appItems.getPages().getTotalnum().equals("null")) {
                    dismissLoading();
                    return;
                }

                // The whole page is saved to the database before filtering, so stored items
                // include ones that are not displayed.
                AppData.getDbHelper().saveAppList(appItems);
                // Only items whose app_size contains 1 or 3 are kept for display; for example
                // "1,2" is kept and "2" is dropped.
                for (AppGeneralData.AppItemData item : appItems.getList()) {
                    if (item.getApp_size().contains("1") || item.getApp_size().contains("3"))
                        this.appItems.add(item);
                }

                PrefsStore.putBoolean(getActivity(), "app_data", true);
                // With totalpage 3, pages 1 and 2 each trigger another request, and page 3 ends
                // the loop and shows the list.
                if (page < appItems.getPages().getTotalpage()) {
                    page++;
                    requestApps();
                } else {
                    PrefsStore.putBoolean(getActivity(), "app_data", true);
                    dismissLoading();
                    showAppList();
                }
            } else {
                dismissLoading();
                showAppList();
            }
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoading();
            showAppList();
        }
    }

    /**
     * Creates the dialog on first use and reuses it afterwards; a null message falls back to the
     * generic loading text.
     */
    private void showLoading(String msg, boolean cancellable) {
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
        if (msg != null)
            loadingDialog.setMessage(msg);
        else
            loadingDialog.setMessage(getString(R.string.loading));
        loadingDialog.setCancelable(cancellable);
        loadingDialog.show();
    }

    final void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * Requests the current page. The filters (size 1,3, type 1,2, page, pagesize 50) are
     * form-encoded and AES-encrypted with the stored aes_key into the data field. The sign field
     * is the MD5 of the encoded token plus the encoded data field, RSA-encrypted with the merchant
     * public key and hex-encoded. The token also goes in the URL query.
     */
    private void requestApps() {
        showLoading(getString(R.string.loading_app), true);
        List<NameValuePair> params = ParamListFactory.create();
        try {
            Map<String, String> p = new HashMap<>();
            p.put("token", PrefsStore.getString(getActivity(), "token", ""));
            String q = ParamEncoder.encode(p);
            Map<String, String> appParams = new HashMap<>();
            appParams.put("size", "1,3");
            appParams.put("type", "1,2");
            appParams.put("page", page + "");
            appParams.put("pagesize", "50");
            String appParamStr = ParamEncoder.encode(appParams);
            Log.d("", "getApps--->" + appParamStr);
            String data = Crypto.aesEncrypt(appParamStr, PrefsStore.getString(getActivity(), "aes_key", ""));
            params.add(new BasicNameValuePair("data", data));
            p = new HashMap<>();
            p.put("data", data);
            String dataStr = ParamEncoder.encode(p);
            String sign = Crypto.md5(q + dataStr);
            sign = Crypto.toHex(Crypto.rsaEncrypt(sign.getBytes(), PrefsStore.getString(getActivity(), "merchant_public_key", "")));
            params.add(new BasicNameValuePair("sign", sign));

            HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(params);
            // The response comes back through appListLoader, so that loader must exist before this
            // method runs.
            TaskManager.getInstance()
                    .submit(getActivity(), AppData.serverUrl + "/shopapp?token=" + PrefsStore.getString(getActivity(), "token",
                                    ""),
                            0, appListLoader, taskFactory);
        } catch (Exception e) {
            e.printStackTrace();
            // Errors while building or submitting the request are reported through ErrorHelper
            // together with the handler.
            ErrorHelper.showNetworkError(getActivity(), e, handler);
        }
    }

    /**
     * Rebuilds every row from appItems; when there are no items, the list is hidden instead.
     */
    final void showAppList() {
        if (appItems.size() > 0) {
            checkedStates = new ArrayList<>();
            String appId = PrefsStore.getString(getActivity(), "auto_app_id", "");
            listView.setVisibility(View.VISIBLE);
            displayItems.clear();
            // Fixed first row with id -1 and a localized label, so it can be checked as a choice
            // of its own.
            AppGeneralData.AppItemData zeroApp = new AppGeneralData.AppItemData();
            zeroApp.setApp_id("-1");
            zeroApp.setApp_name(getString(R.string.syt));
            displayItems.add(zeroApp);

            for (int i = 0; i < appItems.size(); i++) {
                displayItems.add(appItems.get(i));
            }

            String[] displayArray = new String[displayItems.size()];
            for (int i = 0; i < displayArray.length; i++) {
                displayArray[i] = displayItems.get(i).getApp_name();
                // A row is checked when its id equals the stored auto_app_id.
                if (displayItems.get(i).getApp_id().equals(appId))
                    checkedStates.add(true);
                else
                    checkedStates.add(false);
            }

            // If no id matches, including when nothing has been stored, the fixed first row is
            // checked as the default.
            if (!checkedStates.contains(true) && checkedStates.size() > 0)
                checkedStates.set(0, true);

            adapter = new CheckableTextAdapter(getActivity(), displayArray, checkedStates);
            listView.setAdapter(adapter);
            listView.setDivider(new ColorDrawable(getResources().getColor(R.color.qian_line_color)));
            listView.setOnItemClickListener(new AppAutoLoginItemClickListener(this));
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the title bar: hides the left button and shows the right one, with a listener bound
     * to this fragment.
     */
    @Override
    public void refreshData() {
        if (titleInterface != null) {
            titleInterface.setTitle(getString(R.string.app_auto));
            titleInterface.setTitleRes(getResources().getColor(R.color.main_color));
            titleInterface.setLeftVisible(false);
            titleInterface.setLeftButton("", null);
            titleInterface.setRightVisible(true);
            titleInterface.setRightClickListener(new AppAutoLoginBackClickListener(this));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_language_choice, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loader is created before requestApps because that call hands it to TaskManager.
        appListLoader = new NetAuthNotifier(getActivity(), logTag, responseHandler);
        requestApps();
        Button confirm = (Button) view.findViewById(R.id.confirm);
        // The header, the notice text and the confirm button of the reused layout are hidden, so
        // only the list is used.
        view.findViewById(R.id.header).setVisibility(View.GONE);
        view.findViewById(R.id.notice).setVisibility(View.GONE);
        confirm.setVisibility(View.GONE);

        listView = (ListView) view.findViewById(R.id.listview);
        view.findViewById(R.id.header).setVisibility(View.GONE);
        view.findViewById(R.id.notice).setVisibility(View.GONE);
        confirm.setVisibility(View.GONE);
    }

    /**
     * Handler passed to appListLoader, built around this fragment.
     */
    Handler responseHandler = new LoginStatusHandler(this);
}
