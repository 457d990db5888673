/*
 * Collects a manager password on a custom on-screen keyboard and submits it for server validation.
 * onViewCreated reads the mode from the "activity" argument and wires the EditView to the
 * keyboard, optionally with shuffled digit, letter and symbol layouts. It then binds the confirm
 * and clear views and calls initView, which scales sizes and margins to the screen. Confirming
 * non-empty input shows a progress dialog and posts the password, hashed with Crypto.sha1, to the
 * validate endpoint through TaskManager under taskKey. The request is signed by ServerRequest, or
 * in mode 5 by ApiRequest without the token header. Replies go to responseHandler, and onDestroy
 * removes the tasks under taskKey.
 */
package com.brilavo.smartphonepos.ui.manager;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.base.TextAutoSizer;
import com.brilavo.smartphonepos.callback.NetBusyNotifier;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.codec.ApiRequest;
import com.brilavo.smartphonepos.codec.ServerRequest;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.scheduler.TaskKey;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.keyboard.EditView;
import com.brilavo.smartphonepos.ui.keyboard.KeyItem;
import com.brilavo.smartphonepos.ui.keyboard.SKeyboardView;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.PasswordMaskTransformation;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenSizes;
import com.brilavo.smartphonepos.util.ScreenUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 管理员密码
 */
public class ManagerPwdFragment extends BaseFragment implements View.OnClickListener{

    private Button sureButton;
    private TextView titleView;
    View lineView;
    private LinearLayout clearLayout;
    String password;
    LoadingDialog2 progressDialog;
    EditView passwordEdit;
    /**
     * cancelRequest stops it by clearing running and interrupting it.
     */
    PasswordCheckThread checkThread;
    /**
     * Set to 1 in onViewCreated; confirm submits only while it is 1.
     */
    private int inputState;
    SKeyboardView keyboard;
    LinearLayout keyboardLayout;
    /**
     * Read from the "activity" argument with default 1; the value 5 selects the ApiRequest branch.
     */
    int mode;

    /**
     * Passed to NetBusyNotifier and used in onDestroy to drop this fragment's queued tasks.
     */
    private String taskKey = "CancleCashReadyFragment";
    /**
     * Values overlap: the set, modify, check, logout and confirm types are all 1, while
     * verify-code and forget are 2.
     */
    private final int typeSetPassword = 0x00000001;
    private final int typeModifyPassword = 0x00000001;
    private final int typeVerifyCode = 0x00000002;
    private final int typeCheckPassword = 0x00000001;
    private final int typeForget = 0x00000002;
    private final int typeLogout = 0x00000001;
    private final int typeConfirm = 0x00000001;
    /**
     * 0 means no request was sent; validatePassword sets it to typeCheckPassword, and releaseLocks
     * reads it.
     */
    int requestType = 0;
    int retryCount = 0;
    /**
     * When set, releaseLocks removes its task by timestamp.
     */
    TaskKey lockHolder = null;
    PasswordListener callback;
    private NetBusyNotifier requestListener;
    private final int checkRequestCode = 1001;

    public interface PasswordListener{
        public void onPasswordResult(String pwd);
    }

    /**
     * Receives the network replies that NetBusyNotifier delivers for this fragment's requests.
     */
    Handler responseHandler = new PwdResponseHandler(this);

