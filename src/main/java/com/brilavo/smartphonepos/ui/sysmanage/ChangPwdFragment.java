/*
 * Lets the user change a password through three masked fields that use the app's own keyboard,
 * with optionally shuffled key layouts. onViewCreated binds the fields, masks them, attaches touch
 * listeners and text watchers, gives all three the same random key order, and then blanks them.
 * The title bar's right button is wired to ChangPwdSubmitListener, and submitPasswordChange builds
 * an encrypted, signed request whose reply reaches ChangPwdHandler through requestHandler. The
 * fields are emptied again on destroy, and on resume after a home click. showLoading and
 * hideLoading drive the single LoadingDialog2 that onViewCreated creates.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.storage.UserPrefs;
import com.brilavo.smartphonepos.ui.keyboard.EditView;
import com.brilavo.smartphonepos.ui.keyboard.KeyItem;
import com.brilavo.smartphonepos.ui.keyboard.SKeyboardView;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PasswordMaskTransformation;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.SecureInputHelper;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChangPwdFragment extends BaseFragment {
    EditView oldPwdInput;
    EditView newPwdInput;
    EditView confirmPwdInput;
    /**
     * Passed to NetDownloadNotifier as its tag when the request helper is first built.
     */
    private final String tag = "ChangePwdFragment";
    private LoadingDialog2 loadingDialog;
    private NetDownloadNotifier requestHelper;
    SKeyboardView keyboardView;
    private TextView tipText;
    LinearLayout keyboardContainer;

    /**
     * Builds and queues the request: the old and new passwords go through Crypto.sha1, are encoded
     * with ParamEncoder and AES-encrypted with the stored aes_key to form "data". "sign" is the
     * Crypto.md5 of the encoded token followed by the encoded data, RSA-encrypted with the stored
     * merchant_public_key and hex-encoded. Any exception is printed, and then nothing is submitted
     * and nothing is shown to the user.
     */
    void submitPasswordChange(String oldPwd, String newPwd) {
        List<NameValuePair> params = ParamListFactory.create();
        // Created on the first submit and reused afterwards, so every reply is routed to the same
        // requestHandler.
        if (requestHelper == null) {
            requestHelper = new NetDownloadNotifier(getActivity(), tag, requestHandler);
        }
        try {
            String dataString, signString;
            HashMap<String, String> dataMap = new HashMap<>();
            // A missing token becomes the empty default, which still goes into both the signature
            // input and the URL query.
            dataMap.put("token", PrefsStore.getString(getActivity(), "token", ""));

            String tokenString = ParamEncoder.encode(dataMap);
            //请求body
            HashMap<String, String> dataMap2 = new HashMap<>();
            dataMap2.put("old_password", Crypto.sha1(oldPwd));
            dataMap2.put("password", Crypto.sha1(newPwd));
            String paramString = ParamEncoder.encode(dataMap2);
            // Only this encrypted string is added to params; paramString itself is never sent.
            dataString = Crypto.aesEncrypt(paramString, PrefsStore.getString(getActivity(), "aes_key", ""));

            params.add(new BasicNameValuePair("data", dataString));

            HashMap<String, String> dataMap3 = new HashMap<>();
            dataMap3.put("data", dataString);
            //签名
            String textString = ParamEncoder.encode(dataMap3);
            // The token encoding comes first and the data encoding second; reversing the order
            // changes the digest.
            signString = Crypto.md5(tokenString + textString);
            byte[] signByte = Crypto.rsaEncrypt(signString.getBytes(), PrefsStore.getString(getActivity(), "merchant_public_key", ""));
            signString = Crypto.toHex(signByte);
            params.add(new BasicNameValuePair("sign", signString));
            HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(params);
            // The token is repeated as a query parameter, and the reply comes back through
            // requestHelper to requestHandler.
            TaskManager.getInstance().submit(getActivity(), AppData.serverUrl + "/admin/password?token=" + PrefsStore.getString(getActivity(), "token", ""), 0, requestHelper, taskFactory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Assigned when the fragment is constructed, so requestHelper always receives a non-null
     * handler.
     */
    Handler requestHandler = new ChangPwdHandler(this);

    /**
     * Does nothing until onViewCreated has created loadingDialog. The dialog is shown first and
     * its message set afterwards, falling back to R.string.loading when msg is null; cancelable
     * decides whether the back key can dismiss it.
     */
    void showLoading(String msg, boolean cancelable) {
        if (loadingDialog != null) {
            loadingDialog.setCancelable(cancelable);
            loadingDialog.show();
            if (msg != null) {
                loadingDialog.setMessage(msg);
            } else {
                loadingDialog.setMessage(getString(R.string.loading));
            }
        }

    }

    /**
     * Dismisses only a dialog that is currently showing, so a call made before showLoading or a
     * second call does nothing.
     */
    final void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    @Override
    public void refreshData() {
        if (titleInterface != null) {
            titleInterface.setTitle(getString(R.string.xgmm));
            titleInterface.setTitleRes(getResources().getColor(R.color.main_color));
            titleInterface.setLeftVisible(true);
            titleInterface.setLeftButton("", null);
            titleInterface.setRightButton((getString(R.string.keep)), new ChangPwdSubmitListener(this));
            titleInterface.setRightVisible(true);
            titleInterface.setRightClickListener(new ChangPwdCancelListener(this));
        }
    }

    @Override
    protected void initView(View view) {
        TextView textView1 = (TextView) view.findViewById(R.id.titleItemView1);
        TextView textView2 = (TextView) view.findViewById(R.id.titleItemView2);
        TextView textView3 = (TextView) view.findViewById(R.id.titleItemView3);
        List<View> viewList = new ArrayList<>();
        viewList.add(textView1);
        viewList.add(textView2);
        viewList.add(textView3);
        int layoutWidth = ScreenUtil.calcWidth(viewList, true);
        textView1.getLayoutParams().width = layoutWidth;
        textView2.getLayoutParams().width = layoutWidth;
        textView3.getLayoutParams().width = layoutWidth;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the container argument is not used.
        View v = inflater.inflate(R.layout.change_pwd_fragment, null, false);
        return v;
    }

    @Override
    public void onDestroy() {
        oldPwdInput.setText("");
        newPwdInput.setText("");
        confirmPwdInput.setText("");
        System.gc();
        super.onDestroy();
    }

    /**
     * Masks each field with its own PasswordMaskTransformation and gives each field a separate
     * touch listener class.
     */
    private void setupPasswordFields() {
        oldPwdInput.setTransformationMethod(new PasswordMaskTransformation());
        newPwdInput.setTransformationMethod(new PasswordMaskTransformation());
        confirmPwdInput.setTransformationMethod(new PasswordMaskTransformation());
        oldPwdInput.setOnTouchListener(new PwdFieldOneTouchListener(this));
        newPwdInput.setOnTouchListener(new PwdFieldTwoTouchListener(this));
        confirmPwdInput.setOnTouchListener(new PwdFieldThreeTouchListener(this));
    }

    @Override
    public void onResume() {
        UserPrefs up = new UserPrefs(getActivity());
        if (up.isHomeClick()) {
            oldPwdInput.setText("");
            newPwdInput.setText("");
            confirmPwdInput.setText("");
        }
        up.clear();
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        oldPwdInput = (EditView) view
                .findViewById(R.id.old_pwd);
        newPwdInput = (EditView) view
                .findViewById(R.id.new_pwd);
        // When both shortPwdHint and srPwdHint are on, the srPwdHint hint wins because it is set
        // later.
        if (AppData.shortPwdHint) {
            newPwdInput.setHint(getString(R.string.pwd_too_sample_xingjiang_short));
        }
        confirmPwdInput = (EditView) view
                .findViewById(R.id.confirm_pwd);
        tipText = (TextView) view.findViewById(R.id.tipTextView);
        keyboardView = (SKeyboardView) view.findViewById(R.id.keyboard_view);
        keyboardContainer = (LinearLayout) view.findViewById(R.id.ll_keyboard);
        tipText.setText(getString(R.string.changepwd_tip1));
        if (AppData.srPwdHint) {
            newPwdInput.setHint(getString(R.string.new_pwd_hint_sr));
        }
        // Created here, so showLoading does nothing before this point.
        loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
        setupPasswordFields();
        oldPwdInput.addTextChangedListener(new PwdFieldOneTextWatcher(this));
        newPwdInput.addTextChangedListener(new PwdFieldTwoTextWatcher(this));
        confirmPwdInput.addTextChangedListener(new PwdFieldThreeTextWatcher(this));
        //数字随机
        if (AppData.randomKeyboard) {
            List<KeyItem> numKeyList = new ArrayList<KeyItem>();
            int[] nums = {1, 2, 3, 4, 5, 6, 7, 8, 9};
            int count = nums.length;
            // Each pass picks a random slot below count, takes its value, moves the last unused
            // value into that slot and decrements count. Example: with count 9 and index 3, the
            // key gets label "4" and code 52 (4 + 48, the ASCII code of '4'), nums[3] becomes 9
            // and count becomes 8.
            for (int i = 0; i < 9; i++) {
                KeyItem keyItem = new KeyItem();
                SecureRandom sr = new SecureRandom();
                int index = sr.nextInt(count);
                keyItem.setLabel(nums[index] + "");
                keyItem.setCode(nums[index] + 48);
                nums[index] = nums[count - 1];
                count--;
                numKeyList.add(keyItem);
            }
            oldPwdInput.setNumRandomValue(numKeyList);
            newPwdInput.setNumRandomValue(numKeyList);
            confirmPwdInput.setNumRandomValue(numKeyList);
            //字母随机
            List<KeyItem> englishKeyList = new ArrayList<KeyItem>();
            char[] letters = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'};
            count = letters.length;
            for (int i = 0; i < 26; i++) {
                KeyItem keyItem = new KeyItem();
                SecureRandom sr = new SecureRandom();
                int index = sr.nextInt(count);
                keyItem.setLabel(letters[index] + "");
                // The key code is the letter's own char value, so 'a' gives 97.
                keyItem.setCode(letters[index]);
                letters[index] = letters[count - 1];
                count--;
                englishKeyList.add(keyItem);
            }
            oldPwdInput.setEnglishRandomValue(englishKeyList);
            newPwdInput.setEnglishRandomValue(englishKeyList);
            confirmPwdInput.setEnglishRandomValue(englishKeyList);
            //特殊符号随机
            List<KeyItem> symbolKeyList = new ArrayList<KeyItem>();
            char[] symbols = {'[', ']', '{', '}', '^', '*', '+', '=', '-', '/', ':', ';', '(', ')', '$', '%', '@', '.', ',', '?', '!', '`', '\\', '|', '~', '_', '¥', '&', '#', '\"', '<', '>'};
            // only the first 28 symbols are drawn
            count = 28;
            for (int i = 0; i < 28; i++) {
                KeyItem keyItem = new KeyItem();
                SecureRandom sr = new SecureRandom();
                int index = sr.nextInt(count);
                keyItem.setLabel(symbols[index] + "");
                keyItem.setCode(symbols[index]);
                symbols[index] = symbols[count - 1];
                count--;
                symbolKeyList.add(keyItem);
            }
            oldPwdInput.setSymbolRandomValue(symbolKeyList);
            newPwdInput.setSymbolRandomValue(symbolKeyList);
            confirmPwdInput.setSymbolRandomValue(symbolKeyList);
        }
        SecureInputHelper.secureInput(oldPwdInput);
        SecureInputHelper.secureInput(newPwdInput);
        SecureInputHelper.secureInput(confirmPwdInput);
        // Blanked after the text watchers are attached, so those watchers also see this initial
        // empty text.
        oldPwdInput.setText("");
        newPwdInput.setText("");
        confirmPwdInput.setText("");
        initView(view);
    }

}
