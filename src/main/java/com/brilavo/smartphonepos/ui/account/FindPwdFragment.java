/*
 * Password-recovery screen: the user enters an account, requests a verification code, then submits
 * that code with a new password typed twice. Both requests go to /user/forgetpass as a single
 * hex-encoded, RSA-encrypted "data" parameter, each with its own notifier built around
 * findPwdHandler, and handleMessage dispatches on the resulting message codes. A successful code
 * response stores an SmsModel that resetPassword needs later, and sentAccount ties the reset to
 * the account the code was requested for. The step field records which request is in flight so
 * stopTimers can remove it, and a Timer drives the countdown shown on the get-code button.
 */
package com.brilavo.smartphonepos.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.base.TextAutoSizer;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.callback.NetPingNotifier;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.SmsModel;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.scheduler.TaskKey;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.storage.UserPrefs;
import com.brilavo.smartphonepos.ui.keyboard.EditView;
import com.brilavo.smartphonepos.ui.keyboard.KeyItem;
import com.brilavo.smartphonepos.ui.keyboard.SKeyboardView;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.KeyValidator;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PasswordMaskTransformation;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenSizes;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.SecureInputHelper;
import com.brilavo.smartphonepos.util.ToastUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;

import org.json.JSONObject;

public class FindPwdFragment extends BaseFragment implements View.OnClickListener {

	EditView phoneEditView;
	EditView codeEditView;
	EditView passwordEditView;
	EditView confirmPasswordEditView;

	LinearLayout keyboardLayout;
	SKeyboardView keyboardView;

	private FrameLayout phoneLayout;
	private LinearLayout codeLayout;
	private FrameLayout passwordLayout;
	private FrameLayout confirmPasswordLayout;
	
	private Button sureButton;
	Button getCodeButton;
	
	private LinearLayout clearLayout;
	private LinearLayout clearLayout2;
	private LinearLayout clearLayout3;
	private LinearLayout clearLayout5;
	
	private TextView tipsText;
	
	/**
	 * Drives the get-code countdown; a new Timer is created each time a countdown starts, and it
	 * is cancelled when the count reaches zero or the fragment is destroyed.
	 */
	private Timer countdownTimer;
	
	private String title;
	
	/**
	 * 短信接口回调处理句柄
	 */
	private NetDownloadNotifier smsCallbackHandler;
	
	/**
	 * 修改密码接口回调处理句柄
	 */
	private NetPingNotifier passwordCallbackHandler;
	
	private SmsModel smsModel;
	
	private LoadingDialog2 loadingDialog;
	
	private final String TAG = "FindPwdFragment";
	private final int TYPE_ACCOUNT = 1;
	private final int TYPE_FORGET = 2;
	
	/**
	 * Account the last code was requested for; the sure button refuses to submit unless the
	 * account field still equals it.
	 */
	private String sentAccount;

	/**
	 * Set to 1 by the code request and 2 by the reset, and back to 0 by each outcome case in
	 * handleMessage; getTimeForStep maps it to the matching notifier's timestamp.
	 */
	private int step;
	/**
	 * Seconds left on the get-code button: set to 60 after a successful code response, or 10 after
	 * a 1002 response.
	 */
	int countdownSeconds = 60;
	int retryCount;


	Handler findPwdHandler = new FindPwdMessageHandler(this);
	Runnable countdownTask = new FindPwdCountdownRunnable(this);
	/**
	 * When set, stopTimers also removes the task carrying this object's timestamp.
	 */
	TaskKey timeSource = null;

	/**
	 * Returns the timestamp of the notifier used for the given step, which TaskManager uses to
	 * find the submitted task; any step other than 1 or 2 yields 0.
	 */
	private long getTimeForStep(int step)
	{
		switch (step)
		{
			case 1:
				return smsCallbackHandler.getTimestamp();
			case 2:
				return passwordCallbackHandler.getTimestamp();
		}
		return 0;
	}

