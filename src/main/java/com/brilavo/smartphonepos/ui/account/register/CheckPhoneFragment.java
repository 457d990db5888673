/*
 * Drives the code-verification step of merchant registration. The get-code button posts the
 * registration details to /register, and the confirm button posts the entered six-digit code to
 * /register/check. Every request is built the same way: fields go into a map, ParamEncoder turns
 * the map into a string, that string is encrypted (RSA with the public key from key.properties, or
 * AES with the stored aes_key), and the result is sent as the data parameter through TaskManager.
 * Each endpoint has its own notifier, and all of them report to the single checkPhoneHandler.
 * downloadCert, requestTerminalNo, goOnline and addQrcode are not called from within this class;
 * the last three also add a sign parameter.
 */
package com.brilavo.smartphonepos.ui.account.register;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetAuthNotifier;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.callback.NetLoginNotifier;
import com.brilavo.smartphonepos.callback.NetPingNotifier;
import com.brilavo.smartphonepos.callback.NetRetryNotifier;
import com.brilavo.smartphonepos.callback.NetSocketNotifier;
import com.brilavo.smartphonepos.callback.NetTimeoutNotifier;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.SmsModel;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.SmsListener;
import com.brilavo.smartphonepos.util.ToastUtil;
import com.brilavo.smartphonepos.sxnx.R;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONObject;

