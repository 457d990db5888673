/*
 * Drives device activation in two network steps: get an SMS code, then download the merchant
 * certificate with it. Opening the view asks the server to send a code and shows a non-cancelable
 * progress dialog. The sure button checks the typed code and posts it AES-encrypted with the
 * stored aes_key. Replies come back as messages to handleMessage, which hides the dialog and
 * clears requestType. It then stores sms_id, or saves the merchant public key and mct_no and opens
 * MainGroupActivity. smsId links the first reply to the second request.
 */
package com.brilavo.smartphonepos.ui.account;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.callback.NetPingNotifier;
import com.brilavo.smartphonepos.callback.NetTimeoutNotifier;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.LandModel;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.scheduler.TaskKey;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.MainGroupActivity;
import com.brilavo.smartphonepos.util.CookieHelper;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.ToastUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设备激活界面：获取短信验证码并下载商户证书
 */

public class ActivateDeviceFragment extends BaseFragment implements View.OnClickListener {

    private EditText codeEdit;

    private Button sureButton, cancelButton;
    private TextView getCodeButton;
    private LinearLayout clearLayout;

    /**
     * Passed as the tag of every notifier made in onViewCreated.
     */
    private final String tag = "ActivateDeviceFragment";
    private NetDownloadNotifier certRequest;
    private NetPingNotifier deviceRequest;
    private NetTimeoutNotifier mobileCertRequest;
    private NetPingNotifier downloadRequest;

    /**
     * Zero means no tracked request; every handled reply sets it back to zero. A non-zero value
     * makes cancelRequests look up and remove the matching pending task.
     */
    private int requestType;
    private final int typeCert = 1;
    private final int typeDevice = 2;

    /**
     * Set only by a successful SMS reply. It stays null until one arrives, and downloadCert sends
     * whatever value it holds.
     */
    private String smsId;
    private LoadingDialog2 progressDialog;

    /**
     * Built with the fragment and passed to every notifier and to the error dialogs shown by
     * handleMessage.
     */
    private Handler activateHandler = new ActivateDeviceHandler(this);

    public ActivateDeviceFragment() {
        super();
    }

    /**
     * Maps typeCert to certRequest and typeDevice to deviceRequest and returns that key's
     * timestamp. Any other type returns 0. cancelRequests uses the result to remove a task from
     * TaskManager.
     */
    private long getRequestDuration(int requestType) {
        TaskKey source = null;
        switch (requestType) {
            case typeCert:
                source = certRequest;
                break;
            case typeDevice:
                source = deviceRequest;
                break;
            default:
                return 0;
        }
        return source.getTimestamp();
    }

    /**
     * Does nothing while the dialog is null, which is the case before onViewCreated. A null text
     * keeps whatever message the dialog last showed.
     */
    private void showProgress(String text) {
        if (progressDialog != null) {
            progressDialog.show();
            if (text != null) {
                progressDialog.setMessage(text);
            }
        }
    }