    Handler timeoutHandler =  new PwdUiHandler(this);
    /**
     * Maps a request type to the timestamp key releaseLocks removes: 2 gives 2, and anything else
     * gives 0.
     */
    private long getRequestType(int type){
        return type != 2 ? 0L : 2L;
    }
    /**
     * 检查管理员密码是否正确
     */
    private void validatePassword(String pwd) {
        // The notifier is built once and reused for later submissions.
        if(requestListener == null){
            requestListener = new NetBusyNotifier(getActivity(), taskKey, responseHandler);
        }
        try {
            // Does nothing once the fragment is detached, since getActivity() then returns null.
            if (getActivity() != null) {
                requestType = typeCheckPassword;

                List<NameValuePair> params = ParamListFactory.create();
                Map<String, String> header = new HashMap<String, String>();
                header.put("token", PrefsStore.getString(getActivity(), "token", ""));
                String queryString = null;
                // Mode 5 signs with ApiRequest using the cached session id and user token, adds
                // open_id and timestamp, and drops the token header; other modes send the token
                // header through ServerRequest.
                if(mode != 5) {
                    Map<String, String> body = new HashMap<String, String>();
                    // Only the Crypto.sha1 result of the password goes into the body.
                    body.put("password", Crypto.sha1(pwd));
                    ServerRequest req = new ServerRequest(getActivity(), header, body);
                    queryString = req.buildQueryString();
                    params.add(new BasicNameValuePair("data", req.encryptBody()));
                    params.add(new BasicNameValuePair("sign", req.buildSign()));
                }else{
                    header.remove("token");
                    Map<String, String> params1 = new HashMap<String, String>();
                    params1.put("password", Crypto.sha1(pwd));
                    ApiRequest request = new ApiRequest(getActivity(), AppData.lastSessionId, AppData.cachedUserToken, header, params1);
                    // Before the app is initialized, only the parameter key names are logged, not
                    // their values.
                    if (!AppData.appInitialized) {
                        Logger.logDebug("apk requestParams", AppData.gson.toJson(params1.keySet()));
                    }
                    queryString = request.buildQueryString();
                    params.add(new BasicNameValuePair("data", request.encryptBody()));
                    params.add(new BasicNameValuePair("sign", request.buildSign()));
                    params.add(new BasicNameValuePair("open_id", AppData.lastSessionId));
                    params.add(new BasicNameValuePair("timestamp", AppData.getInstance().getCurrentTime() + ""));
                }
                HttpRequestTaskFactory requestFactory = new HttpRequestTaskFactory(params);
                // The query string from the request builder is appended to the validate URL; data
                // and sign travel as name-value parameters.
                TaskManager.getInstance().submit(getActivity(), AppData.serverUrl + "/superpass/validate?" + queryString, 0, requestListener, requestFactory);
            }
        } catch (Exception e) {
            // Any failure while building or submitting the request closes the activity.
            getActivity().finish();
            e.printStackTrace();
        }
    }

    public class PasswordCheckThread extends Thread {
        public boolean running;
    }

    /**
     * Synchronized so overlapping callers remove tasks one at a time; it removes the lock holder's
     * task and the task keyed by the last request type.
     */
    final synchronized void releaseLocks(){
        if (lockHolder != null){
            long timestamp = lockHolder.getTimestamp();
            TaskManager.getInstance().removeByTimestamp(timestamp);
        }
        // Example: after a password check requestType is 1, so getRequestType gives 0 and the task
        // with timestamp 0 is removed.
        if (requestType != 0){
            long timestamp = getRequestType(requestType);
            TaskManager.getInstance().removeByTimestamp(timestamp);
        }
    }

    @Override
    public void refreshData() {
        // The title is set through the host's TitleInterface when one is present.
        if(titleInterface != null){
            titleInterface.setTitle(getString(R.string.zgmm));
        }
    }

