/*
 * Sends a one-time code request to cert_mobile from the get button. On confirm, it posts the typed
 * code, AES-encrypted with the stored aes_key, to cert_down. requestTerminalNo and
 * requestTerminalOnline build requests for a terminal number and for bringing the terminal online.
 * Each is signed by hashing the encoded token together with the encoded data and RSA-encrypting
 * that hash with merchant_public_key. Every URL carries the stored token as a query parameter, and
 * exceptions while building a request are only printed. View setup attaches the in-app keyboard to
 * the code field and, when AppData.randomKeyboard is set, shuffles its digit, letter and symbol
 * keys.
 */
package com.brilavo.smartphonepos.ui.account;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetAuthNotifier;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.callback.NetLoginNotifier;
import com.brilavo.smartphonepos.callback.NetPingNotifier;
import com.brilavo.smartphonepos.callback.NetSocketNotifier;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.SmsModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.keyboard.EditView;
import com.brilavo.smartphonepos.ui.keyboard.KeyItem;
import com.brilavo.smartphonepos.ui.keyboard.SKeyboardView;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.ToastUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Screen for requesting a one-time code and typing it on the in-app keyboard. All five network
 * notifiers report back through validateSmsHandler.
 */
public class ValitdateSmsFragment extends BaseFragment implements View.OnClickListener {

    Button getCodeButton;
    EditView codeInput;
    SKeyboardView keyboardView;
    LinearLayout keyboardLayout;
    /**
     * When non-empty, this id takes precedence over emailId in verifyCode.
     */
    String smsId;
    /**
     * Used by verifyCode only when smsId is empty. With both empty, confirm shows a toast and
     * sends nothing.
     */
    String emailId;

    TextView noticeView;

    /**
     * May be null, which is why onDestroy checks it before cancelling.
     */
    Timer countdownTimer;

    /**
     * Counter that starts at 60. CountdownTask posts the value and then decrements it from the
     * timer thread.
     */
    int countdown = 60;

    SmsModel smsModel;

    private NetDownloadNotifier certDownTask;
    private NetPingNotifier certMobileTask;
    private NetSocketNotifier tmlNoTask;
    private NetAuthNotifier terminalTask;
    private NetLoginNotifier validateTask;
    /**
     * Created in onViewCreated. showLoading and hideLoading do nothing while it is null.
     */
    private LoadingDialog2 loadingDialog;

    /**
     * Shows the dialog first and only then sets the text. A null message means this method leaves
     * the text unchanged.
     */
    private void showLoading(String message) {
        if (null != loadingDialog) {
            loadingDialog.show();
            if (null != message) {
                loadingDialog.setMessage(message);
            }
        }
    }

