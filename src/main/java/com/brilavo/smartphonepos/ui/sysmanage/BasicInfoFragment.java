/*
 * Shows the merchant's basic account details as a label/value list and offers links to
 * authentication pages. onViewCreated creates six loaders that all report to responseHandler,
 * seeds userInfo from the database, and sends the register-status, jump-URL and organisation
 * requests as needed. onResume then either requests user info or redraws from the cached copy. A
 * user-info response is parsed by onUserInfoLoaded, stored in preferences, the database and
 * AppData, and drawn by fillInfoList, which then asks for the submit status. The loading dialog
 * only exists after onViewCreated, so showLoading does nothing before that.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.adapter.BasicInfoAdapter;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetAuthNotifier;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.callback.NetHeartbeatNotifier;
import com.brilavo.smartphonepos.callback.NetPingNotifier;
import com.brilavo.smartphonepos.callback.NetSocketNotifier;
import com.brilavo.smartphonepos.callback.NetStatusReporter;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.codec.ServerRequest;
import com.brilavo.smartphonepos.database.AppDataStore;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.UserInfoModel;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.account.auth.AuthWebViewActivity;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PrefsStore;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicInfoFragment extends BaseFragment implements View.OnClickListener {
    String zeroCount = "0";
    /**
     * Service phone number, read from the curr_platform_info preference in onViewCreated when that
     * preference is present.
     */
    String servicesTel = "";
    boolean primaryFlag = false;
    boolean secondaryFlag = false;
    TextView stateView;
    private ListView listView;
    private NetDownloadNotifier organLoader;
    private NetPingNotifier submitStatusLoader;
    private NetStatusReporter userLoader;
    private NetAuthNotifier registerStatusLoader;
    private NetSocketNotifier jumpLoader;
    private TextView policyView;
    private String logTag = "BasicInfoFragment";
    private LoadingDialog2 loadingDialog;
    /**
     * Latest user JSON. It is seeded from the database in onViewCreated and replaced by each
     * parsed response; while it is null, fillInfoList shows placeholders.
     */
    private JSONObject userInfo;
    /**
     * Passed to BasicInfoAdapter and not changed anywhere in this class.
     */
    private boolean isEditable = false;
    private NetHeartbeatNotifier tipsLoader;
    String extraText;
    String secondaryText;

    Handler responseHandler = new BasicInfoResponseHandler(this);

    /**
     * Parses a user-info response. org.json getString throws when a key is missing, so an
     * incomplete response stops at that key: preferences written before it stay, while userInfo
     * and the list are not updated, and the exception is only printed.
     */
    void onUserInfoLoaded(Model model) {
        try {
            String data = PayUtils.buildResponse(getActivity(), model);
            if (!TextUtils.isEmpty(data)) {
                JSONObject response = new JSONObject(data);
                new AppDataStore(getActivity()).saveUserData(response);
                String shopNo = response.getString("shop_no");
                PrefsStore.putString(getActivity(), "shop_no", shopNo);
                PrefsStore.putString(getActivity(), "mct_name", response.getString("mct_name"));
                // The staff_name preference is taken from the true_name field.
                PrefsStore.putString(getActivity(), "staff_name", response.getString("true_name"));
                PrefsStore.putString(getActivity(), "scr_id", response.getString("scr_id"));
                // The same JSON is also mapped to UserInfoModel for AppData, and fillInfoList
                // prefers its shop_full_name.
                AppData.getInstance().userInfo = AppData.gson.fromJson(data, UserInfoModel.class);
                userInfo = response;
                fillInfoList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * Does nothing until onViewCreated has created the dialog. The message is set after show, and
     * a null message keeps the previous text.
     */
    private void showLoading(String msg) {
        if (loadingDialog != null) {
            loadingDialog.show();
            if (msg != null) loadingDialog.setMessage(msg);
        }
    }

    /**
     * Like requestOrgan, this builds only the token map and lets ServerRequest produce both the
     * sign form field and the URL query string; the response goes through jumpLoader.
     */
    private void requestJumpUrl() {
        List<NameValuePair> params = ParamListFactory.create();
        try {
            Map<String, String> p = new HashMap<>();

            p.put("token", PrefsStore.getString(getActivity(), "token", ""));

            ServerRequest request = new ServerRequest(getActivity(), p, null);
            params.add(new BasicNameValuePair("sign", request.buildSign()));
            HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(params);
            TaskManager.getInstance()
                    .submit(getActivity(), AppData.serverUrl + "/user/jump_to?" + request
                                    .buildQueryString(),
                            0, jumpLoader, taskFactory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the organisation request; its response goes through userLoader.
     */
    private void requestOrgan() {
        List<NameValuePair> params = ParamListFactory.create();
        try {
            Map<String, String> p = new HashMap<>();
            p.put("token", PrefsStore.getString(getActivity(), "token", ""));
            ServerRequest request = new ServerRequest(getActivity(), p, null);
            params.add(new BasicNameValuePair("sign", request.buildSign()));
            HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(params);
            TaskManager.getInstance()
                    .submit(getActivity(), AppData.serverUrl + "/organ?" + request.buildQueryString(),
                            0, userLoader, taskFactory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Signs the form-encoded token alone: MD5, then RSA with the stored merchant public key, then
     * hex. The token itself travels in the URL, and the response goes through submitStatusLoader.
     */
    private void requestSubmitStatus() {
        List<NameValuePair> params = ParamListFactory.create();
        try {
            Map<String, String> p = new HashMap<>();
            p.put("token", PrefsStore.getString(getActivity(), "token", ""));
            String q = ParamEncoder.encode(p);

            String sign = Crypto.md5(q);
            sign = Crypto.toHex(Crypto.rsaEncrypt(sign.getBytes(), PrefsStore.getString(getActivity(), "merchant_public_key", "")));
            params.add(new BasicNameValuePair("sign", sign));

            HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(params);
            TaskManager.getInstance()
                    .submit(getActivity(), AppData.serverUrl + "/register/submit_status?token=" +
                                    PrefsStore.getString(getActivity(), "token", ""),
                            0, submitStatusLoader, taskFactory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests user info with the same token-based sign as requestSubmitStatus; the response goes
     * through organLoader.
     */
    private void requestUserInfo() {
        List<NameValuePair> params = ParamListFactory.create();
        try {
            Map<String, String> p = new HashMap<>();
            p.put("token", PrefsStore.getString(getActivity(), "token", ""));
            String q = ParamEncoder.encode(p);
            String dataStr = "";
            if (!TextUtils.isEmpty("")) {
                Map<String, String> m = new HashMap<>();
                m.put("src_id", "");
                String aesParamStr = ParamEncoder.encode(m);
                String data = Crypto.aesEncrypt(aesParamStr, PrefsStore.getString(getActivity(), "aes_key", ""));
                m = new HashMap<>();
                m.put("data", data);
                dataStr = ParamEncoder.encode(m);
                params.add(new BasicNameValuePair("data", data));
            }
            String sign = Crypto.md5(q + dataStr);
            sign = Crypto.toHex(Crypto.rsaEncrypt(sign.getBytes(), PrefsStore.getString(getActivity(), "merchant_public_key", "")));
            params.add(new BasicNameValuePair("sign", sign));

            HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(params);
            TaskManager.getInstance()
                    .submit(getActivity(), AppData.serverUrl + "/user?token=" +
                                    PrefsStore.getString(getActivity(), "token", ""),
                            0, organLoader, taskFactory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same signing as requestSubmitStatus, sent to the register query_status endpoint
     * through registerStatusLoader.
     */
    private void requestRegisterStatus() {
        List<NameValuePair> params = ParamListFactory.create();
        try {
            Map<String, String> p = new HashMap<>();
            p.put("token", PrefsStore.getString(getActivity(), "token", ""));
            String q = ParamEncoder.encode(p);

            String sign = Crypto.md5(q);
            sign = Crypto.toHex(Crypto.rsaEncrypt(sign.getBytes(), PrefsStore.getString(getActivity(), "merchant_public_key", "")));
            params.add(new BasicNameValuePair("sign", sign));

            HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(params);
            TaskManager.getInstance()
                    .submit(getActivity(), AppData.serverUrl + "/register/query_status?token=" +
                                    PrefsStore.getString(getActivity(), "token", ""),
                            0, registerStatusLoader, taskFactory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the title and the right button. When none of the listed channel flags is set, the
     * button uses the apply_auth string with AuthActionClickListener; otherwise it uses a fixed
     * label with AuthWebOpenListener.
     */
    @Override
    public void refreshData() {
        if (titleInterface != null) {
            titleInterface.setTitle(getString(R.string.jbxx));
            if (!AppData.channelJ && !AppData.channelE && !AppData.channelC && !AppData.channelI
                    && !AppData.channelM && !AppData.channelN && !AppData.channelT && !AppData.tipsChannel
                    && !AppData.channelF) {
                String str = getString(R.string.apply_auth);
                titleInterface.setRightButton(str, new AuthActionClickListener(this));
            } else {
                String str = "我要认证";
                titleInterface.setRightButton(str, new AuthWebOpenListener(this));
            }
            titleInterface.setLeftVisible(false);
            titleInterface.setRightVisible(true);
            // A separate right-click listener, FinishActivityClickListener, is registered after
            // the button is set.
            titleInterface.setRightClickListener(new FinishActivityClickListener(this));
        }
    }

    /**
     * Builds eight label/value rows. Values must be added in the same order as additionalKeys
     * because the adapter pairs them by position. After setting the adapter it calls
     * requestSubmitStatus, so every redraw also queries the submit status.
     */
    final void fillInfoList() {
        List<String> itemValues = new ArrayList<>();
        String[] additionalKeys = new String[]{
                getString(R.string.mct_name),
                getString(R.string.mct_id),
                getString(R.string.shop_name),
                getString(R.string.terminal_id),
                getString(R.string.user_name),
                getString(R.string.charge_code),
                getString(R.string.cashier_name),
                getString(R.string.mobile_number)
        };

        try {
            if (userInfo != null) {
                itemValues.add(userInfo.getString("mct_name"));
                itemValues.add(userInfo.getString("mct_no"));
                // The shop name prefers the full name from the AppData model and falls back to the
                // JSON shop_name.
                itemValues.add(AppData.getInstance().userInfo != null ?
                        AppData.getInstance().userInfo.getShop_full_name() : userInfo.getString("shop_name"));
                // The terminal id comes from the tml_no preference, not from the response.
                itemValues.add(PrefsStore.getString(getActivity(), "tml_no",
                        getString(R.string.unknown)));
                itemValues.add(userInfo.getString("user_name"));
                // The charge-code row always shows the bound text.
                itemValues.add(getActivity().getString(R.string.has_bind));
                itemValues.add(userInfo.getString("true_name"));

                // org.json returns the text "null" for a JSON null, so both an empty value and
                // "null" show as unknown. A number longer than four characters keeps its first
                // four and last three digits: 12345678901 becomes 1234****901.
                String mobile = "null";
                if (!TextUtils.isEmpty(userInfo.getString("mobile"))) {
                    mobile = userInfo.getString("mobile");
                    if (TextUtils.isEmpty(mobile) || "null".equals(mobile))
                        mobile = getString(R.string.unknown);
                    else if (mobile.length() > 4)
                        mobile = mobile.substring(0, 4) + "****" +
                                mobile.substring(mobile.length() - 3);
                } else {
                    mobile = getString(R.string.unknown);
                }
                itemValues.add(mobile);
            } else {
                // Without user data, every row shows the unknown text.
                itemValues.add(getString(R.string.unknown));
                itemValues.add(getString(R.string.unknown));
                itemValues.add(getString(R.string.unknown));
                itemValues.add(getString(R.string.unknown));
                itemValues.add(getString(R.string.unknown));
                itemValues.add(getString(R.string.unknown));
                itemValues.add(getString(R.string.unknown));
                itemValues.add(getString(R.string.unknown));
            }
        } catch (JSONException e) {
            // A missing key makes the list fall back to unknown placeholders.
            itemValues.add(getString(R.string.unknown));
            itemValues.add(getString(R.string.unknown));
            itemValues.add(getString(R.string.unknown));
            itemValues.add(getString(R.string.unknown));
            itemValues.add(getString(R.string.unknown));
            itemValues.add(getString(R.string.unknown));
            itemValues.add(getString(R.string.unknown));
            itemValues.add(getString(R.string.unknown));
        }
        BasicInfoAdapter adapter = new BasicInfoAdapter(getActivity(),
                additionalKeys, itemValues, isEditable);
        listView.setAdapter(adapter);
        requestSubmitStatus();
    }

    /**
     * Fetches the tips without a token or sign, and the response goes through tipsLoader. Failures
     * are logged and, unless skipFileLog is set, also written to the file log.
     */
    private void requestTips() {
        try {
            List<NameValuePair> params = ParamListFactory.create();

            HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(params);
            TaskManager.getInstance().submit(getActivity(), AppData.serverUrl + "/tips/tips",
                    0, tipsLoader, taskFactory);
        } catch (Exception e) {
            Logger.logException("loginException", e);
            if (!AppData.skipFileLog)
                ImageFileUtil.writeLog("", "loginException");
        }
    }

    /**
     * Unlike the direct open in onClick, this variant passes a tips URL on to the auth page.
     */
    public void openAuthPage(String tips_url) {
        Intent it = new Intent(getActivity(), AuthWebViewActivity.class);
        it.putExtra("type", 1);
        it.putExtra("tips_url", tips_url);
        startActivity(it);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.system_manage_fragment, container, false);
    }

    @Override
    public void onClick(View view) {
        // On the tips channel the tips are fetched first, with the loading dialog shown. Otherwise
        // the auth page opens directly, without a URL.
        if (view.getId() == R.id.policyTxtView) {
            if (!AppData.tipsChannel) {
                Intent it = new Intent(getActivity(), AuthWebViewActivity.class);
                it.putExtra("type", 1);
                startActivity(it);
            } else {
                showLoading(getString(R.string.loading));
                requestTips();
            }
        }
    }

    /**
     * Runs after onViewCreated, so the loaders and the dialog already exist. A cached userInfo is
     * redrawn at once, while a missing one is fetched and drawn when the response is parsed.
     */
    @Override
    public void onResume() {
        showLoading(getString(R.string.loading));
        requestRegisterStatus();
        if (userInfo == null) requestUserInfo();
        else fillInfoList();
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.listview);
        stateView = (TextView) view.findViewById(R.id.state);
        stateView.setVisibility(View.GONE);
        policyView = (TextView) view.findViewById(R.id.policyTxtView);
        // The underlined policy link is shown and made clickable only for these channels.
        if (AppData.channelX || AppData.tipsChannel || AppData.channelU
                || AppData.channelOa) {
            policyView.setVisibility(View.VISIBLE);
            policyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            policyView.getPaint().setAntiAlias(true);
            policyView.setOnClickListener(this);
        }
        titleInterface.setLeftVisible(false);
        // Each loader is created with the same responseHandler, and each request method picks
        // which loader carries its response.
        organLoader = new NetDownloadNotifier(getActivity(), logTag, responseHandler);
        submitStatusLoader = new NetPingNotifier(getActivity(), logTag, responseHandler);
        userLoader = new NetStatusReporter(getActivity(), logTag, responseHandler);
        registerStatusLoader = new NetAuthNotifier(getActivity(), logTag, responseHandler);
        jumpLoader = new NetSocketNotifier(getActivity(), logTag, responseHandler);
        tipsLoader = new NetHeartbeatNotifier(getActivity(), logTag, responseHandler);
        // The dialog cannot be cancelled by the user and closes only through dismissLoading.
        loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
        loadingDialog.setCancelable(false);

        // Cached user data from the database lets onResume draw the list without waiting for the
        // network.
        userInfo = AppData.getDbHelper().getUserData();
        requestRegisterStatus();

        // The jump URL is requested only while no mct_platform preference is stored.
        if (TextUtils.isEmpty(PrefsStore.getString(getActivity(), "mct_platform",
                ""))) requestJumpUrl();
        String platformInfo = PrefsStore.getString(getActivity(), "curr_platform_info", "");
        // Without cached platform info, the organisation is requested. Otherwise services_tel is
        // read from it, and a parse failure leaves servicesTel unchanged.
        if (TextUtils.isEmpty(platformInfo)) requestOrgan();
        else {
            try {
                JSONObject object = new JSONObject(platformInfo);
                servicesTel = object.getString("services_tel");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        listView.setOnItemClickListener(new BasicInfoItemClickListener(this));
    }
}
