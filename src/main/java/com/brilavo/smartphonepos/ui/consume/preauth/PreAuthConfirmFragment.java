/*
 * Shows the details of an earlier pre-authorization passed in as fragment arguments and, on the OK
 * button, submits a completion request to the codeBin/finishPreAuthorization endpoint.
 * onViewCreated reads the bundle, fills four text views and creates the NetDownloadNotifier that
 * carries requestHandler; onClick blocks repeat taps through the submitting flag and then calls
 * submitPreAuth. The request carries the stored token as a header and a signed, encrypted body
 * sent through TaskManager.
 */
package com.brilavo.smartphonepos.ui.consume.preauth;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.codec.ServerRequest;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.PayListModel;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.PrefsStore;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreAuthConfirmFragment extends BaseFragment implements View.OnClickListener {

    private TextView originalOrdNoView;
    private TextView timeView;
    private TextView originalAmountView;
    private TextView tradeAmountView;
    private Button okButton;

    private final int mode = 1;
    private NetDownloadNotifier requestTask;
    private LoadingDialog2 progressDialog;

    /**
     * Tag handed to NetDownloadNotifier in onViewCreated.
     */
    private String fragmentTag = "PreAuthFragment";

    /**
     * Set to 1 at the start of each submitPreAuth call.
     */
    int submitState = 0;

    /**
     * These start as empty strings, but onViewCreated overwrites them with whatever getString
     * returns, which is null for any key missing from the bundle.
     */
    private String ordNo = "";
    private String originalOrdNo = "";
    private String originalOrdAmount = "";
    private String tradeAmount = "";
    private String tradeTime = "";
    private String codeBin = "";

    /**
     * 网络消息接受handler
     */
    private Handler requestHandler = new PreAuthConfirmHandler(this);

    /**
     * Builds one display row from a label, value and color; the caller chooses the color string.
     */
    final PayListModel createPayListModel(String key, String value, String color) {
        PayListModel payListModel = new PayListModel();
        payListModel.setListname(key);
        payListModel.setListcolor(color);
        payListModel.setListcontent(value);
        return payListModel;
    }

    /**
     * Nothing happens while progressDialog is null; the message is replaced only when text is
     * non-null, so null keeps the previous text.
     */
    private void showProgress(String text, boolean cancellable) {
        if (progressDialog != null) {
            progressDialog.show();
            progressDialog.setCancelable(cancellable);
            if (text != null) {
                progressDialog.setMessage(text);
            }
        }
    }

    /**
     * Builds the completion request from the values read in onViewCreated, so it must only run
     * after that method has filled them.
     */
    private void submitPreAuth() {
        submitState = 1;
        try {
            List<NameValuePair> list = ParamListFactory.create();
            Map<String, String> headers = new HashMap<String, String>();
            // Falls back to an empty token when none has been saved.
            String token = PrefsStore.getString(getActivity(), "token", "");
            headers.put("token", token);
            Map<String, String> body = new HashMap<String, String>();
            body.put("original_ord_no", originalOrdNo);
            body.put("code_bin", codeBin);
            body.put("original_ord_amount", originalOrdAmount);
            body.put("trade_amount", tradeAmount);
            // If userInfo is null, the resulting NullPointerException is caught below like any
            // other failure.
            body.put("ord_shop_no", AppData.getInstance().userInfo.getShop_no());
            body.put("ord_no", ordNo);
            LogUtil2.log(getActivity(), "预授权完成提交--->" + AppData.gson.toJson(body));
            ServerRequest serverRequest = new ServerRequest(getActivity(), headers, body);
            // The sign is computed from the ServerRequest and sent alongside the encrypted body as
            // form pairs, while buildQueryString supplies the URL query part.
            String sign = serverRequest.buildSign();
            list.add(new BasicNameValuePair("sign", sign));
            list.add(new BasicNameValuePair("data", serverRequest.encryptBody()));
            HttpRequestTaskFactory requestTaskFactory = new HttpRequestTaskFactory(list);
            // requestTask is the callback created in onViewCreated; it is still null if
            // onViewCreated returned early on a missing ord_no.
            TaskManager.getInstance().submit(getActivity(), AppData.serverUrl + "/codeBin/finishPreAuthorization?" + serverRequest.buildQueryString(), 0, requestTask, requestTaskFactory);
        } catch (Exception e) {
            LogUtil2.log(getActivity(), "预授权完成提交异常--->" + e.getMessage());
            // Clearing the flag lets the OK button be tapped again after a failure; on a
            // successful hand-off it stays true here.
            submitting = false;
            // The error toast appears only when the progress dialog is showing; otherwise the
            // failure is only logged.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), "err", Toast.LENGTH_SHORT).show();
            }
            e.printStackTrace();
        }
    }

    private void initViews(View view) {

    }

    /**
     * Package-private so handler classes can close the dialog; safe to call when the dialog is
     * null or already hidden.
     */
    final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void refreshData() {
        // Skipped when no title host is attached.
        if (titleInterface != null) {
            titleInterface.setTitle(getString(R.string.ysqwc));
        }
    }

    @Override
    protected void processMessage(Message msg) {
        super.processMessage(msg);
    }

    @Override
    protected void initView(View view) {

    }

    //是否正在提交
    boolean submitting = false;

    @Override
    public void onClick(View v) {
        // The first tap sets submitting and starts the request; later taps return at once until a
        // failure clears the flag.
        if (v.getId() == R.id.btnOk) {
            if (submitting) {
                return;
            }
            submitting = true;
            showProgress("加载中", false);
            submitPreAuth();
        }
    }

    /**
     * Its handler ignores every message, so posting here has no visible effect.
     */
    Handler uiHandler = new PreAuthConfirmFragmentHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout params from XML are not applied.
        return inflater.inflate(R.layout.fragment_pre_auth_confirm, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // With no arguments at all, ordNo keeps its initial empty string and the null check below
        // lets the screen open with blank fields.
        Bundle bundle = getArguments();
        if (bundle != null) {
            ordNo = bundle.getString("ord_no");
            originalOrdNo = bundle.getString("original_ord_no");
            originalOrdAmount = bundle.getString("original_ord_amount");
            tradeAmount = bundle.getString("trade_amount");
            tradeTime = bundle.getString("trade_time");
            codeBin = bundle.getString("code_bin");
        }
        // Example: arguments present but without ord_no make getString return null, so a toast is
        // shown and the activity is closed before any view is wired.
        if (ordNo == null) {
            Toast.makeText(getActivity(), "扫码信息为空", Toast.LENGTH_LONG).show();
            getActivity().finish();
            return;
        }
        originalOrdNoView = (TextView) view.findViewById(R.id.tvOriginalOrdNo);
        timeView = (TextView) view.findViewById(R.id.tvTime);
        originalAmountView = (TextView) view.findViewById(R.id.tvOriginalAmount);
        tradeAmountView = (TextView) view.findViewById(R.id.tvTradeAmount);
        okButton = (Button) view.findViewById(R.id.btnOk);
        okButton.setOnClickListener(this);

        originalOrdNoView.setText(originalOrdNo);
        timeView.setText(tradeTime);
        originalAmountView.setText(originalOrdAmount);
        tradeAmountView.setText(tradeAmount);

        requestTask = new NetDownloadNotifier(getActivity(), fragmentTag, requestHandler);
        // Unlike refreshData, this call requires titleInterface to be non-null.
        titleInterface.setTitleRes(getResources().getColor(R.color.syt_bg_color));
        // super.onViewCreated runs last, after all views and requestTask are set up.
        initViews(view);
        initView(view);
        super.onViewCreated(view, savedInstanceState);
    }


}