public class CheckPhoneFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Cancelled in onDestroy when non-null, so a running countdown stops when the fragment is
     * destroyed.
     */
    Timer countdownTimer;
    int countdown = 60;
    EditText codeInput;
    SmsModel smsModel ;

    /**
     * Id of an SMS code request; when it is non-empty it wins over emlId, and the code is sent as
     * sms_code together with sms_id.
     */
    String smsId;

    /**
     * Id of an email code request, used only when smsId is empty; if both are empty, the confirm
     * button refuses to check the code.
     */
    String emlId;

    Button  getCodeButton,confirmButton;

    /**
     * One notifier per endpoint, each passed to TaskManager.submit and each built with
     * checkPhoneHandler, so every response goes through that one handler.
     */
    private  NetDownloadNotifier certDownLoader;
    private  NetPingNotifier registerLoader;
    private  NetSocketNotifier terminalNoLoader;

    private  NetAuthNotifier onlineLoader;
    private  NetTimeoutNotifier checkLoader;
    private  NetLoginNotifier profileLoader;
    private  NetRetryNotifier addQrcodeLoader;

    private int retryCount = 0;

    TextView noticeText;
    private final int stepIndex = 1;
    private LoadingDialog2 loadingDialog;


    /**
     * Built with this fragment so that responses delivered through the notifiers can reach its
     * methods and fields.
     */
    Handler checkPhoneHandler = new CheckPhoneHandler(this);


    /**
     * Dismisses only when the dialog exists and is showing, so it does nothing before
     * onViewCreated or when nothing is on screen.
     */
    final void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Does nothing before onViewCreated creates the dialog; a null message shows the dialog with
     * whatever text it already had.
     */
    private void showLoading(String msg) {
        if (loadingDialog != null) {
            loadingDialog.show();
            if (msg != null) {
                loadingDialog.setMessage(msg);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // All notifiers share the same tag and handler and must exist before either button is
        // clicked, because the request methods hand them to TaskManager.
        certDownLoader = new NetDownloadNotifier(getActivity(), "ValitdateSmsFragment", checkPhoneHandler);
        registerLoader = new NetPingNotifier(getActivity(), "ValitdateSmsFragment", checkPhoneHandler);
        terminalNoLoader = new NetSocketNotifier(getActivity(),"ValitdateSmsFragment",checkPhoneHandler);
        onlineLoader = new NetAuthNotifier(getActivity(),"ValitdateSmsFragment",checkPhoneHandler);
        checkLoader = new NetTimeoutNotifier(getActivity(),"ValitdateSmsFragment",checkPhoneHandler);
        profileLoader = new NetLoginNotifier(getActivity(), "ValitdateSmsFragment", checkPhoneHandler);
        addQrcodeLoader = new NetRetryNotifier(getActivity(),"ValitdateSmsFragment",checkPhoneHandler);
        loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
        updateStepIndicator(view);


        codeInput = (EditText) view.findViewById(R.id.code);
        View line=(View)view.findViewById(R.id.line_password);
        getCodeButton = (Button)view.findViewById(R.id.get);
        noticeText = (TextView)view.findViewById(R.id.notice);
        confirmButton = (Button)view.findViewById(R.id.confirm);
        noticeText.setVisibility(View.INVISIBLE);

        codeInput.setOnFocusChangeListener(new FocusColorListener(this,line));

        codeInput.requestFocus();
        // Confirm starts disabled with the white background; even once enabled, onClick still
        // checks for an empty code, a missing request id and a length of six before anything is
        // sent.
        confirmButton.setBackgroundResource(R.drawable.btn_white);
        confirmButton.setEnabled(false);
        codeInput.addTextChangedListener(new CodeLengthWatcher(this));
        getCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Registered here and unregistered in onDestroy; keep the two calls paired so the listener
        // does not outlive the fragment.
        SmsListener.getInstance().register(getActivity(), new SmsCodeCallback(this));

        super.onViewCreated(view, savedInstanceState);
    }



    /**
     * 更新步骤指示
     * @param view
     */
    private void updateStepIndicator(View view) {
        // Highlights the step-two icon and the step-one label to mark where the user is in
        // registration.
        view.findViewById(R.id.topImgState2).setBackgroundResource(R.drawable.reg_icon_pen_click);
        TextView text1 = (TextView) view.findViewById(R.id.toptxtState1);
        text1.setTextColor(getResources().getColor(R.color.main_color));
    }

    /**
     * Sends the entered code again, this time AES-encrypted with the stored aes_key instead of
     * RSA, to /merchant/cert_down with the stored token in the query string; missing prefs fall
     * back to empty strings.
     */
    final void downloadCert(String key) {
        showLoading(getString(R.string.check_code));
        try {
            List<NameValuePair> params = ParamListFactory.create();

            Map signmap = new HashMap();

            // smsId is checked first, so when both ids are set only the SMS pair is sent; when
            // both are empty the encoded map stays empty, because this method has no guard of its
            // own.
            if(!TextUtils.isEmpty(smsId)){
                signmap.put("sms_id", smsId);
                signmap.put("sms_code", key);
            }else if(!TextUtils.isEmpty(emlId)){
                signmap.put("eml_id", emlId);
                signmap.put("eml_code", key);
            }

            String signString = ParamEncoder.encode(signmap);
            String signStringKeyEncResult = Crypto.aesEncrypt(signString, PrefsStore.getString(getActivity(),
                    "aes_key", ""));
            params.add(new BasicNameValuePair("data", signStringKeyEncResult));
            HttpRequestTaskFactory factory = new HttpRequestTaskFactory(params);
            TaskManager.getInstance().submit(getActivity(),
                    AppData.serverUrl
                            + "/merchant/cert_down?token=" + PrefsStore.getString(getActivity(),
                            "token", ""), 0, certDownLoader,
                    factory);

        } catch (Exception e) {
            // Any failure while building or submitting only hides the loading dialog; the user
            // sees no error message.
            e.printStackTrace();
            dismissLoading();
        }
    }

    /**
     * Reached from onClick only after its checks, so at least one of smsId or emlId is set and the
     * code has six characters.
     */
    private void checkCode(String key) {
        showLoading(getString(R.string.check_code));
        try {
            List<NameValuePair> params = ParamListFactory.create();
            Map signmap = new HashMap();

            if(!TextUtils.isEmpty(smsId)){
                signmap.put("sms_id", smsId);
                signmap.put("sms_code", key);
            }else if(!TextUtils.isEmpty(emlId)){
                signmap.put("eml_id", emlId);
                signmap.put("eml_code", key);
            }

            String signString = ParamEncoder.encode(signmap);
            // The RSA key is read from key.properties under tlinx_public_key each time the method
            // runs.
            String signStringDecodeKey = ParamEncoder.loadProperties(getActivity(),
                    "key.properties").getProperty("tlinx_public_key");
            // 明文公钥加密
            String signStringKeyEncResult = Crypto.toHex(Crypto.rsaEncrypt(signString.getBytes(),
                    signStringDecodeKey));
            params.add(new BasicNameValuePair("data", signStringKeyEncResult));
            HttpRequestTaskFactory factory = new HttpRequestTaskFactory(params);
            TaskManager.getInstance().submit(getActivity(),
                    AppData.serverUrl
                            + "/register/check", 0, checkLoader,
                    factory);
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoading();
        }
    }




    @Override
    public void refreshData() {
        // Skipped when titleInterface is null, leaving the title bar unchanged.
        if (titleInterface != null) {
            titleInterface.setTitle(getString(R.string.check_user));
            titleInterface.setRightClickListener(new CheckPhoneBackListener(this));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.confirm:
                // check code
                String code = codeInput.getText().toString().trim();
                if(TextUtils.isEmpty(code)){
                    ToastUtil.show(getActivity(), getString(R.string.code_please));
                    break;
                }
                // Checking needs the id from an earlier code request, so the user is told to
                // request a code first.
                if(TextUtils.isEmpty(smsId) && TextUtils.isEmpty(emlId)){
                    ToastUtil.show(getActivity(), getString(R.string.get_sms_please));
                    break;
                }
                // Only exactly six characters are submitted; "12345" or "1234567" shows the length
                // message instead.
                if(code.length() == 6){
                    showLoading(getString(R.string.check_code));
                    checkCode(code);
                }else {
                    ToastUtil.show(getActivity(), getString(R.string.sms_code));
                }
                break;
            case R.id.get:
                // The button is disabled and greyed before sending so that a second tap cannot
                // start a second registration; requestRegister re-enables it only if building the
                // request throws.
                getCodeButton.setEnabled(false);
                getCodeButton.setTextColor(getResources().getColor(R.color.sec_txt_color));
                showLoading(getString(R.string.sending));
                requestRegister();

                break;
        }
    }
    private void requestRegister(){

        try {
            // Posts the registration fields taken from the fragment arguments to /register; the
            // password is SHA-1 hashed, and the whole encoded map is RSA-encrypted and hex-encoded
            // into data.
            List<NameValuePair> params = ParamListFactory.create();
            Map signmap = new HashMap();
            // getArguments must carry password, mobile and referee; a null referee makes
            // startsWith throw, and the catch below then re-enables the button.
            signmap.put("password",
                    Crypto.sha1(getArguments().getString("password")));
            signmap.put("mobile",
                    getArguments().getString("mobile"));
            String referee = getArguments().getString("referee");
            if(referee.startsWith("http")&&referee.contains("?")){
                referee=referee.substring(referee.indexOf("?")+1);
            }else{
                referee=getArguments().getString("referee");
            }
            signmap.put("referee",
                    referee);
            // 注册来源此处写死填aphone
			signmap.put("app",
					"aphone");
            // device_code comes from ScreenUtil; senc_code and lang are constants sent with every
            // registration.
            signmap.put("device_code",
                    ScreenUtil.getDeviceCode(getActivity()));
            signmap.put("senc_code",
                    "1");
            signmap.put("lang",
                    "zh-cn");
            String signString = ParamEncoder.encode(signmap);
            String signStringDecodeKey = ParamEncoder.loadProperties(getActivity(),
                    "key.properties").getProperty("tlinx_public_key");
            // 明文公钥加密
            String signStringKeyEncResult = Crypto.toHex(Crypto.rsaEncrypt(signString.getBytes(),
                    signStringDecodeKey));
            params.add(new BasicNameValuePair("data", signStringKeyEncResult));
            HttpRequestTaskFactory factory = new HttpRequestTaskFactory(params);
            TaskManager.getInstance().submit(getActivity(),
                    AppData.serverUrl
                            + "/register", 0, registerLoader,
                    factory);

        } catch (Exception e) {
            // On failure the loading dialog is hidden and the get-code button is enabled again so
            // the user can retry.
            e.printStackTrace();
            dismissLoading();
            getCodeButton.setEnabled(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_check_phone, container, false);
    }



    /**
     * 上传qrcode
     * @param qrcode  qrcode
     */
    final void addQrcode(String qrcode) {
        try {
            List<NameValuePair> params = ParamListFactory.create();
            // The sign input starts from the stored token alone; the qrcode travels only inside
            // the encrypted data.
            Map signmap = new HashMap();
            signmap.put("token", PrefsStore.getString(getActivity(),
                    "token", ""));
            String signString = ParamEncoder.encode(signmap);
            // 明文数据合并段
            Map clearmap = new HashMap();
            clearmap.put("qrcode",qrcode);
            // The clear text is the JSON form of the map, such as {"qrcode":"abc"}, whereas
            // requestTerminalNo and goOnline use ParamEncoder output.
            String clearString = new JSONObject(clearmap)+"";
            String clearStringKeyEncResult = Crypto.aesEncrypt(clearString, PrefsStore.getString(
                    getActivity(),
                    "aes_key", ""));
            params.add(new BasicNameValuePair("data", clearStringKeyEncResult));
            // The signature covers the ciphertext, not the clear text: the ParamEncoder output of
            // {data: ciphertext} is appended to the encoded token map, and the result is hashed
            // with MD5.
            Map reqmap = new HashMap();
            reqmap.put("data",clearStringKeyEncResult);
            String muilString = ParamEncoder.encode(reqmap);
            String resultString = Crypto.md5(signString
                    + muilString);
            // The MD5 string is RSA-encrypted with merchant_public_key from PrefsStore; if that
            // key was never stored, the empty default reaches rsaEncrypt, and any exception it
            // raises is only printed.
            String merchantPublicDecodeKey = PrefsStore.getString(getActivity(), "merchant_public_key","");
            // 明文公钥加密
            String finalSignPlus = Crypto.toHex(Crypto.rsaEncrypt(resultString
                    .getBytes(), merchantPublicDecodeKey));
            params.add(new BasicNameValuePair("sign", finalSignPlus));
            HttpRequestTaskFactory factory = new HttpRequestTaskFactory(params);
            TaskManager.getInstance().submit(getActivity(),
                    AppData.serverUrl
                            + "/shop/add_qrcode"
                            + "?token=" + PrefsStore.getString(
                            getActivity(),
                            "token", ""), 0,
                    addQrcodeLoader,
                    factory);
        } catch (Exception e) {
            // Failures are only printed; unlike the registration requests, there is no loading
            // dialog to dismiss here.
            e.printStackTrace();
        }
    }


    /**
     * 请求终端
     */
    final void requestTerminalNo() {
        // Uses the same data-plus-sign scheme as addQrcode, with the device code and Build.MODEL
        // as the clear fields, posted to /terminal/tml_no.
        List<NameValuePair> params = ParamListFactory.create();
        try {
            Map signmap = new HashMap();
            signmap.put("token", PrefsStore.getString(getActivity(),
                    "token", ""));
            String signString = ParamEncoder.encode(signmap);
            // 明文数据合并段
            Map clearmap = new HashMap();
            clearmap.put("device_code",ScreenUtil.getDeviceCode(getActivity()));
            clearmap.put("tml_type",Build.MODEL);
            String clearString =ParamEncoder.encode(clearmap);
            String clearStringKeyEncResult = Crypto.aesEncrypt(clearString, PrefsStore.getString(
                    getActivity(),
                    "aes_key", ""));
            params.add(new BasicNameValuePair("data", clearStringKeyEncResult));
            Map reqmap = new HashMap();
            reqmap.put("data",clearStringKeyEncResult);
            String muilString = ParamEncoder.encode(reqmap);
            String resultString = Crypto.md5(signString
                    + muilString);
            String merchantPublicDecodeKey = PrefsStore.getString(getActivity(), "merchant_public_key","");
            // 明文公钥加密
            String finalSignPlus = Crypto.toHex(Crypto.rsaEncrypt(resultString
                    .getBytes(), merchantPublicDecodeKey));
            params.add(new BasicNameValuePair("sign", finalSignPlus));
            HttpRequestTaskFactory factory = new HttpRequestTaskFactory(params);
            TaskManager.getInstance().submit(getActivity(),
                    AppData.serverUrl
                            + "/terminal/tml_no"
                            + "?token=" + PrefsStore.getString(
                            getActivity(),
                            "token", ""), 0,
                    terminalNoLoader,
                    factory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same scheme again, posting the device code and the terminal number stored under
     * tml_no to /terminal/online; an unset tml_no is sent as an empty string.
     */
    final void goOnline() {
        List<NameValuePair> params = ParamListFactory.create();
        try {
            Map signmap = new HashMap();
            signmap.put("token", PrefsStore.getString(getActivity(),
                    "token", ""));
            String signString = ParamEncoder.encode(signmap);
            // 明文数据合并段
            Map clearmap = new HashMap();
            clearmap.put("device_code",ScreenUtil.getDeviceCode(getActivity()));
            clearmap.put("tml_no",PrefsStore.getString(getActivity(),
                    "tml_no", ""));
            String clearString =ParamEncoder.encode(clearmap);
            String clearStringKeyEncResult = Crypto.aesEncrypt(clearString, PrefsStore.getString(
                    getActivity(),
                    "aes_key", ""));
            params.add(new BasicNameValuePair("data", clearStringKeyEncResult));
            Map reqmap = new HashMap();
            reqmap.put("data",clearStringKeyEncResult);
            String muilString = ParamEncoder.encode(reqmap);
            String resultString = Crypto.md5(signString
                    + muilString);
            String merchantPublicDecodeKey = PrefsStore.getString(getActivity(), "merchant_public_key","");
            // 明文公钥加密
            String finalSignPlus = Crypto.toHex(Crypto.rsaEncrypt(resultString
                    .getBytes(), merchantPublicDecodeKey));
            params.add(new BasicNameValuePair("sign", finalSignPlus));
            HttpRequestTaskFactory factory = new HttpRequestTaskFactory(params);
            TaskManager.getInstance().submit(getActivity(),
                    AppData.serverUrl
                            + "/terminal/online"
                            + "?token=" + PrefsStore.getString(
                            getActivity(),
                            "token", ""), 0,
                    onlineLoader,
                    factory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        // The timer may never have been created, hence the null check before cancelling it.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // Unregistered before super.onDestroy, while getActivity still returns the host the
        // listener was registered with.
        SmsListener.getInstance().unregister(getActivity());
        super.onDestroy();
    }

}
