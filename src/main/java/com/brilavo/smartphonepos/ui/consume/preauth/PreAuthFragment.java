/*
 * Collects an authorization code on an on-screen CashKeyBoard and queries the
 * codeBin/uniqueOrdNoSelect endpoint with it and the order number passed in as a fragment
 * argument. onViewCreated reads the arguments, creates the NetDownloadNotifier carrying
 * requestHandler, then calls initViews to build the keypad and input and initView to size them
 * from the display height. onClick checks that a code was typed before starting the query, and
 * also passes the tapped view to the keyboard. uiHandler is given to CashKeyBoard and
 * requestHandler to NetDownloadNotifier.
 */
package com.brilavo.smartphonepos.ui.consume.preauth;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.brilavo.smartphonepos.codec.ServerRequest;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ToastUtil;
import com.brilavo.smartphonepos.widget.CashKeyBoard;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreAuthFragment extends BaseFragment implements View.OnClickListener {
    /** 键盘操作类 **/
    CashKeyBoard keyBoard;
    /** 实际输入框 **/
    EditText amountEditText;

    private LinearLayout numLayout;

    private final int mode = 1;
    private NetDownloadNotifier requestTask;
    private LoadingDialog2 progressDialog;

    private String fragmentTag = "PreAuthFragment";

    /**
     * Set to 1 when queryUniqueOrdNo starts.
     */
    int state = 0;

    /**
     * Initially empty strings; onViewCreated replaces them with getString results, which are null
     * for missing keys, and only ordNo is checked.
     */
    String ordNo = "";
    String originalOrdNo = "";
    String originalOrdAmount = "";
    String tradeAmount = "";
    String tradeTime = "";

    /**
     * Registered on the keyboard in initViews.
     */
    private CashKeyBoard.KeyOtherListenr keyOtherListener = new PreAuthKeyListener(this);
    /**
     * 网络消息接受handler
     */
    private Handler requestHandler = new PreAuthResultHandler(this);

    /**
     * Sends ord_no together with the typed code as code_bin; the token header falls back to an
     * empty string when none is stored.
     */
    private void queryUniqueOrdNo(String ordNo, String uniqueOrdNo) {
        state = 1;
        try {
            List<NameValuePair> list = ParamListFactory.create();
            Map<String, String> headers = new HashMap<String, String>();
            String token = PrefsStore.getString(getActivity(), "token", "");
            headers.put("token", token);
            Map<String, String> body = new HashMap<String, String>();
            body.put("ord_no", ordNo);
            body.put("code_bin", uniqueOrdNo);
            ServerRequest serverRequest = new ServerRequest(getActivity(), headers, body);
            String sign = serverRequest.buildSign();
            // The sign and the encrypted body go out as form pairs, and the query string from the
            // same ServerRequest is appended to the URL.
            list.add(new BasicNameValuePair("sign", sign));
            list.add(new BasicNameValuePair("data", serverRequest.encryptBody()));
            HttpRequestTaskFactory requestTaskFactory = new HttpRequestTaskFactory(list);
            // requestTask is created in onViewCreated before initViews, so it exists by the time a
            // confirm key can be tapped.
            TaskManager.getInstance().submit(getActivity(), AppData.serverUrl + "/codeBin/uniqueOrdNoSelect?" + serverRequest.buildQueryString(), 0, requestTask, requestTaskFactory);
        } catch (Exception e) {
            // On failure the dialog is closed and a toast shown only if the dialog was showing;
            // state stays 1.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), "err", Toast.LENGTH_SHORT).show();
            }
            e.printStackTrace();
        }
    }

    /**
     * Package-private so handler classes can close the dialog; a no-op when it is null or hidden.
     */
    final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void initViews(View view) {
        // uiHandler is a field initializer, so it is already set by the time this runs.
        keyBoard = new CashKeyBoard(getActivity(), uiHandler);
        // Must follow the CashKeyBoard construction, since initView later relies on keyBoard being
        // set.
        keyBoard.init(view, this);
        amountEditText = (EditText) view.findViewById(R.id.realAmountEditText);
        //界面的布局
        numLayout = (LinearLayout) view.findViewById(R.id.showNumLayout);
        //禁止输入框键盘弹出
        ScreenUtil.bindEditView(getActivity(),
                amountEditText);
        keyBoard.setDefaultText("");
        amountEditText.setOnFocusChangeListener(new PreAuthFocusListener(this));
        amountEditText.requestFocus();
        amountEditText.setFocusable(true);
        amountEditText.setCursorVisible(true);
        keyBoard.setKeyOtherListener(keyOtherListener);
        int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        if (AppData.typeface != null) {
            amountEditText.setTypeface(AppData.typeface);
        }
        // The keypad here offers no decimal point: the dot key is blanked and disabled, and the
        // extra label is hidden.
        view.findViewById(R.id.addTextView).setVisibility(View.INVISIBLE);
        Button dot = (Button) view.findViewById(R.id.dot);
        dot.setText("");
        dot.setClickable(false);
        dot.setEnabled(false);
        Button shouqian = (Button) view.findViewById(R.id.shouqian);
        // The collect key is relabeled as confirm and routed to onClick, where it starts the
        // query.
        shouqian.setText("确定");
        shouqian.setOnClickListener(this);
        // Message the keyboard uses when its input is empty.
        keyBoard.setEmptyMessage("请输入授权码");
    }

    @Override
    public void refreshData() {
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
        TextView ssje = (TextView) view.findViewById(R.id.ssje);
        View lineView3 = view.findViewById(R.id.lineView3);

        // The amount area takes 24.5% of the display height, for example 1920 * 0.245 = 470.4,
        // cast to 470 px.
        numLayout.getLayoutParams().height = (int) (getActivity().getWindowManager().getDefaultDisplay().getHeight() * 0.245f);
        //核心 根据高给字体设置
        int keyboardHeight = (int) (getActivity().getWindowManager().getDefaultDisplay().getHeight() * 0.065f);
        // The pixel height is divided by the screen density to get the size passed to the digit
        // keys.
        float keyTextSizeSp = keyboardHeight / AppData.screenDensity;
        keyBoard.setDigitTextSize(keyTextSizeSp);
        lineView3.getLayoutParams().height = ScreenUtil.scaleTextSize(getActivity(),
                0.008f);
        float amountHeightSp = ScreenUtil.scaleTextSize(getActivity(), 0.04f);
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the scaled value is read as dp.
        amountEditText.setTextSize(1, amountHeightSp);

        float editviewSizeSp = ScreenUtil.scaleTextSize(getActivity(), 0.025f);
        ssje.setTextSize(1, editviewSizeSp);

        ssje.setTextSize(1, editviewSizeSp);

        // measure(0, 0) uses an UNSPECIFIED spec, so the width reflects the label's natural size
        // at the text size just set.
        ssje.measure(0, 0);
        int ssjeWidth = ssje.getMeasuredWidth();
        int ssjeWidth1 = ssje.getMeasuredWidth();
        int btnDeleteMaxWidth = ssje.getMeasuredWidth();
        // The label keeps its measured width, and lineView3's left margin gets the same value, so
        // the line starts where the label ends.
        ssje.getLayoutParams().width = btnDeleteMaxWidth;
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) lineView3
                .getLayoutParams();
        marginLayoutParams.leftMargin = ssjeWidth1;
        keyBoard.setActionTextSize(ScreenUtil.scaleTextSize(getActivity(), 0.04f));
    }

    @Override
    public void onClick(View v) {
        // Clear empties the keyboard, while both confirm ids run the query.
        switch (v.getId()) {
            case R.id.clearLayout:
                keyBoard.clearAll();
                break;
            case R.id.queding:
            case R.id.shouqian: {
                // An empty code shows a toast and returns before the keyboard sees the click.
                if (amountEditText.getText() == null || TextUtils.isEmpty(amountEditText.getText().toString())) {
                    ToastUtil.show(getActivity(), "请输入授权码");
                    return;
                }
                queryUniqueOrdNo(ordNo, amountEditText.getText().toString());
                break;
            }
        }
        // Clear, a successful confirm and every other key also reach the keyboard's own click
        // handling.
        keyBoard.onKeyClick(v);
    }

    /**
     * Already assigned when initViews passes it to CashKeyBoard, since field initializers run at
     * construction.
     */
    Handler uiHandler = new PreAuthFragmentHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout params from XML are not applied.
        return inflater.inflate(R.layout.pre_auth_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // With no arguments at all, ordNo stays an empty string and passes the null check below.
        if (bundle != null) {
            ordNo = bundle.getString("ord_no");
            originalOrdNo = bundle.getString("original_ord_no");
            originalOrdAmount = bundle.getString("original_ord_amount");
            tradeAmount = bundle.getString("trade_amount");
            tradeTime = bundle.getString("trade_time");
        }
        // Example: arguments without ord_no yield null here, so the user sees a toast and the
        // activity is finished before the keypad is built.
        if (ordNo == null) {
            Toast.makeText(getActivity(), "扫码信息为空", Toast.LENGTH_LONG).show();
            getActivity().finish();
            return;
        }
        requestTask = new NetDownloadNotifier(getActivity(), fragmentTag, requestHandler);
        // Unlike refreshData, this call requires titleInterface to be non-null.
        titleInterface.setTitleRes(getResources().getColor(R.color.syt_bg_color));
        // initViews must run first: initView reads numLayout, keyBoard and amountEditText, which
        // would otherwise be null and throw.
        initViews(view);
        initView(view);
        super.onViewCreated(view, savedInstanceState);
    }


}