    @Override
    protected void initView(View view) {

        // getDimension returns pixels, so dividing by screenDensity gives density-independent
        // sizes; on an emulator, screen-relative factors replace them.
        float scaledPwdTextSize = getResources().getDimension(R.dimen.login_txt_size) / AppData.screenDensity;
        float scaledHintTextSize = getResources().getDimension(R.dimen.login_txt_size2) / AppData.screenDensity;
        if(AppData.isEmulator) {

            scaledPwdTextSize = ScreenUtil.scaleTextSize(getActivity(), 0.028f);
            scaledHintTextSize = ScreenUtil.scaleTextSize(getActivity(), 0.043f);
        }
        TextAutoSizer.apply(passwordEdit, scaledPwdTextSize, scaledHintTextSize);
        // The button and the input row share one screen-scaled height.
        int buttonHeight = ScreenUtil.scaleTextSize(getActivity(), 0.078f);
        sureButton.getLayoutParams().height = buttonHeight;
        float buttonTextSize = ScreenUtil.scaleTextSize(getActivity(), 0.028f);
        sureButton.setTextSize(buttonTextSize);
        RelativeLayout inputLayout = (RelativeLayout)view.findViewById(R.id.inputLayout);
        inputLayout.getLayoutParams().height = buttonHeight;
        float scaledItemTextSize = ScreenSizes.getSmallSize(getActivity());
        titleView.setTextSize(scaledItemTextSize);
        int marginTop = ScreenUtil.scaleTextSize(getActivity(), 0.092f);
        int buttonMargin = ScreenUtil.scaleTextSize(getActivity(), 0.031f);
        ((MarginLayoutParams) sureButton.getLayoutParams()).topMargin = marginTop;
        ((MarginLayoutParams) sureButton.getLayoutParams()).leftMargin = buttonMargin;
        ((MarginLayoutParams) sureButton.getLayoutParams()).rightMargin = buttonMargin;
        inputLayout = (RelativeLayout)view.findViewById(R.id.inputLayout);
        ((MarginLayoutParams) inputLayout.getLayoutParams()).topMargin = marginTop;
        inputLayout.setPadding(buttonMargin, 0, buttonMargin, 0);
        // Measuring with 0, 0 (unspecified) gives the title's natural width, which becomes the
        // line's left margin so the line starts after the title.
        titleView.measure(0, 0);
        int lineViewMargin = titleView.getMeasuredWidth();
        ((MarginLayoutParams)lineView.getLayoutParams()).leftMargin = lineViewMargin;

        if(AppData.typeface != null){
            passwordEdit.setTypeface(AppData.typeface);
        }
    }

    public void setCallback(PasswordListener callback) {
        this.callback = callback;
    }

    /**
     * Does nothing before onViewCreated creates the dialog.
     */
    public void showProgress(String txt, boolean canCancel){
        if(progressDialog != null){
            progressDialog.show();
            progressDialog.setMessageColor(txt, R.color.white_bg);
            progressDialog.setCancelable(canCancel);
        }
    }

