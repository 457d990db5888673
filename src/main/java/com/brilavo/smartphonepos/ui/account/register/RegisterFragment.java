/*
 * Registration screen that collects a phone number, a password and a referee number, validates
 * them when the next button is pressed, then sends one encrypted request to the server's /register
 * endpoint. onViewCreated wires the views, the listeners, the loading dialog and two network
 * notifiers that report to a shared handler, so it must run before any submit. submitRegister sets
 * loadState so that cancelRequests can later remove the pending task by the register notifier's
 * timestamp. A scan screen can fill the referee number through onActivityResult, and the protocol
 * link opens UserAgreementActivity in registration mode.
 */
package com.brilavo.smartphonepos.ui.account.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.callback.NetPingNotifier;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.SmsModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.scan.BarCode;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PasswordMaskTransformation;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.ToastUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {
    //正则表达式：验证手机号
    private String phoneRegex = "^[1][3,4,5,8][0-9]{9}$";

    Button nextButton;
    EditText phoneInput;
    EditText passwordInput;
    EditText refereeInput;
    private ImageView checkImage;
    private CheckBox agreeBox;
    private TextView protocolView;

    /**
     * Both notifiers are built in onViewCreated with the shared handler; registerRequest is passed
     * to TaskManager for the register call and read back by getRetryDelay.
     */
    private NetDownloadNotifier registerRequest;
    private NetPingNotifier codeRequest;

    private LoadingDialog2 loadingDialog;
    /**
     * Zero, the default, means there is no request to cancel; submitRegister sets it to
     * initialState, which getRetryDelay maps to the register notifier.
     */
    int loadState;
    private final String TAG = "RegisterFragment";
    private final int initialState = 1;

    //手机短信验证码
    SmsModel smsModel;

    /**
     * The password is hashed with SHA-1 before it joins the other fields; the whole map is encoded
     * to a string, RSA-encrypted with the public key read from key.properties, hex-encoded and
     * sent as a single "data" parameter.
     */
    private void submitRegister(String phone, String password, String refereeNo) {
        // Set first, so that cancelRequests knows a register task may be pending.
        loadState = initialState;

        String text = getResources().getString(R.string.loading);
        showLoading(text);

        try {
            List<NameValuePair> params = ParamListFactory.create();

            HashMap paramsMap = new HashMap();
            paramsMap.put("password", Crypto.sha1(password));
            paramsMap.put("mobile", phone);
            paramsMap.put("referee", refereeNo);
            paramsMap.put("app", "phone");
            //设备号
            paramsMap.put("device_code", ScreenUtil.getDeviceCode(getActivity()));
            paramsMap.put("senc_code", "0");
            String jsonStr = ParamEncoder.encode(paramsMap);
            Properties properties = ParamEncoder.loadProperties(getActivity(), "key.properties");
            String publicKey = properties.getProperty("tlinx_public_key");

            byte[] data = Crypto.rsaEncrypt(jsonStr.getBytes(), publicKey);
            String encode = Crypto.toHex(data);
            params.add(new BasicNameValuePair("data", encode));
            HttpRequestTaskFactory factory = new HttpRequestTaskFactory(params);
            // The result is delivered to registerRequest, which was built with this fragment's
            // handler.
            TaskManager.getInstance().submit(getActivity(), AppData.serverUrl + "/register", 0, registerRequest, factory);
        } catch (Exception e) {
            dismissLoading();
            ToastUtil.show(getActivity(), "加密出错");
            e.printStackTrace();
        }
    }

    /**
     * Shared by both notifiers; it is created with the fragment, so it already exists when
     * onViewCreated builds them.
     */
    Handler handler = new RegisterHandler(this);

    /**
     * 隐藏加载框
     */
    final void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 显示加载框
     */
    private void showLoading(String text) {
        // Before onViewCreated the dialog is null and nothing is shown; a null text keeps the
        // dialog's current message.
        if (this.loadingDialog != null) {
            this.loadingDialog.show();
            if (text != null) {
                this.loadingDialog.setMessage(text);
            }
        }
    }

    /**
     * Only state 1 has a task, and it yields the register notifier's timestamp, which
     * cancelRequests uses to find that task; any other state gives 0.
     */
    private long getRetryDelay(int state) {
        switch (state) {
            case 1:
                return this.registerRequest.getTimestamp();

            default:
                return 0L;
        }
    }

    /**
     * 取消网络请求
     */
    final synchronized void cancelRequests() {
        // Skips cancellation when no request was started, which also avoids reading
        // registerRequest before it exists.
        if (loadState != 0) {
            long delay = getRetryDelay(this.loadState);
            TaskManager.getInstance().removeByTimestamp(delay);
        }
    }

    @Override
    public void refreshData() {
        // titleInterface can be null, so the title and the right-hand login action are set only
        // when a host title bar is attached.
        if (titleInterface != null) {
            titleInterface.setTitle(getString(R.string.user_register));
            titleInterface.setRightClickListener(new RegisterLoginListener(this));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register, null);
        return v;
    }

    /**
     * Matches eleven characters: a leading 1, one character from the class [3,4,5,6,7,8,9], then
     * nine digits. "13812345678" passes, "12812345678" fails on its second digit and "1381234567"
     * fails on its length.
     */
    public boolean isValidPhone(String phone) {
        Pattern pattern = Pattern.compile("^[1][3,4,5,6,7,8,9][0-9]{9}$");
        Matcher matcher = pattern.matcher(phone);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            // Request code 1 is the scan started from the scan button; its "code" extra becomes
            // the referee number.
            switch (requestCode) {
                case 1:
                    String code = data.getStringExtra("code");
                    refereeInput.setText(code);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.nextButton) {
            // With refereeOptional only the phone and password are required, and a blank referee
            // falls back to default_referee_no; otherwise all three fields are required.
            if (AppData.refereeOptional) {
                if (!TextUtils.isEmpty(phoneInput.getText().toString()) &&
                        !TextUtils.isEmpty(passwordInput.getText().toString())) {
                    //校验手机合法性
                    boolean vaildMobile = isValidPhone(phoneInput.getText().toString());
                    // The checks run in this order and stop at the first failure: phone format,
                    // minimum length 6, then, with strictPassword, a maximum of 16 and the
                    // letters-plus-digits rule.
                    if (!vaildMobile) {
                        ToastUtil.show(getActivity(), getString(R.string.phone_format));
                        return;
                    } else if (passwordInput.getText().toString().length() < 6) {
                        ToastUtil.show(getActivity(), getString(R.string.pwd_length));
                        return;
                    } else if (AppData.strictPassword && passwordInput.getText().toString().length() > 16) {
                        ToastUtil.show(getActivity(), getString(R.string.too_long));
                        return;
                    } else if (AppData.strictPassword && !passwordInput.getText().toString().matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$")) {
                        ToastUtil.show(getActivity(), getString(R.string.pwd_too_simple));
                        return;
                    }

                    // The agreement box starts checked in onViewCreated, so this toast appears
                    // only after the user unticks it.
                    if (agreeBox.isChecked()) {
                        String phone = phoneInput.getText().toString();
                        String pwd = passwordInput.getText().toString();
                        String refereeNo;
                        if (TextUtils.isEmpty(refereeInput.getText().toString())) {
                            refereeNo = getActivity().getString(R.string.default_referee_no);
                        } else {
                            refereeNo = refereeInput.getText().toString();
                        }
                        submitRegister(phone, pwd, refereeNo);
                    } else {
                        ToastUtil.show(getActivity(), getString(R.string.agree_agreement));
                    }
                } else {
                    ToastUtil.show(getActivity(), getString(R.string.info_not_null));
                }
            } else {
                // Same checks as the branch above, except that the referee number must be entered
                // and is sent as typed.
                if (!TextUtils.isEmpty(phoneInput.getText().toString()) &&
                        !TextUtils.isEmpty(passwordInput.getText().toString()) &&
                        !TextUtils.isEmpty(refereeInput.getText().toString())) {
                    //校验手机合法性
                    boolean vaildMobile = isValidPhone(phoneInput.getText().toString());
                    if (!vaildMobile) {
                        ToastUtil.show(getActivity(), getString(R.string.phone_format));
                        return;
                    } else if (passwordInput.getText().toString().length() < 6) {
                        ToastUtil.show(getActivity(), getString(R.string.pwd_length));
                        return;
                    } else if (AppData.strictPassword && passwordInput.getText().toString().length() > 16) {
                        ToastUtil.show(getActivity(), getString(R.string.too_long));
                        return;
                    } else if (AppData.strictPassword && !passwordInput.getText().toString().matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$")) {
                        ToastUtil.show(getActivity(), getString(R.string.pwd_too_simple));
                        return;
                    }

                    if (agreeBox.isChecked()) {
                        String phone = phoneInput.getText().toString();
                        String pwd = passwordInput.getText().toString();
                        String refereeNo = refereeInput.getText().toString();
                        submitRegister(phone, pwd, refereeNo);
                    } else {
                        ToastUtil.show(getActivity(), getString(R.string.agree_agreement));
                    }
                } else {
                    ToastUtil.show(getActivity(), getString(R.string.info_not_null));
                }
            }
        } else if (id == R.id.protorlTxtView) {
            Intent i = new Intent(getActivity(), UserAgreementActivity.class);
            // With register set to true, UserAgreementActivity loads a registration agreement page
            // and title instead of the token-based component protocol.
            i.putExtra("register", true);
            startActivity(i);
        } else if (id == R.id.scanCodeButton) {
            Intent intent = new Intent(getActivity(), BarCode.class);
            // Request code 1 ties the result to the referee branch in onActivityResult.
            intent.putExtra("type", 4);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onViewCreated(View v, Bundle sis) {
        checkImage = (ImageView) v.findViewById(R.id.check_view);
        v.findViewById(R.id.scanCodeButton).setOnClickListener(this);
        this.phoneInput = ((EditText) v.findViewById(R.id.phoneEditView));
        this.passwordInput = ((EditText) v.findViewById(R.id.pwdEditText));
        this.refereeInput = ((EditText) v.findViewById(R.id.refereeEditText));
        // The hint tells the user that a default number is used when the field is left blank.
        if (AppData.refereeOptional) refereeInput.setHint(R.string.default_referee);

        this.passwordInput.setTransformationMethod(new PasswordMaskTransformation());

        this.checkImage = ((ImageView) v.findViewById(R.id.check_view));
        this.checkImage.setVisibility(View.INVISIBLE);
        this.nextButton = ((Button) v.findViewById(R.id.nextButton));
        this.agreeBox = ((CheckBox) v.findViewById(R.id.checkBox1));
        this.agreeBox.setChecked(true);
        this.protocolView = ((TextView) v.findViewById(R.id.protorlTxtView));

        this.nextButton.setOnClickListener(this);
        this.protocolView.setOnClickListener(this);

        // The next button starts white and disabled, the same look CodeLengthWatcher gives a
        // disabled button; the text watchers attached below are each given this fragment.
        nextButton.setBackgroundResource(R.drawable.btn_white);
        nextButton.setEnabled(false);

        this.phoneInput.addTextChangedListener(new RegisterPhoneTextWatcher(this));
        this.passwordInput.addTextChangedListener(new RegisterPasswordTextWatcher(this));
        this.refereeInput.addTextChangedListener(new RegisterFormTextWatcher(this));

        // The dialog, its cancel listener and both notifiers are created here, so showLoading,
        // submitRegister and cancelRequests depend on this method having run.
        loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
        loadingDialog.setOnCancelListener(new RegisterCancelListener(this));
        registerRequest = new NetDownloadNotifier(getActivity(), TAG, handler);
        codeRequest = new NetPingNotifier(getActivity(), TAG, handler);

        super.onViewCreated(v, sis);
    }
}