    /**
     * Dismisses only when the dialog is showing, so calling it before anything is shown, as
     * onViewCreated does, has no effect.
     */
    final void hideLoading() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 下载证书
     */
    private void verifyCode(String smsCode) {
        showLoading(getString(R.string.check_code));
        try {
            List<NameValuePair> pairList = ParamListFactory.create();
            Map<String, Object> param = new HashMap<String, Object>();
            // sms_id and sms_code are sent when an SMS id exists, otherwise eml_id and eml_code.
            // With neither, the map stays empty, but onClick stops that case before calling this
            // method.
            if (!TextUtils.isEmpty(smsId)) {
                param.put("sms_id", smsId);
                param.put("sms_code", smsCode);
            } else if (!TextUtils.isEmpty(emailId)) {
                param.put("eml_id", emailId);
                param.put("eml_code", smsCode);
            }

            // The encoded map is AES-encrypted with the stored aes_key and sent as the "data"
            // field.
            String data = Crypto.aesEncrypt(ParamEncoder.encode(param), PrefsStore.getString(getActivity(), "aes_key", ""));
            pairList.add(new BasicNameValuePair("data", data));
            final HttpRequestTaskFactory createHttpTask = new HttpRequestTaskFactory(pairList);
            // certDownTask passes the reply to validateSmsHandler. It is created in onViewCreated,
            // so this method must run after the view exists.
            TaskManager.getInstance().submit(getActivity(), AppData.serverUrl + "/merchant/cert_down?token=" + PrefsStore.getString(getActivity(), "token", ""), 0, certDownTask, createHttpTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts only the default ParamListFactory parameters to cert_mobile, with the token in the
     * URL. The reply reaches validateSmsHandler through certMobileTask.
     */
    private void requestCertMobile() {
        List<NameValuePair> pairList = ParamListFactory.create();
        final HttpRequestTaskFactory createHttpTask = new HttpRequestTaskFactory(pairList);
        TaskManager.getInstance().submit(getActivity(), AppData.serverUrl + "/merchant/cert_mobile?token=" + PrefsStore.getString(getActivity(), "token", ""), 0, certMobileTask, createHttpTask);
    }

    /**
     * Asks /terminal/tml_no for a terminal number. "data" carries the AES-encrypted device code
     * and Build.MODEL, and the reply comes back through tmlNoTask.
     */
    final void requestTerminalNo() {
        List<NameValuePair> pairList = ParamListFactory.create();

        try {
            Map<String, Object> rsaParam = new HashMap<String, Object>();
            rsaParam.put("token", PrefsStore.getString(getActivity(), "token", ""));
            // The token map is only encoded, not encrypted. It forms part of the signed text but
            // is not sent in the body.
            String rsa = ParamEncoder.encode(rsaParam);

            Map<String, Object> aesParam = new HashMap<String, Object>();
            aesParam.put("device_code", ScreenUtil.getDeviceCode(getActivity()));
            aesParam.put("tml_type", Build.MODEL);

            String aes = Crypto.aesEncrypt(ParamEncoder.encode(aesParam), PrefsStore.getString(getActivity(), "aes_key", ""));
            pairList.add(new BasicNameValuePair("data", aes));

            // A map holding just the encrypted data, encoded the same way, forms the second half
            // of the signed text.
            Map<String, Object> allParam = new HashMap<String, Object>();
            allParam.put("data", aes);

            // The signature is the MD5 of encode({token}) followed by encode({data}). It is then
            // RSA-encrypted with merchant_public_key and hex-encoded into the "sign" field.
            String sign = Crypto.md5(rsa + ParamEncoder.encode(allParam));
            byte[] rsaSign = Crypto.rsaEncrypt(sign.getBytes(), PrefsStore.getString(getActivity(), "merchant_public_key", ""));
            String hexString = Crypto.toHex(rsaSign);

            pairList.add(new BasicNameValuePair("sign", hexString));

            final HttpRequestTaskFactory createHttpTask = new HttpRequestTaskFactory(pairList);
            TaskManager.getInstance().submit(getActivity(), AppData.serverUrl + "/terminal/tml_no?token=" + PrefsStore.getString(getActivity(), "token", ""), 0, tmlNoTask, createHttpTask);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Puts the new terminal online: "data" holds the AES-encrypted device code and tml_no, "sign"
     * is made as in requestTerminalNo. The reply goes to validateSmsHandler through terminalTask.
     */
    final void requestTerminalOnline() {
        List<NameValuePair> pairList = ParamListFactory.create();
        try {
            Map<String, Object> rsaParam = new HashMap<String, Object>();
            rsaParam.put("token", PrefsStore.getString(getActivity(), "token", ""));
            String rsa = ParamEncoder.encode(rsaParam);

            Map<String, Object> aesParam = new HashMap<String, Object>();
            aesParam.put("device_code", ScreenUtil.getDeviceCode(getActivity()));
            // tml_no is read from PrefsStore, so the terminal number must have been saved there
            // before this request is built.
            aesParam.put("tml_no", PrefsStore.getString(getActivity(), "tml_no", ""));
            String aes = Crypto.aesEncrypt(ParamEncoder.encode(aesParam), PrefsStore.getString(getActivity(), "aes_key", ""));
            pairList.add(new BasicNameValuePair("data", aes));

            Map<String, Object> allParam = new HashMap<String, Object>();
            allParam.put("data", aes);
            String sign = Crypto.md5(rsa + ParamEncoder.encode(allParam));
            byte[] rsaSign = Crypto.rsaEncrypt(sign.getBytes(), PrefsStore.getString(getActivity(), "merchant_public_key", ""));
            pairList.add(new BasicNameValuePair("sign", Crypto.toHex(rsaSign)));

            final HttpRequestTaskFactory createHttpTask = new HttpRequestTaskFactory(pairList);
            TaskManager.getInstance().submit(getActivity(), AppData.serverUrl + "/terminal/online?token=" + PrefsStore.getString(getActivity(), "token", ""), 0, terminalTask, createHttpTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_validate_sms, container, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back pops this fragment off the back stack and consumes the key, instead of passing it
        // on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getActivity().getSupportFragmentManager().popBackStack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Created along with the fragment itself, so it already exists when onViewCreated builds the
     * notifiers that need it.
     */
    Handler validateSmsHandler = new ValidateSmsHandler(this);

    @Override
    public void refreshData() {

        if (titleInterface != null) {
            titleInterface.setTitle(getString(R.string.install_auth));
        }


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.confirm) {
            String code = codeInput.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                ToastUtil.show(getActivity(), getString(R.string.code_please));

            } else if (TextUtils.isEmpty(smsId) && TextUtils.isEmpty(emailId)) {
                ToastUtil.show(getActivity(), getString(R.string.get_sms_please));
            } else {
                // Only a trimmed code of exactly 6 characters is verified. For example, "12345"
                // shows the sms_code toast and sends nothing.
                if (code.length() == 6) {
                    showLoading(getString(R.string.check_code));
                    verifyCode(code);
                } else {
                    ToastUtil.show(getActivity(), getString(R.string.sms_code));
                }
            }
        } else if (id == R.id.get) {
            // The button is disabled and greyed before the request goes out, so it cannot be
            // pressed again while sending.
            getCodeButton.setEnabled(false);
            getCodeButton.setTextColor(getResources().getColor(R.color.sec_txt_color));
            showLoading(getString(R.string.sending));
            requestCertMobile();
        }
    }

    @Override
    public void onDestroy() {
        // Without this, the timer thread would keep posting ticks to validateSmsHandler after the fragment
        // is destroyed.
        if (null != countdownTimer) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All five notifiers must exist before any request method runs, because each submit passes
        // one of them.
        certDownTask = new NetDownloadNotifier(getActivity(), "ValitdateSmsFragment", validateSmsHandler);

        certMobileTask = new NetPingNotifier(getActivity(), "ValitdateSmsFragment", validateSmsHandler);

        tmlNoTask = new NetSocketNotifier(getActivity(), "ValitdateSmsFragment", validateSmsHandler);

        terminalTask = new NetAuthNotifier(getActivity(), "ValitdateSmsFragment", validateSmsHandler);

        validateTask = new NetLoginNotifier(getActivity(), "ValitdateSmsFragment", validateSmsHandler);
        // Calling hideLoading right after creation does nothing, since the new dialog is not
        // showing yet.
        loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
        hideLoading();


        codeInput = (EditView) view.findViewById(R.id.code);
        View lineView = view.findViewById(R.id.line_password);
        getCodeButton = (Button) view.findViewById(R.id.get);
        noticeView = (TextView) view.findViewById(R.id.notice);

        keyboardView = (SKeyboardView) view.findViewById(R.id.keyboard_view);
        keyboardLayout = (LinearLayout) view.findViewById(R.id.ll_keyboard);
        // The touch listener re-attaches the in-app keyboard on every touch. attach is also called
        // once here, so the keyboard is bound before any touch.
        codeInput.setOnTouchListener(new CodeInputTouchListener(this));
        codeInput.attach(keyboardLayout, keyboardView, true);
        if (AppData.randomKeyboard) {
            // Shuffle the key layouts of the secure keyboard
            List<KeyItem> keysNum = new ArrayList<>();
            // Partial Fisher-Yates draw: each step picks a random index among the t unused digits,
            // takes that digit and moves the last unused digit into its slot. For example, with
            // t=9 and index 3, the key is 4 with code 4+48=52, the char code of '4'. b[3] then
            // becomes 9 and t drops to 8, so each digit appears exactly once.
            int[] b = {1, 2, 3, 4, 5, 6, 7, 8, 9};
            int t = 9;
            for (int i = 0; i < 9; i++) {
                KeyItem keyItem = new KeyItem();
                int index = new SecureRandom().nextInt(t);
                keyItem.setLabel("" + b[index]);
                keyItem.setCode(b[index] + 48);
                b[index] = b[t - 1];
                t--;
                keysNum.add(keyItem);
            }
            codeInput.setNumRandomValue(keysNum);
            List<KeyItem> keysEnglish = new ArrayList<>();
            char[] c = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r',
                    's', 't', 'u', 'v', 'w', 'x', 'y', 'z',};
            // Same draw over all 26 letters. Here the char itself is used as the key code.
            t = 26;
            for (int i = 0; i < 26; i++) {
                KeyItem keyItem = new KeyItem();
                int index = new SecureRandom().nextInt(t);
                keyItem.setLabel("" + c[index]);
                keyItem.setCode(c[index]);
                c[index] = c[t - 1];
                t--;
                keysEnglish.add(keyItem);
            }
            codeInput.setEnglishRandomValue(keysEnglish);
            List<KeyItem> keysSymbol = new ArrayList<>();
            char[] b1 = {'[', ']', '{', '}', '^', '*',
                    '+', '=', '-', '/', ':', ';',
                    '(', ')', '$', '%', '@', '.',
                    ',', '?', '!', '`', '\\', '|',
                    '~', '_', '¥', '&', '#', '"', '<', '>'};
            // Same draw with t starting at 28, so the keys are taken from the first 28 entries of
            // b1.
            t = 28;
            for (int i = 0; i < 28; i++) {
                KeyItem keyItem = new KeyItem();
                int index = new SecureRandom().nextInt(t);
                keyItem.setLabel("" + b1[index]);
                keyItem.setCode(b1[index]);
                b1[index] = b1[t - 1];
                t--;
                keysSymbol.add(keyItem);
            }
            codeInput.setSymbolRandomValue(keysSymbol);
        }

        View viewHeader = view.findViewById(R.id.header);
        viewHeader.setVisibility(View.INVISIBLE);

        noticeView.setVisibility(View.INVISIBLE);

        view.findViewById(R.id.image1).setBackgroundResource(R.drawable.line_blue);
        view.findViewById(R.id.image2).setBackgroundResource(R.drawable.point_blue);
        view.findViewById(R.id.image3).setBackgroundResource(R.drawable.line_blue);
        ((TextView) view.findViewById(R.id.tv1)).setTextColor(getResources().getColor(R.color.main_color));

        view.findViewById(R.id.image4).setBackgroundResource(R.drawable.line_blue);
        view.findViewById(R.id.image5).setBackgroundResource(R.drawable.point_blue);
        view.findViewById(R.id.image6).setBackgroundResource(R.drawable.line_blue);
        ((TextView) view.findViewById(R.id.tv2)).setTextColor(getResources().getColor(R.color.main_color));

        // The listener is set before requestFocus, so the focus gained below already recolours
        // lineView.
        codeInput.setOnFocusChangeListener(new CodeFocusListener(this, lineView));

        codeInput.requestFocus();
        // Both buttons go to onClick, which tells them apart by view id.
        getCodeButton.setOnClickListener(this);
        view.findViewById(R.id.confirm).setOnClickListener(this);
    }
}