    /**
     * Stops checkThread if present; any exception is swallowed. Called from onPause.
     */
    public void cancelRequest(){
        try{
            if(checkThread != null && !checkThread.isInterrupted()){
                checkThread.running = false;
                checkThread.interrupt();
            }
        }catch (Exception e){}

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        // Other view ids return before the field reset at the end.
        switch (v.getId()) {
            case R.id.sureButton:
                if(inputState == 1){
                    // Input is trimmed before the empty check, so a field of only spaces counts as
                    // empty and nothing is sent.
                    password = passwordEdit.getText().toString().trim();
                    if(password.length() == 0){
                        Toast.makeText(getActivity(), getString(R.string.zgmmbnwk), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The dialog cannot be cancelled while the check runs.
                    showProgress(getString(R.string.checking), false);
                    validatePassword(password);
                }
                break;

            case R.id.clearLayout:
                break;

            default:
                return;
        }
        // Reached after a confirm tap that did not return early and after a clear tap, so the
        // field is wiped even while a request is in flight.
        passwordEdit.setText("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manager_pwd, container, false);
    }

    @Override
    public void onDestroy() {
        // Removes the tasks registered under taskKey before the fragment is destroyed.
        TaskManager.getInstance().removeByKey(taskKey);
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back pops the child back stack when it has entries and reports the press as handled;
        // otherwise it returns false so the activity handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0){
            if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                getChildFragmentManager().popBackStack();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen interrupts any running check thread.
        cancelRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // A missing arguments bundle throws here and is caught, leaving mode at 0 rather than
            // the default 1.
            mode = getArguments().getInt("activity", 1);
        }catch (Exception e){
            e.printStackTrace();
        }
        keyboard = (SKeyboardView) view.findViewById(R.id.keyboard_view);
        passwordEdit = (EditView) view.findViewById(R.id.editTextView);
        keyboardLayout = (LinearLayout) view.findViewById(R.id.ll_keyboard);
        passwordEdit.setOnTouchListener(new PwdTouchListener(this));
        passwordEdit.attach(keyboardLayout, keyboard, true);
        if (AppData.randomKeyboard) {// 键盘顺序随机
            List<KeyItem> listNumRandomValue = new ArrayList<>();
            int randomNum = 9;
            int[] a1 = { 1, 2, 3, 4, 5, 6, 7, 8, 9 };
            // Each loop is a Fisher–Yates draw: pick an index among the remaining randomNum slots,
            // take its value, move the last remaining value into that slot, and shrink the range,
            // so no value repeats. Example: drawing index 2 from the nine digits takes 3, and 9
            // moves into index 2 before the next draw over 8 slots.
            for (int i = 0; i < 9; i++) {

                KeyItem randomValue = new KeyItem();
                SecureRandom secureRandom = new SecureRandom();
                int kk = secureRandom.nextInt(randomNum);
                randomValue.setLabel("" + (a1[kk]));
                // The key code is the ASCII code of the digit: 1 + 48 = 49, the code of '1'.
                randomValue.setCode(a1[kk] + 48);
                a1[kk] = a1[randomNum - 1];
                randomNum--;
                listNumRandomValue.add(randomValue);
            }
            passwordEdit.setNumRandomValue(listNumRandomValue);


            List<KeyItem> listEnglishRandomValue = new ArrayList<>();
            randomNum = 26;
            char[] a2 = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's',
                    't', 'u', 'v', 'w', 'x', 'y', 'z' };
            for (int i = 0; i < 26; i++) {

                KeyItem randomValue = new KeyItem();
                SecureRandom secureRandom = new SecureRandom();
                int kk = secureRandom.nextInt(randomNum);
                randomValue.setLabel("" + (a2[kk]));
                // Letters use their own char value as the key code.
                randomValue.setCode(a2[kk]);
                a2[kk] = a2[randomNum - 1];
                randomNum--;
                listEnglishRandomValue.add(randomValue);
            }
            passwordEdit.setEnglishRandomValue(listEnglishRandomValue);

            List<KeyItem> listSymbolRandomValue = new ArrayList<>();
            randomNum = 28;
            char[] a3 = { '[', ']', '{', '}', '^', '*', '+', '=', '-', '/', ':', ';', '(', ')', '$', '%', '@', '.', ',',
                    '?', '!', '`', '\\', '|', '~', '_', '¥', '&', '#', '"', '<', '>' };
            for (int i = 0; i < 28; i++) {

                KeyItem randomValue = new KeyItem();
                SecureRandom secureRandom = new SecureRandom();
                int kk = secureRandom.nextInt(randomNum);
                randomValue.setLabel("" + (a3[kk]));
                randomValue.setCode(a3[kk]);
                a3[kk] = a3[randomNum - 1];
                randomNum--;
                listSymbolRandomValue.add(randomValue);
            }
            passwordEdit.setSymbolRandomValue(listSymbolRandomValue);
        }
        passwordEdit.setOnFocusChangeListener(new PwdFocusListener(this));
        passwordEdit.setHint(getString(R.string.qsrzgmm));

        inputState = 1;

        // Numeric password input type, with a custom mask for the characters shown.
        passwordEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        passwordEdit.setTransformationMethod(new PasswordMaskTransformation());

        titleView = (TextView) view.findViewById(R.id.itemTitView);
        lineView = (View)view.findViewById(R.id.lineView);
        clearLayout = (LinearLayout) view.findViewById(R.id.clearLayout);
        sureButton = (Button) view.findViewById(R.id.sureButton);
        sureButton.setOnClickListener(this);
        clearLayout.setOnClickListener(this);

        // Built here, so showProgress has no effect until this runs.
        progressDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
        progressDialog.setOnCancelListener(new PwdCancelListener(this));

        // Runs last because initView uses passwordEdit, sureButton, titleView and lineView found
        // above; calling it earlier would hit null fields.
        initView(view);
    }
}