    /**
     * Dismisses only a dialog that is showing, so every reply branch can call it without checking
     * what was opened.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 消息处理方法
     *
     * @param msg Message对象
     */
    void handleMessage(Message msg) {
        // Returns when the fragment has no activity, since the branches below need it for strings,
        // dialogs and preferences.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        String errMsg = "";
        switch (msg.what) {
            // 登录结果
            case 6166:
                requestType = 0;
                hideProgress();
                break;
            case 6167:
                hideProgress();
                requestType = 0;
                errMsg = (String) msg.obj;
                String cMsg1 = "";
                // Shows the connection error text when the network is up and the network error
                // text when it is down, so the user can tell server trouble from lost
                // connectivity.
                if (NetworkUtil2.isNetworkAvailable(getActivity(), true)) {
                    cMsg1 = getString(R.string.conn_err);
                } else {
                    cMsg1 = getString(R.string.net_err);
                }
                DialogHelper.showMessageDialog(cMsg1, 2, getActivity(), activateHandler);
                break;
            case 6168:
                hideProgress();
                requestType = 0;
                Object value = msg.obj;
                if (value != null) {
                    String result = value.toString();
                    LandModel model = null;
                    try {
                        // The whole body is decrypted with CryptoUtil before parsing. A decrypt or
                        // parse error leaves model null, which leads to the generic return error
                        // dialog below.
                        Logger.logInfo("strModel", CryptoUtil.decrypt(result));
                        model = AppData.gson.fromJson(CryptoUtil.decrypt(result), LandModel.class);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (model != null) {
                        int code = model.getRet();
                        // On ret 0 the cookies are reset from the returned model and its terminal
                        // number is copied into the shared AppData.landModel. The main screen then
                        // replaces this activity.
                        if (code == 0) {//成功
                            CookieHelper.clearCookies(getActivity());
                            CookieHelper.setLoginCookie(getActivity(), model, model.getPfid(), model.getPfname());
                            AppData.landModel.setTerminalno(model.getTerminalno());
                            Intent intent = new Intent(getActivity(), MainGroupActivity.class);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        } else {
                            String cMsg2 = model.getMsg();
                            DialogHelper.showMessageDialog(cMsg2, 2, getActivity(), activateHandler);
                        }
                    } else {
                        String cMsg = getString(R.string.returnerror);
                        DialogHelper.showMessageDialog(cMsg, 2, getActivity(), activateHandler);
                    }
                }
                break;
            // 证书下载结果
            case 6186:
                requestType = 0;
                hideProgress();
                break;
            case 6187:
                hideProgress();
                requestType = 0;
                break;
            case 6188:
                requestType = 0;
                hideProgress();
                Object value1 = msg.obj;
                if (value1 != null) {
                    String result1 = value1.toString();
                    Log.d("model", result1);
                    Model model1 = null;
                    try {
                        // Unlike the login reply, this body is plain JSON. Only its data field is
                        // AES-encrypted, with the key stored under aes_key.
                        model1 = AppData.gson.fromJson(result1, Model.class);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (model1 != null) {
                        int ret = model1.getRet();
                        if (ret == 0) {//成功
                            try {
                                String data = model1.getData();
                                String aesKey = PrefsStore.getString(getActivity(), "aes_key", "");
                                JSONObject jsonObject = new JSONObject(Crypto.aesDecrypt(data, aesKey));
                                Log.d("json", jsonObject.toString());
                                String key = jsonObject.getString("public_key");
                                // Keeps only the text between the PEM header and footer. For
                                // "-----BEGIN PUBLIC KEY-----ABC-----END PUBLIC KEY-----" the
                                // substring is "KEY-----ABC", and dropping the 8-character marker
                                // leaves "ABC". If either marker is missing, indexOf returns -1
                                // and substring throws, which the catch shows as the return error
                                // toast.
                                int start = key.indexOf("KEY-----");
                                int end = key.indexOf("-----END");
                                String builder = key.substring(start, end);
                                String publicKey = builder.substring("KEY-----".length());
                                PrefsStore.putString(getActivity(), "merchant_public_key", publicKey);
                                // Stores the current time in milliseconds as a string, but only
                                // when AppData.cacheLogin is on.
                                if (AppData.cacheLogin) {
                                    PrefsStore.putString(getActivity(), "cache_login_time", "" + new Date().getTime());
                                }
                                // getString throws when mct_no is absent. The catch then shows the
                                // return error toast before MainGroupActivity is started.
                                PrefsStore.putString(getActivity(), "mct_no", jsonObject.getString("mct_no"));
                                Intent intent = new Intent(getActivity(), MainGroupActivity.class);
                                getActivity().startActivity(intent);
                                getActivity().finish();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                ToastUtil.show(getActivity(), getString(R.string.returnerror));
                            }
                        } else {
                            ToastUtil.show(getActivity(), model1.getMsg());
                        }
                    }
                }
                break;
            // 短信验证码请求结果
            case 6296:
                requestType = 0;
                hideProgress();
                break;
            case 6297:
                requestType = 0;
                hideProgress();
                errMsg = (String) msg.obj;
                // getString needs an attached fragment, so the dialog is skipped once the fragment
                // is no longer added.
                if (isAdded()) {
                    String cMsg2 = "";
                    if (NetworkUtil2.isNetworkAvailable(getActivity(), true)) {
                        cMsg2 = getString(R.string.conn_err);
                    } else {
                        cMsg2 = getString(R.string.net_err);
                    }
                    DialogHelper.showMessageDialog(cMsg2, 2, getActivity(), handler);
                }
                break;
            case 6298:
                requestType = 0;
                hideProgress();
                Object value2 = msg.obj;
                if (value2 != null) {
                    String result2 = value2.toString();
                    Model model2 = null;
                    try {
                        model2 = AppData.gson.fromJson(result2, Model.class);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (model2 != null) {
                        int ret = model2.getRet();
                        if (ret == 0) {//成功
                            try {
                                String data = model2.getData();
                                String aesKey = PrefsStore.getString(getActivity(), "aes_key", "");
                                JSONObject jsonObject = new JSONObject(Crypto.aesDecrypt(data, aesKey));
                                // Keeps the server's sms_id for downloadCert. A missing key throws
                                // into the catch, so no success toast is shown and smsId keeps its
                                // old value.
                                smsId = jsonObject.getString("sms_id");
                                Toast.makeText(getActivity(), getString(R.string.get_code_suc), Toast.LENGTH_SHORT).show();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            String cMsg2 = model2.getMsg();
                            DialogHelper.showMessageDialog(cMsg2, 2, getActivity(), handler);
                        }
                    }
                }
                break;
        }
    }


    private void setupViews(View view) {

    }

    /**
     * Builds a map of sms_id and the typed code, encodes it, AES-encrypts it with the stored
     * aes_key and posts it as the single data field. Replies go to downloadRequest.
     */
    private void downloadCert(String code) {
        try {
            List<NameValuePair> paramList = ParamListFactory.create();
            Map<String, String> params = new HashMap<>();
            params.put("sms_id", smsId);
            params.put("sms_code", code);
            String data = ParamEncoder.encode(params);
            String aesKey = PrefsStore.getString(getActivity(), "aes_key", "");
            data = Crypto.aesEncrypt(data, aesKey);
            paramList.add(new BasicNameValuePair("data", data));
            HttpRequestTaskFactory factory = new HttpRequestTaskFactory(paramList);
            // The session token from preferences goes in the query string. If none is stored, the
            // query carries an empty token.
            String url = AppData.serverUrl + "/merchant/cert_down?token=" +
                    PrefsStore.getString(getActivity(), "token", "");
            TaskManager.getInstance().submit(getActivity(), url, 0, downloadRequest, factory);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure while building or submitting closes the progress dialog that onClick
            // opened, since no reply will arrive to close it.
            hideProgress();
        }
    }

    /**
     * Synchronized so two callers cannot remove tasks at the same moment. Pending tasks are
     * removed by the timestamp of their key, first the timeout key and then the tracked request.
     */
    synchronized final void cancelRequests() {
        if (timeoutSource != null) {
            long timestamp = timeoutSource.getTimestamp();
            TaskManager.getInstance().removeByTimestamp(timestamp);
        }
        // With requestType 0, getRequestDuration would return 0, so the guard avoids asking
        // TaskManager to remove timestamp 0.
        if (requestType != 0) {
            long timestamp = getRequestDuration(requestType);
            TaskManager.getInstance().removeByTimestamp(timestamp);
        }
    }

    TaskKey timeoutSource = null;

    /**
     * Sends only the default parameter list and the token. The server reply to this request
     * carries the sms_id used by downloadCert.
     */
    private void requestMobileCert() {
        List<NameValuePair> params = ParamListFactory.create();
        HttpRequestTaskFactory factory = new HttpRequestTaskFactory(params);
        String url = AppData.serverUrl + "/merchant/cert_mobile?token=" +
                PrefsStore.getString(getActivity(), "token", "");
        TaskManager.getInstance().submit(getActivity(), url, 0, mobileCertRequest, factory);
    }

    @Override
    public void refreshData() {
        // Sets the certificate screen title through the host's title interface when one is
        // attached.
        if (titleInterface != null) {
            titleInterface.setTitle(getString(R.string.shop_cert));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.canButton:
                getActivity().finish();
                break;
            case R.id.sureButton:
                String code = codeEdit.getText().toString().trim();
                // Counts characters after trimming. For example, "12345" is rejected with a toast
                // and "123456" goes on to the download.
                if (code.length() < 6) {
                    Toast.makeText(getActivity(), getString(R.string.qsrzqdjhm), 3000).show();
                    return;
                }
                // The dialog opens before the request is sent and is closed by the reply handler
                // or by the catch in downloadCert.
                showProgress(getString(R.string.download_cert));
                downloadCert(code);
                break;
            case R.id.clearLayout:
                codeEdit.setText("");
                break;
            case R.id.getCodeButton:
                // Lets the user ask for a new code; the new reply's sms_id replaces the old one.
                showProgress(getString(R.string.get_phone_code));
                requestMobileCert();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_activate_device, null);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        codeEdit = (EditText) view.findViewById(R.id.codeEditView);

        sureButton = (Button) view.findViewById(R.id.sureButton);
        cancelButton = (Button) view.findViewById(R.id.canButton);
        clearLayout = (LinearLayout) view.findViewById(R.id.clearLayout);
        getCodeButton = (TextView) view.findViewById(R.id.getCodeButton);

        // ScreenUtil.scaleTextSize runs only when AppData.needScale is set.
        float txt_size = getResources().getDimension(R.dimen.login_txt_size);
        float txt_size2 = getResources().getDimension(R.dimen.login_txt_size2);
        if (AppData.needScale) {
            ScreenUtil.scaleTextSize(getActivity(), 0.028F);
            ScreenUtil.scaleTextSize(getActivity(), 0.043F);
        }

        Typeface typeFace1 = AppData.typeface;


        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        clearLayout.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);

        // The notifiers must exist before any submit, because requestMobileCert below passes
        // mobileCertRequest to TaskManager. All of them report to activateHandler.
        certRequest = new NetDownloadNotifier(getActivity(), tag, activateHandler);
        deviceRequest = new NetPingNotifier(getActivity(), tag, activateHandler);
        mobileCertRequest = new NetTimeoutNotifier(getActivity(), tag, activateHandler);
        downloadRequest = new NetPingNotifier(getActivity(), tag, activateHandler);

        progressDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
        progressDialog.setOnCancelListener(new ActivateDeviceCancelListener(this));
        // Back presses and outside touches cannot close the dialog, so it closes only through
        // hideProgress.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        setupViews(view);
        // A code request is sent as soon as the view is ready, without waiting for a tap on the
        // get code button.
        showProgress(getString(R.string.get_phone_code));
        requestMobileCert();
        super.onViewCreated(view, savedInstanceState);
    }


}