	/**
	 * Records the account and step before building the request so a later submit can compare
	 * accounts and stopTimers can find this task. The map {user_name: account} is encoded, passed
	 * to Crypto.rsaEncrypt with the tlinx_public_key property from key.properties, hex-encoded and
	 * sent as the only "data" parameter; exceptions are printed only.
	 */
	private void sendSmsCode(String account){
		this.sentAccount = account;
		this.step = 1;
		try {
			List<NameValuePair> params = ParamListFactory.create();
			Map<String, String> m = new HashMap<String, String>();
			m.put("user_name", account);
			String paramStr = ParamEncoder.encode(m);

			Properties prop = ParamEncoder.loadProperties(getActivity(), "key.properties");
			String key = prop.getProperty("tlinx_public_key");
			byte[] encodeData = Crypto.rsaEncrypt(paramStr.getBytes(), key);
			String hexData = Crypto.toHex(encodeData);

			params.add(new BasicNameValuePair("data", hexData));

			HttpRequestTaskFactory factory = new HttpRequestTaskFactory(params);

			// Same endpoint as the reset request; the two are told apart by their parameters and
			// by the notifier passed along.
			TaskManager.getInstance().submit(this.getActivity(), AppData.serverUrl + "/user/forgetpass", 0, smsCallbackHandler, factory);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改密码
	 * @param code
	 * @param password
	 */
	private void resetPassword(String code, String password){
		this.step = 2;
		// smsModel is only assigned after a successful code response, so without it there is no
		// sms_id or eml_id to send.
		if (smsModel == null) {
			ToastUtil.show(this.getActivity(), this.getString(R.string.get_code_please));
			return;
		}
		this.showLoading(this.getResources().getString(R.string.loading));

		try {
			//设置参数对象
			List<NameValuePair> params = ParamListFactory.create();
			Map<String, String> m = new HashMap<String, String>();
			// Prefers the SMS id and falls back to the email id only when sms_id is empty; if both
			// are empty only the password is sent.
			if (!TextUtils.isEmpty(smsModel.getSms_id())) {
				m.put("sms_id", smsModel.getSms_id());
				m.put("sms_code", code);
			}
			else if (!TextUtils.isEmpty(smsModel.getEml_id())) {
				m.put("eml_id", smsModel.getEml_id());
				m.put("eml_code", code);
			}
			// The password goes out as Crypto.sha1 output, not as typed, and the whole map is then
			// encrypted the same way as in sendSmsCode.
			m.put("password", Crypto.sha1(password));
			String paramStr = ParamEncoder.encode(m);
			
			Properties prop = ParamEncoder.loadProperties(this.getActivity(), "key.properties");
			String key = prop.getProperty("tlinx_public_key");
			byte[] encodeData = Crypto.rsaEncrypt(paramStr.getBytes(), key);
			String hexData = Crypto.toHex(encodeData);
			
			params.add(new BasicNameValuePair("data", hexData));
			HttpRequestTaskFactory factory = new HttpRequestTaskFactory(params);
			TaskManager.getInstance().submit(this.getActivity(), AppData.serverUrl + "/user/forgetpass", 0, passwordCallbackHandler, factory);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 修改密码成功后直接跳转登录页面
	 */
	private void goToLogin(){
		Intent intent = new Intent(this.getActivity(), LoginActivity.class);
		intent.putExtra("type", 1);
		startActivity(intent);
		this.getActivity().finish();
	}

	/**
	 * Asked by the activity's close button; pending requests are dropped in onDestroy.
	 */
	final boolean onColse() {
		return true;
	}

	@Override
	public void onDestroy() {
		// countdownTimer stays null until a code response starts a countdown.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		this.stopTimers();

		// Removes remaining tasks registered under TAG, the tag both notifiers were created with.
		TaskManager.getInstance().removeByKey(TAG);
		super.onDestroy();
	}

	@Override
	public void onResume() {
        UserPrefs userPrefs = new UserPrefs(getActivity());
        // When the home flag is set the form is wiped; the prefs are cleared on every resume
        // either way.
        boolean clear = userPrefs.isHomeClick();
        if (clear) {
            phoneEditView.setText("");
            codeEditView.setText("");
            passwordEditView.setText("");
            confirmPasswordEditView.setText("");
        }
        userPrefs.clear();
	    super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		phoneEditView = (EditView) view.findViewById(R.id.phoneEditView);
		codeEditView = (EditView) view.findViewById(R.id.codeEditView);
		passwordEditView = (EditView) view.findViewById(R.id.passwordEditView);
		if(AppData.userNameMode){
			phoneEditView.setHint(getString(R.string.user_name));
			passwordEditView.setHint(getString(R.string.new_password_xjnx));
		}
		confirmPasswordEditView = (EditView) view.findViewById(R.id.passwordEditView2);


		phoneLayout = (FrameLayout) view.findViewById(R.id.phoneLayout);
		passwordLayout = (FrameLayout) view.findViewById(R.id.passwordLayout);
		confirmPasswordLayout = (FrameLayout) view.findViewById(R.id.passwordLayout2);
		codeLayout = (LinearLayout) view.findViewById(R.id.codeLayout);
		
		getCodeButton = (Button)view.findViewById(R.id.getCodeButton);

		sureButton = (Button) view.findViewById(R.id.sureButton);
		
		clearLayout = (LinearLayout) view.findViewById(R.id.clearLayout);
		clearLayout2 = (LinearLayout) view.findViewById(R.id.clearLayout2);
		clearLayout3 = (LinearLayout) view.findViewById(R.id.clearLayout3);
		clearLayout5 = (LinearLayout) view.findViewById(R.id.clearLayout5);
		
		this.keyboardLayout = (LinearLayout) view.findViewById(R.id.ll_keyboard);
		this.keyboardView = (SKeyboardView) view.findViewById(R.id.keyboard_view);

		this.tipsText = (TextView) view.findViewById(R.id.tips);

		//输入框触摸监听事件
		this.phoneEditView.setOnTouchListener(new FindPwdPhoneTouchListener(this));
		this.codeEditView.setOnTouchListener(new FindPwdCodeTouchListener(this));
		this.passwordEditView.setOnTouchListener(new FindPwdPasswordTouchListener(this));
		this.confirmPasswordEditView.setOnTouchListener(new FindPwdConfirmPasswordTouchListener(this));

        // Builds shuffled digit, letter and symbol key lists and hands the same lists to all four
        // fields, so they share one key order per screen.
        if (AppData.randomKeyboard) {
        	List<KeyItem> nums = new ArrayList<KeyItem>();
        	int[] arrs = new int[]{
        			1, 2, 3, 4, 5, 6, 7, 8, 9
        	};
        	int length = 9;
        	// Draw-and-shrink shuffle: pick a random slot among the first length entries, take its
        	// value, copy the last remaining entry into that slot and shrink length, so no slot is
        	// drawn twice.
        	for (int i = 0; i < 9; i++){
        		KeyItem item = new KeyItem();
        		int index = (new SecureRandom()).nextInt(length);
        		item.setLabel(arrs[index] + "");
        		// Key code is the character code of the digit; '0' is 48, so digit 7 gets 55.
        		item.setCode(48 + arrs[index]);
        		arrs[index] = arrs[length - 1];
        		length--;

        		nums.add(item);
        	}
        	this.phoneEditView.setNumRandomValue(nums);
        	this.codeEditView.setNumRandomValue(nums);
        	this.passwordEditView.setNumRandomValue(nums);
        	this.confirmPasswordEditView.setNumRandomValue(nums);

        	List<KeyItem> engs = new ArrayList<KeyItem>();
        	char[] letters = new char[] {
        			'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'
        	};
        	length = 26;
        	for(int i = 0; i < 26; i++){
        		KeyItem item = new KeyItem();
        		int index = (new SecureRandom()).nextInt(length);
        		item.setLabel(letters[index] + "");
        		// Letter keys use the char itself as the code, so 'a' gets 97.
        		item.setCode(letters[index]);
        		letters[index] = letters[length - 1];
        		length--;

        		engs.add(item);
        	}

        	this.phoneEditView.setEnglishRandomValue(engs);
        	this.codeEditView.setEnglishRandomValue(engs);
        	this.passwordEditView.setEnglishRandomValue(engs);
        	this.confirmPasswordEditView.setEnglishRandomValue(engs);

        	List<KeyItem> symbols = new ArrayList<KeyItem>();
        	char[] alphabets = new char[] {
        			'[',']','{','}','^','*','+','=','-','/',':',';','(',')','$','%','@','.',',','?','!','`','\\','|','~','_','\u00a5','&','#','"','<','>'
        	};
        	// Same draw-and-shrink loop as the digits, run for 28 draws.
        	length = 28;
        	for(int i = 0; i < 28; i++){
        		KeyItem item = new KeyItem();
        		int index = (new SecureRandom()).nextInt(length);
        		item.setLabel(alphabets[index] + "");
        		item.setCode(alphabets[index]);
        		alphabets[index] = alphabets[length - 1];
        		length--;

        		symbols.add(item);
        	}
        	this.phoneEditView.setSymbolRandomValue(symbols);
        	this.codeEditView.setSymbolRandomValue(symbols);
        	this.passwordEditView.setSymbolRandomValue(symbols);
        	this.confirmPasswordEditView.setSymbolRandomValue(symbols);
        }

		// getDimension returns pixels; dividing by the screen density gives density-independent
		// sizes for TextAutoSizer. With scaleTextSize on, both bounds come from screen-relative
		// fractions instead.
		float fontSizeMin = this.getResources().getDimension(R.dimen.login_txt_size) / AppData.screenDensity;
		float fontSizeMax = this.getResources().getDimension(R.dimen.find_pwd_txt_size2) / AppData.screenDensity;
		if (AppData.scaleTextSize) {
			fontSizeMin = ScreenUtil.scaleTextSize(getActivity(), 0.028f);
			fontSizeMax = ScreenUtil.scaleTextSize(getActivity(), 0.043f);
		}

		TextAutoSizer.apply(phoneEditView, fontSizeMin, fontSizeMax);
		TextAutoSizer.apply(codeEditView, fontSizeMin, fontSizeMax);
		TextAutoSizer.apply(passwordEditView, fontSizeMin, fontSizeMax);
		TextAutoSizer.apply(confirmPasswordEditView, fontSizeMin, fontSizeMax);

		// Only the two password fields get secure-input handling and a masking transformation; the
		// phone and code fields show plain text.
		SecureInputHelper.secureInput(passwordEditView);
		SecureInputHelper.secureInput(confirmPasswordEditView);

		passwordEditView.setTransformationMethod(new PasswordMaskTransformation());
		confirmPasswordEditView.setTransformationMethod(new PasswordMaskTransformation());

        if(AppData.typeface!=null){
        	phoneEditView.setTypeface(AppData.typeface);
        	codeEditView.setTypeface(AppData.typeface);
        	passwordEditView.setTypeface(AppData.typeface);
        	confirmPasswordEditView.setTypeface(AppData.typeface);
        }
		titleInterface.setRightVisible(false);
		
		// Both notifiers get TAG and findPwdHandler; TAG is what onDestroy uses to remove their
		// tasks by key.
		smsCallbackHandler = new NetDownloadNotifier(this.getActivity(), TAG, findPwdHandler);
		passwordCallbackHandler = new NetPingNotifier(this.getActivity(), TAG, findPwdHandler);

		loadingDialog = new LoadingDialog2(this.getActivity(), R.style.dialogstyle2);
		loadingDialog.setOnCancelListener(new FindPwdCancelListener(this));
		
		adjustLayoutSizes(view);
		
		sureButton.setOnClickListener(this);
		
		getCodeButton.setOnClickListener(this);
		
		clearLayout.setOnClickListener(this);
		clearLayout2.setOnClickListener(this);
		clearLayout3.setOnClickListener(this);
		clearLayout5.setOnClickListener(this);
		
		phoneLayout.setOnClickListener(this);
		codeLayout.setOnClickListener(this);
		passwordLayout.setOnClickListener(this);
		confirmPasswordLayout.setOnClickListener(this);

		// A title argument overrides the default find_pwd2 title applied in refreshData.
		if (getArguments() != null && getArguments().getString("title",null) != null) {
			title = getArguments().getString("title",null);
		}

		super.onViewCreated(view, savedInstanceState);
	}
	
	private void adjustLayoutSizes(View parent) {
		// Only tablets are resized; on phones the sizes from the layout file stay.
		if (ScreenUtil.isTablet(this.getActivity())) {
			int height = (int) ScreenSizes.getHugeSize(this.getActivity());
			
			this.phoneLayout.getLayoutParams().height = height;
			this.passwordLayout.getLayoutParams().height = height;
			this.codeLayout.getLayoutParams().height = height;
			this.confirmPasswordLayout.getLayoutParams().height = height;
			this.sureButton.getLayoutParams().height = height;
			
			float small = ScreenSizes.getTinySize(this.getActivity());
			this.getCodeButton.setTextSize(small);
			
			float large = ScreenSizes.getMediumSize(this.getActivity());
			this.sureButton.setTextSize(large);
			
			float stip = ScreenUtil.scaleTextSize(this.getActivity(), 0.010f);
			this.tipsText.setTextSize(stip);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.find_pwd_fragment, null);
	}
	
	private void showLoading(String txt){
		if (loadingDialog != null) {
			loadingDialog.show();
			if(txt!=null)
				loadingDialog.setMessage(txt);
		}
	}

	private void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	
	void handleMessage(Message msg)
	{
		String str;
		// Code 1 is a countdown tick carrying the seconds left as an Integer; every other handled
		// code resets step to 0 and hides the loading dialog first, so stopTimers no longer
		// targets a finished request.
		switch (msg.what) {
		case 1: {
			// 获取验证码倒计时
			int count = (Integer) msg.obj;
			// At zero the timer stops and the button is re-armed with the full 60 seconds and the
			// get_code label.
			if (count > 0) {
				getCodeButton.setText(getString(R.string.sms_delay, count));
			}
			else{
				this.countdownTimer.cancel();
				countdownSeconds = 60;
				getCodeButton.setEnabled(true);
				getCodeButton.setText(getString(R.string.get_code));
			}
			
			break;
		}
		case 6167: {
			// Shows conn_err when the network is available and net_err when it is not; the dialog
			// is skipped once the fragment is detached, but the button is reset either way.
			boolean connected = true;
			this.step = 0;
			hideLoading();
			if (isAdded()) {
				connected = NetworkUtil2.isNetworkAvailable(this.getActivity(), true);
				str = connected ? this.getString(R.string.conn_err) : this.getString(R.string.net_err);
				DialogHelper.showMessageDialog(str, 2, this.getActivity(), findPwdHandler);
			}

			getCodeButton.setEnabled(true);
			getCodeButton.setText(getString(R.string.get_code));
			break;
		}
		case 6166:
			this.step = 0;
			hideLoading();
			// Shows send_failed and re-enables the get-code button so the user can retry.
			DialogHelper.showMessageDialog(this.getString(R.string.send_failed), 1, this.getActivity(), findPwdHandler);

			getCodeButton.setEnabled(true);
			getCodeButton.setText(getString(R.string.get_code));
			break;
		case 6168:{
			// 获取验证码返回
            this.step = 0;
			hideLoading();

			str = msg.obj.toString();
			Model model = null;
			String retStr;
			try {

				// A body that fails to parse leaves model null, which falls through to the
				// returnerror dialog.
				model = AppData.gson.fromJson(str, Model.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// ret 0 means the code was sent: lock the button behind a 60-second countdown, then
			// decrypt data into the smsModel that resetPassword needs.
			if (model != null && model.getRet() == 0) {
				getCodeButton.setEnabled(false);
				getCodeButton.setTextColor(this.getResources().getColor(R.color.sec_txt_color));

				this.countdownSeconds = 60;
				this.countdownTimer = new Timer();
				// First run is immediate, then one every 1000 ms.
				this.countdownTimer.schedule(new FindPwdCountdownTask(this), 0, 1000);
				
			    try{
			    	retStr = model.getData();
			    	//解密内容
	    			Properties prop = ParamEncoder.loadProperties(this.getActivity(), "key.properties");
	    			String key = prop.getProperty("tlinx_public_key");
	    			// Decryption uses the same key property as the request; if any step here
	    			// throws, the countdown keeps running and smsModel keeps its previous value.
	    			byte[] decodeData = Crypto.rsaDecrypt(Crypto.hexToBytes(retStr), key);
	    	        String rawStr = new String(decodeData);
			    	smsModel = AppData.gson.fromJson(rawStr, SmsModel.class);

					this.codeEditView.requestFocus();
			    }catch(Exception e){
					e.printStackTrace();
			    }
			}
			else if (model != null && model.getRet() == 1002){
				DialogHelper.showMessageDialog(model.getMsg(), 2, this.getActivity(), findPwdHandler);

				if (countdownTimer != null) {
					countdownTimer.cancel();
				}
				getCodeButton.setEnabled(false);
				getCodeButton.setTextColor(this.getResources().getColor(R.color.sec_txt_color));

				this.countdownSeconds = 10;
				this.countdownTimer = new Timer();
				this.countdownTimer.schedule(new FindPwdTimerTask(this), 0, 1000);
			}
			else{
				// Any other ret, or an unparsed body, shows the server message or returnerror and
				// re-enables the button.
				if (model != null) {
					str = model.getMsg();
				}
				else{
					str = this.getString(R.string.returnerror);
				}

				getCodeButton.setEnabled(true);

				DialogHelper.showMessageDialog(str, 2, this.getActivity(), findPwdHandler);
			}
			

			break;
	    }
		case 6187:{
			// Same network-dependent conn_err or net_err dialog as the earlier case, but the
			// get-code button is left as it is.
			this.step = 0;
			hideLoading();
			str = (String)msg.obj;
			if (this.isAdded()) {
				String errStr = NetworkUtil2.isNetworkAvailable(this.getActivity(), true) ? this.getString(R.string.conn_err) : this.getString(R.string.net_err);
				DialogHelper.showMessageDialog(errStr, 2, this.getActivity(), findPwdHandler);
			}
			break;
		}
		case 6186:
			// Only clears the pending state; no message is shown.
			this.step = 0;
			hideLoading();
			break;
		case 6188:{
			// 修改密码返回
			this.step = 0;
			hideLoading();
			
			// errcode starts at 1 so a body that fails to parse counts as a failure; retMsg is
			// then empty and returnerror is shown.
			int errcode = 1;
			String retMsg;
			try {
                str = msg.obj.toString();
				JSONObject returnObj = new JSONObject(str);
				
				errcode = returnObj.getInt("errcode");
				retMsg = returnObj.getString("msg");
			} catch (Exception e) {
				e.printStackTrace();
				retMsg = "";
			}
				
			if(errcode == 0){
				ToastUtil.show(this.getActivity(), this.getResources().getString(R.string.change_success));

				// Blanks the saved "password" preference before opening the login screen.
				PrefsStore.putString(this.getActivity(), "password", "");

				this.goToLogin();
			}
			else{
				String info = retMsg;
				if (TextUtils.isEmpty(retMsg)) {
					info = this.getString(R.string.returnerror);
				}

				DialogHelper.showMessageDialog(info, 2, this.getActivity(), findPwdHandler);
			}
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Synchronized; removes the task from timeSource if one is set, and the pending request for
	 * the current step, found by its notifier's timestamp. With step 0 no request is removed.
	 */
	final synchronized void stopTimers()
	{
		if (this.timeSource != null)
		{
			long timestamp = timeSource.getTimestamp();
			TaskManager.getInstance().removeByTimestamp(timestamp);
		}

		if (this.step != 0) {
			long timestamp = this.getTimeForStep(step);
			TaskManager.getInstance().removeByTimestamp(timestamp);
		}
	}

	@Override
	public void refreshData() {
		if (titleInterface != null) {
			// Falls back to find_pwd2 when no title argument was given.
			this.titleInterface.setTitle(title ==null ? getString(R.string.find_pwd2):title);
			this.titleInterface.setRightVisible(true);
			this.titleInterface.setRightClickListener(new FindPwdBackClickListener(this));
		}
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm;
		switch (v.getId()) {
		case R.id.clearLayout:
			phoneEditView.setText("");
			break;
		case R.id.clearLayout2:
			codeEditView.setText("");
			break;
		case R.id.clearLayout3:
			passwordEditView.setText("");
			break;
		case R.id.clearLayout5:
			confirmPasswordEditView.setText("");
			break;
		case R.id.phoneLayout:{
			phoneEditView.requestFocus();
			imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(phoneEditView, InputMethodManager.SHOW_FORCED);
			break;
		}	
		case R.id.codeLayout:{
			codeEditView.requestFocus();
			imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(codeEditView, InputMethodManager.SHOW_FORCED);
			break;
		}
		case R.id.passwordLayout:{
			passwordEditView.requestFocus();
			imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(passwordEditView, InputMethodManager.SHOW_FORCED);
			break;
		}
		case R.id.passwordLayout2:{
			confirmPasswordEditView.requestFocus();
			imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(confirmPasswordEditView, InputMethodManager.SHOW_FORCED);
			break;
		}
		case R.id.sureButton:{
			String strPhone = phoneEditView.getText().toString().trim();
			String sec = codeEditView.getText().toString().trim();
			String password1 = passwordEditView.getText().toString().trim();
			String password2 = confirmPasswordEditView.getText().toString().trim();
			// Checks run in order and stop at the first failure with its own toast: account, code
			// already requested, code, both passwords, account unchanged since the request,
			// passwords equal, the flag-gated validators, then length of at least 6.
			if (TextUtils.isEmpty(strPhone)) {
				ToastUtil.show(this.getActivity(), this.getString(R.string.account_please));
			}
			else if (TextUtils.isEmpty(this.sentAccount)) {
				ToastUtil.show(this.getActivity(), this.getString(R.string.get_code_please));
			}
			else if(TextUtils.isEmpty(sec)) {
				ToastUtil.show(this.getActivity(), this.getString(R.string.please_input_auth_code));
			}
			else if(TextUtils.isEmpty(password1)) {
				ToastUtil.show(this.getActivity(), this.getString(R.string.new_pwd_pls));
			}
			else if(TextUtils.isEmpty(password2)) {
				ToastUtil.show(this.getActivity(), this.getString(R.string.new_pwd_again_tis));
			}
			else if(!(strPhone.equals(this.sentAccount))){
				ToastUtil.show(this.getActivity(), this.getString(R.string.please_re_get_code));
			}
			else if(!(password1.equals(password2))) {
				ToastUtil.show(this.getActivity(), this.getString(R.string.pwd_not_same));
			}
            else if (!KeyValidator.validateXingjiang(password1) && AppData.userNameMode) {
                ToastUtil.show(this.getActivity(), this.getString(R.string.pwd_too_sample_xingjiang));
            }
			else if (!KeyValidator.validateDefault(password1) && AppData.standardPasswordCheck) {
				ToastUtil.show(this.getActivity(), this.getString(R.string.pwd_too_sample));
			}
			else if (!KeyValidator.validateXrcbank(password1) && AppData.extendedPasswordCheck) {
				ToastUtil.show(this.getActivity(), this.getString(R.string.pwd_too_sample_xrcbank));
			}
			else if (password1.length() < 6){
				ToastUtil.show(this.getActivity(), this.getString(R.string.pwd_length));
			}
			else{

				// Outside userNameMode the password must be letters and digits only, at least 6
				// long, and mix both: "abc123" passes, "abcdef" and "123456" fail as single-class,
				// "abc12!" fails for the symbol. In userNameMode this check is skipped.
				if((!(password1.matches("^[0-9a-zA-Z]{6,}$"))&& !AppData.userNameMode)||
						((password1.matches("^[0-9]{6,}$")|| password1.matches("^[a-zA-Z]{6,}$"))&& !AppData.userNameMode )){
                    ToastUtil.show(this.getActivity(), this.getString(R.string.pwd_no_special));
                } else {
                    resetPassword(sec, password1);
                }
			}
			
			break;
		}
		case R.id.getCodeButton:{
			String strPhone = phoneEditView.getText().toString().trim();
			if(TextUtils.isEmpty(strPhone)){
				ToastUtil.show(this.getActivity(), this.getString(R.string.account_not_null));

			}
			else{
				this.showLoading(this.getString(R.string.sending));
				// Disabled before sending so the request cannot be sent twice; the failure cases
				// in handleMessage re-enable it.
				getCodeButton.setEnabled(false);
				sendSmsCode(strPhone);
			}
			
			break;
		}
		default:
			break;
		}
	}

}
