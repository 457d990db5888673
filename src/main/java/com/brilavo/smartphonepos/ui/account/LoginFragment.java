/*
 * Runs the point-of-sale login screen. It takes account and password through custom keyboards,
 * posts an RSA-encrypted login request, then works through the follow-up requests and leaves for
 * the main screen or for initialization. Every request goes through TaskManager with a notifier
 * built around messageHandler, and handleLoginMessage branches on msg.what to decode each reply,
 * update PrefsStore and start the next step. requestState records which request is in flight so
 * cancelPendingRequest can drop it. The stored token, aes_key, mct_no and merchant_public_key
 * decide which key encrypts the login and where navigation ends.
 */
package com.brilavo.smartphonepos.ui.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.DrawableResources;
import com.brilavo.smartphonepos.base.LoginBaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetAuthNotifier;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.callback.NetHeartbeatNotifier;
import com.brilavo.smartphonepos.callback.NetLoginNotifier;
import com.brilavo.smartphonepos.callback.NetPingNotifier;
import com.brilavo.smartphonepos.callback.NetSocketNotifier;
import com.brilavo.smartphonepos.callback.NetStatusReporter;
import com.brilavo.smartphonepos.callback.NetTimeoutNotifier;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.codec.ServerRequest;
import com.brilavo.smartphonepos.codec.VerifyCodeGenerator;
import com.brilavo.smartphonepos.database.AppDataStore;
import com.brilavo.smartphonepos.dialog.InputCodeDialog;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.OrderItem;
import com.brilavo.smartphonepos.model.StoreItem;
import com.brilavo.smartphonepos.model.UpdateModel;
import com.brilavo.smartphonepos.model.UserInfoModel;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.print.MelmerioPrinter;
import com.brilavo.smartphonepos.scheduler.TaskKey;
import com.brilavo.smartphonepos.service.HeartbeatService;
import com.brilavo.smartphonepos.service.PosService;
import com.brilavo.smartphonepos.service.PosServiceLauncher;
import com.brilavo.smartphonepos.storage.FileUtils;
import com.brilavo.smartphonepos.storage.SecurePrefs;
import com.brilavo.smartphonepos.storage.UserPrefs;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.account.register.RegisterActivity;
import com.brilavo.smartphonepos.ui.keyboard.EditView;
import com.brilavo.smartphonepos.ui.keyboard.KeyItem;
import com.brilavo.smartphonepos.ui.keyboard.SKeyboardView;
import com.brilavo.smartphonepos.ui.main.MainGroupActivity;
import com.brilavo.smartphonepos.ui.setting.SetSelfParamsActivity;
import com.brilavo.smartphonepos.ui.webview.WebViewActivity;
import com.brilavo.smartphonepos.util.AntiHijackingManager;
import com.brilavo.smartphonepos.util.AppVersion;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.KeyValidator;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PasswordMaskTransformation;
import com.brilavo.smartphonepos.util.PermissionHelper;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ResourceLookup;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.ScreenSizes;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.SecurityChecks;
import com.brilavo.smartphonepos.util.SecurityUtil;
import com.brilavo.smartphonepos.util.ToastUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.File;
import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implementing View.OnClickListener lets every view registered with setOnClickListener(this) in
 * onViewCreated and setVerifCodeVisible be handled by the single switch in onClick.
 */
public class LoginFragment extends LoginBaseFragment implements
		View.OnClickListener {
	/**
	 * Counts quick taps on checkCodeButton. clearFirstFlagTask resets it 500 ms after the latest
	 * tap, so only an unbroken run of six taps reaches the hidden branch in onClick.
	 */
	int checkCodeClicks;
	/**
	 * Eight-digit random code shown in the InputCodeDialog. The 4067 branch parses it and adds it
	 * to the date number, so it must be set before that dialog can reply.
	 */
	private String selfParamsCode;
	/**
	 * Tap counter for selfParamsButton, reset by clearSecondFlagTask in the same way
	 * checkCodeClicks is reset.
	 */
	int selfParamsClicks;
	SKeyboardView keyboardView;
	LinearLayout keyboardContainer;
	EditView accountView;
	LinearLayout accountLayout;
	EditView passwordView;
	LinearLayout passwordLayout;
	ScrollView scrollView;
	int keyboardOffset;
	private LoadingDialog2 loadingDialog;
	private MessageDialog messageDialog;
	private final String tag = "loginFragment";
	private NetDownloadNotifier userLoginNotifier;
	private NetHeartbeatNotifier tipsNotifier;
	private NetPingNotifier oemVerNotifier;
	/**
	 * Values stored in requestState. getTaskTimestamp switches on the literals 1, 2 and 3, so a
	 * change here must also be made in that switch. stateOrgan (6) has no case there.
	 */
	private final int stateOemVersion = 1;
	private final int stateDefault = 1;
	private final int stateLogin = 2;
	private final int stateOrgan = 6;
	private final int stateTips = 3;
	/**
	 * Zero means no request is tracked. It is set when a request is submitted and reset to 0 by
	 * most reply branches, so cancelPendingRequest only acts while a tracked reply is still
	 * outstanding.
	 */
	private int requestState = 0;


	private ImageView clearAccountView;
	private ImageView clearPasswordView;
	private Button loginButton;
	private TextView findPwdView;
	private Button checkCodeButton;
	private Button selfParamsButton;
	private UpdateModel updateModel;
	private CheckBox rememberCheckBox;
	private NetAuthNotifier onlineNotifier;
	private NetSocketNotifier socketNotifier;
	private NetTimeoutNotifier timeoutNotifier;
	private NetLoginNotifier loginNotifier;
	private NetStatusReporter organNotifier;
	/**
	 * Turned false in the 6288 branch when the server's tml_no differs from the stored one.
	 * navigateAfterLogin then wipes merchant_public_key, which sends the user to
	 * InitializationActivity step 6 instead of the main screen.
	 */
	private boolean tmlUnchanged = true;
	/**
	 * The loginMode value set when the login was encrypted with stored merchant credentials. Only
	 * in this mode does a 1002, 2 or 1000 reply clear those credentials and retry.
	 */
	private final int defaultMode = 1;
	/**
	 * Passed as the dialog code when the partner H password check fails. The 4027 branch opens
	 * FindPwdActivity when arg1 equals this value.
	 */
	private final int changePasswordCode = 512;
	private int loginMode;
	
	/**
	 * Builds the login payload (user name, SHA-1 of the password, app type and optional risk
	 * fields), encodes it with ParamEncoder, RSA-encrypts it, hex-encodes it and submits it with
	 * userLoginNotifier. The key and URL depend on which path is taken. The special test accounts
	 * come first, then stored merchant credentials, then the bundled public key. Any exception
	 * resets the login state and shows an error dialog.
	 */
	void doLogin(String account, String password) {
		ImageFileUtil.writeLog("", "machine code:" +getDeviceId());

		// Recording the login state lets cancelPendingRequest find userLoginNotifier's timestamp
		// if the fragment is destroyed before the reply.
		requestState = stateLogin;
		try {
			// Starts at 0 so the test-account paths and the fallback path all count as non-default
			// mode. A failed reply then shows a dialog instead of retrying.
			loginMode = 0;

			// Test-account path. It writes a test merchant key and merchant number plus locale and
			// currency prefs, then posts the login to the mct_no URL exactly as the
			// stored-credential path does.
			if (AppData.allowDevTestAccount && accountView.getText()
					.toString().equals("devtest")) {

				PrefsStore.putString(getActivity(),
"merchant_public_key",
						ParamEncoder.loadProperties(getActivity(),
								"key.properties").getProperty(
								"test_key"));
				PrefsStore.putString(getActivity(), "mct_no",
						"YOUR_TEST_MCT_NO");

				PrefsStore.putString(
						getActivity(),
						"language",
						getString(
								R.string.chinese_simp));
				PrefsStore.putString(getActivity(), "location",
						getString(
								R.string.china));

				PrefsStore.putString(getActivity(),
						"defaultCurrency",
						getString(R.string.rmb));

				PrefsStore.putString(getActivity(),
						"usedCurrency",
						getString(R.string.rmb));
				
				PrefsStore.putString(getActivity(),
						"currency",
						getString(R.string.rmb));

				List<NameValuePair> formParams = ParamListFactory
						.create();
				Map<String, String> injectParams = new HashMap<String, String>();
				injectParams.put("user_name", account);
				injectParams.put("password",
						Crypto.sha1(password));
				injectParams.put("app", "phone");
				// safe_state joins two flags as "rooted,openWifi", where 0 means the condition was
				// detected and 1 means it was not. A non-rooted device on an open Wi-Fi network
				// sends "1,0".
				injectParams.put(
						"safe_state",
						(SecurityUtil
								.isDeviceRooted() ? "0,"
								: "1,") + (SecurityUtil
										.isConnectedToOpenWifi(getActivity()) ? "0"
										: "1"));

				String encodeParams = ParamEncoder
						.encode(injectParams);
				Map<String, String> headerParams = new HashMap<String, String>();
				headerParams.put("mct_no", PrefsStore.getString(getActivity(), "mct_no",""));


				// The key read here is the one written a few lines above, so the payload is
				// encrypted for the test merchant, not for any previously stored merchant.
				formParams.add(new BasicNameValuePair("data",
						Crypto.toHex(Crypto.rsaEncrypt(
								encodeParams.getBytes(), PrefsStore.getString(getActivity(),
										"merchant_public_key", "")))));
		
				HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(
						formParams);
				TaskManager.getInstance().submit(
						getActivity(),
						AppData.serverUrl
								+ "/user/login?mct_no="
								+ PrefsStore.getString(getActivity(), "mct_no",
										""), 
						0, 
						userLoginNotifier,
						taskFactory);
				// Returning here keeps the normal path below from submitting a second login.
				return;
			} else if (AppData.isPartnerBBuild && accountView.getText()
					.toString().equals("demotest")) {
				PrefsStore.putString(getActivity(),
"merchant_public_key",
						ParamEncoder.loadProperties(getActivity(),
								"key.properties").getProperty(
								"gzbank_test_key"));
				PrefsStore.putString(getActivity(), "mct_no",
						"YOUR_DEMO_MCT_NO");

				PrefsStore.putString(
						getActivity(),
						"language",
						getString(
								R.string.chinese_simp));
				PrefsStore.putString(getActivity(), "location",
						getString(
								R.string.china));

				PrefsStore.putString(getActivity(),
						"defaultCurrency",
						getString(R.string.rmb));

				PrefsStore.putString(getActivity(),
						"usedCurrency",
						getString(R.string.rmb));
				
				PrefsStore.putString(getActivity(),
						"currency",
						getString(R.string.rmb));

				List<NameValuePair> formParams = ParamListFactory
						.create();
				Map<String, String> injectParams = new HashMap<String, String>();
				injectParams.put("user_name", account);
				injectParams.put("password", Crypto.sha1(password));
				injectParams.put("app", "phone");

				String encodeParams = ParamEncoder
						.encode(injectParams);
				Map<String, String> headerParams = new HashMap<String, String>();
				headerParams.put("mct_no", PrefsStore.getString(getActivity(), "mct_no", ""));
				formParams.add(new BasicNameValuePair("data", Crypto.toHex(Crypto.rsaEncrypt(encodeParams.getBytes(),
						PrefsStore.getString(getActivity(), "merchant_public_key", "")))));
				HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(formParams);
				TaskManager.getInstance().submit(getActivity(),AppData.serverUrl +
                                                       "/user/login?mct_no="+
                        PrefsStore.getString(getActivity(), "mct_no", ""), 0, userLoginNotifier, taskFactory);
				return;
			}

			HttpRequestTaskFactory taskFactory;
			TaskManager taskManager;

			// All four stored values must be non-empty to reuse the merchant credentials. If any
			// one is empty, the else branch encrypts with the bundled key and posts to the plain
			// /user/login URL.
			if (!TextUtils.isEmpty(PrefsStore.getString(getActivity(), "mct_no", ""))
					&& !TextUtils.isEmpty(PrefsStore.getString(getActivity(), "token", ""))
					&& !TextUtils.isEmpty(PrefsStore.getString(getActivity(), "aes_key", ""))
					&&
					!TextUtils.isEmpty(PrefsStore.getString(getActivity(), "merchant_public_key", ""))) {
				// Marks defaultMode so that the 6168 branch may clear these credentials and retry
				// once if the server rejects them.
				loginMode = 1;
				List<NameValuePair> formParams = ParamListFactory
						.create();
				Map<String, String> injectParams = new HashMap<String, String>();
				injectParams.put("user_name", account);
				injectParams.put("password",
						Crypto.sha1(password));
				injectParams.put("app", "phone");
				// For partner G builds f_type flags the device. A rooted device sends "1" without
				// checking further, a risk environment sends "2", and otherwise the field is
				// absent.
				if (AppData.isPartnerGBuild) {
					if (SecurityUtil.isDeviceRooted()) {
						injectParams.put("f_type",
								"1");
					} else {
						if (SecurityChecks
								.isRiskEnvironment(getActivity())) {
							injectParams.put("f_type",
									"2");
						}
					}
				}
				SecurePrefs securePrefs = new SecurePrefs(
						getActivity(), "sharedpreferencesName");
				// The switch defaults to FileUtils.simulateMode when it was never stored. While it
				// is false the device code is sent, which ties the login to this device.
				boolean mulLoginSwitch = securePrefs.getBoolean(
						"mulLoginSwitch",
						FileUtils.simulateMode);
				if (!mulLoginSwitch) {
					injectParams.put("device_code",
                            ScreenUtil.getDeviceCode(getActivity()));
				}
				String encodeParams = ParamEncoder
						.encode(injectParams);
				Map<String, String> headerParams = new HashMap<String, String>();
				headerParams.put("mct_no", PrefsStore.getString(getActivity(), "mct_no", ""));

				formParams.add(new BasicNameValuePair("data", Crypto.toHex(Crypto.rsaEncrypt(encodeParams.getBytes(),
						PrefsStore.getString(getActivity(), "merchant_public_key", "")))));
				taskFactory = new HttpRequestTaskFactory(formParams);
				taskManager = TaskManager.getInstance();
				taskManager.submit(
						getActivity(),
						AppData.serverUrl
								+ "/user/login?mct_no="
								+ PrefsStore.getString(getActivity(), "mct_no",
										""), 
						0, 
						userLoginNotifier,
						taskFactory);
			} else {
				// First-login path with no usable stored credentials. It builds the same fields as
				// above but must encrypt with the bundled key, because no merchant key exists yet.
				loginMode = 0;
				List<NameValuePair> formParams = ParamListFactory
						.create();
				Map<String, String> injectParams = new HashMap<String, String>();
				injectParams.put("user_name", account);
				injectParams.put("password",
						Crypto.sha1(password));
				injectParams.put("app", "phone");

				if (AppData.isPartnerGBuild) {
					if (SecurityUtil.isDeviceRooted()) {
						injectParams.put("f_type",
								"1");
					} else {
						if (SecurityChecks
								.isRiskEnvironment(getActivity())) {
							injectParams.put("f_type",
									"2");
						}
					}
				}

				SecurePrefs securePrefs = new SecurePrefs(
						getActivity(), "sharedpreferencesName");
				boolean mulLoginSwitch = securePrefs.getBoolean(
						"mulLoginSwitch",
						FileUtils.simulateMode);
				if (!mulLoginSwitch) {
					injectParams.put("device_code",
                            ScreenUtil.getDeviceCode(getActivity()));
				}
				String encodeParams = ParamEncoder
						.encode(injectParams);

				// Encrypting with tlinx_public_key matches the 6168 branch, which decrypts with
				// the same property whenever merchant_public_key is empty.
				formParams.add(new BasicNameValuePair(
						"data",
						Crypto.toHex(Crypto.rsaEncrypt(
								encodeParams.getBytes(),
								ParamEncoder.loadProperties(
										getActivity(),
										"key.properties")
										.getProperty(
												"tlinx_public_key")))));
			taskFactory = new HttpRequestTaskFactory(formParams);
				taskManager = TaskManager.getInstance();
				// No mct_no is appended because none is stored on this path.
				taskManager.submit(getActivity(),
				AppData.serverUrl + "/user/login", 0, userLoginNotifier,
						taskFactory);
			}

	}catch (Exception e) {
		// The login button was made unclickable in onClick before the loader thread started. This
		// catch re-enables it, clears saved login info and shows an error, so the user can try
		// again.
		loginButton.setClickable(true);

		UserPrefs userPrefs = new UserPrefs(getActivity());
		userPrefs.saveLoginInfo("");
		userPrefs.clear();
		dismissLoadingDialog();
		DialogHelper.showMessageDialog("err",
				2, getActivity(), messageHandler);
		Logger.logException("loginException", e);
		if (!AppData.isRelease) {
			ImageFileUtil.writeLog("", "loginException");
		}
		}
	}

	private LinearLayout safetyLayout;
	private LinearLayout verifCodeLayout;
	private ImageView codeImageView;
	private EditText verifCodeEdit;
	private ImageView logoView;
	private boolean verifCodeShown;
	private int failedLoginCount;
	private Button privacyButton;
	private LinearLayout bkgLayout;

	/**
	 * Each call with visible true creates a new bitmap through VerifyCodeGenerator, replacing the
	 * previously shown code that onClick compares against. With initAnim the layout fades from
	 * alpha 0 to 1 over 1000 ms.
	 */
	private void setVerifCodeVisible(boolean visible, boolean initAnim) {

		if (visible) {
			verifCodeLayout.setVisibility(View.VISIBLE);

			codeImageView.setOnClickListener(this);
			Bitmap bm = VerifyCodeGenerator.getInstance().createBitmap();
			codeImageView.setImageBitmap(bm);

			if (initAnim) {
                AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(1000);
                Interpolator interpolator = AnimationUtils.loadInterpolator(
                        getActivity(),
                        android.R.anim.accelerate_decelerate_interpolator);
                anim.setInterpolator(interpolator);
                verifCodeLayout.startAnimation(anim);
			}
		} else {
			verifCodeLayout.setVisibility(View.GONE);
		}
	}

	@SuppressLint("DefaultLocale")
	final void handleLoginMessage(Message msg) {
		// Replies can arrive after the fragment has left its activity. Every branch below calls
		// getActivity(), so it stops early when that is null.
		if (getActivity() == null)
			return;
		switch (msg.what) {

		case 4021: {
			// Starts the download for the updateModel filled by the 6188 branch. The name passed
			// to the file service is cut from the URL at its last slash.
			String downUrl = updateModel.getDown_url();
			PosServiceLauncher.startFileService(getActivity(),
					downUrl.substring(downUrl.lastIndexOf("/")), downUrl,
					messageHandler);
			break;
		}
		// arg1 must be 1 for the branch to act. It then restarts InitializationActivity with
		// tryEnd and closes this screen.
		case 4024: {
			if (msg.arg1 != 1) {
				return;
			}
			Intent intent = new Intent(getActivity(), InitializationActivity.class);
			intent.putExtra("tryEnd", true);
			startActivity(intent);
			getActivity().finish();
			break;
		}
		case 4025: {
			if (msg.arg1 != 1) {
				return;
			}
			// Records the login time. A missing currency means setup is incomplete, so the user
			// goes to InitializationActivity step 5 instead of the main screen.
			PrefsStore.putLong(getActivity(), "loginTime", System.currentTimeMillis());
			if (TextUtils
					.isEmpty(PrefsStore.getString(getActivity(), "currency", ""))) {
				Intent intent = new Intent(getActivity(), InitializationActivity.class);
				intent.putExtra("step", 5);
				startActivity(intent);
				getActivity().finish();
				return;
			}
			showLoadingDialog(getString(R.string.loading));
			getActivity().startActivity(new Intent(getActivity(), MainGroupActivity.class));
			getActivity().finish();
			break;
		}
		// Handles dialog results by arg1. 1 with a URL starts PosService with an OrderItem of use
		// type 1, 13 closes the activity, 257 opens app settings, and changePasswordCode opens
		// FindPwdActivity. Every outcome then dismisses messageDialog if one is set.
		case 4027: {
			if (msg.arg1 == 1) {
				if (msg.obj != null) {
					Intent intent = new Intent(getActivity(), PosService.class);
					OrderItem orderItem = new OrderItem();
					orderItem.setUseType(1);
					Bundle bd = new Bundle();
					bd.putSerializable("item", orderItem);
					bd.putString("url", msg.obj.toString());
					intent.putExtras(bd);
					getActivity().startService(intent);
				}
			} else if (msg.arg1 == 13) {
				getActivity().finish();
			} else if (msg.arg1 == 257) {
				ScreenUtil.openAppSettings(getActivity());
			} else if (msg.arg1 == changePasswordCode) {
				Intent intent = new Intent(getActivity(),FindPwdActivity.class);
				Bundle bd = new Bundle();
				bd.putString("title", "修改密码");
				intent.putExtras(bd);
				getActivity().startActivity(intent);
			}

			if (messageDialog != null)
				messageDialog.dismiss();
			break;
		}
		case 4028:
			if (msg.arg1 == 257) {
				getActivity().finish();
			}
			break;
		case 4067: {
			if (msg.arg1 != 1) {
				return;
			}
			Intent intent;
			// A matching fixed code opens SetSelfParamsActivity with type 1. Any other input falls
			// to the date-based check below.
			if ("YOUR_ADMIN_CODE".equals(msg.obj.toString())) {
				intent = new Intent(getActivity(), SetSelfParamsActivity.class);
				intent.putExtra("type", 1);
			} else {
				// The expected code is today's date (ddMMyyyy) plus the random code shown in the dialog
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH) + 1;
				// Formatting as %02d%02d%04d and parsing drops any leading zero. For day 9 and
				// month 3 the string starts "0903" and becomes a seven-digit number. The largest
				// possible sum, 31129999 plus 99999999, is 131129998, which fits in an int. %d
				// prints it without padding.
				int dateValue = Integer.parseInt(String.format("%02d%02d%04d",
						calendar.get(Calendar.DAY_OF_MONTH), month, year));
				if (String.format("%d", dateValue + Integer.parseInt(selfParamsCode))
						.equals(msg.obj.toString())) {
					intent = new Intent(getActivity(), SetSelfParamsActivity.class);
				} else {
					// In release builds only the fixed code or the date-based code opens the
					// screen. The extra code is accepted only when isRelease is false.
					if (AppData.isRelease || !"YOUR_DEBUG_CODE".equals(msg.obj.toString())) {
						return;
					}
					intent = new Intent(getActivity(), SetSelfParamsActivity.class);
				}
			}
			getActivity().startActivity(intent);
			break;
		}
		// These replies only clear requestState. The loading dialog and button stay as they are.
		case 6110:
		case 6111:
			requestState = 0;
			break;
		// On ret 0 the decoded platform info is cached as curr_platform_info. applyBrandLogo reads
		// it to load a logo, and the 6168 branch skips requestOrgan while it is non-empty. Other
		// ret codes go to ErrorHelper with the base class handler.
		case 6112: {
			requestState = 0;
			Object obOrg = msg.obj;
			if (obOrg != null) {
				String content = obOrg.toString();
				Model model = null;
				try {
					model = AppData.gson.fromJson(content, Model.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (model != null) {
					if (model.getRet() == 0) {
						String data = null;
						try {
							data = PayUtils.buildResponse(getActivity(), model);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (data != null) {
							PrefsStore.putString(getActivity(), "curr_platform_info", data);
						}
					} else {
						ErrorHelper.handleRetCode(getActivity(), model, handler);
					}
				}
			}
			break;
		}
		// These replies only clear requestState and hide the loading dialog.
		case 6137:
		case 6196:
			requestState = 0;
			dismissLoadingDialog();
			break;
		// The message depends on connectivity: conn_err when a network is up, net_err when none
		// is. isAdded guards getString, which needs an attached fragment.
		case 6138:
			requestState = 0;
			dismissLoadingDialog();
			if (isAdded()) {
				int strId = NetworkUtil2.isNetworkAvailable(getActivity(), true) ? R.string.conn_err
						: R.string.net_err;
				DialogHelper.showMessageDialog(
						getString(strId), 2, getActivity(),
						messageHandler);
			}
			break;
		// Stores whether any store app qualifies. An app counts when app_size contains "1" or "3",
		// so "1,2" counts and "2" does not. The branch always moves on to MainGroupActivity, even
		// when the reply is null or unparsable.
		case 6139: {
			dismissLoadingDialog();
			Object storeResult = msg.obj;
			if (storeResult != null) {
				String content = storeResult.toString();
				Model model = null;
				try {
					model = AppData.gson.fromJson(content, Model.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (model != null && model.getRet() == 0) {
					try {
						String data = PayUtils.buildResponse(getActivity(), model);
						if (!TextUtils.isEmpty(data)) {
							StoreItem storeItem = AppData.gson.fromJson(data, StoreItem.class);
							// A total of "0" or the text "null" means no apps, so haveApps becomes
							// false without reading the list.
							if (!storeItem.getPages().getTotalnum().equals("0")
									&& !storeItem.getPages().getTotalnum().equals("null")) {
								List<StoreItem.StoreAppItem> apps = new ArrayList<StoreItem.StoreAppItem>();
								for (StoreItem.StoreAppItem appItem : storeItem.getList()) {
									if (!appItem.getApp_size().contains("1")
											&& !appItem.getApp_size().contains("3")) {
										continue;
									}
									apps.add(appItem);
								}
								PrefsStore.putBoolean(getActivity(), "haveApps", !apps.isEmpty());
							} else {
								PrefsStore.putBoolean(getActivity(), "haveApps", false);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					PrefsStore.putBoolean(getActivity(), "haveApps", false);
				}
			}
			getActivity().startActivity(new Intent(getActivity(), MainGroupActivity.class));
			getActivity().finish();
			break;
		}
		// Re-enables the login button that onClick disabled, without showing any message.
		case 6166:
			requestState = 0;
			dismissLoadingDialog();
			loginButton.setClickable(true);
			break;
		// Request failures. Each clears state, shows a network or connection error when attached,
		// and re-enables the login button.
		case 6167:
		case 6197:
		case 6287:
			requestState = 0;
			dismissLoadingDialog();
			if (isAdded()) {
				String message = getString(NetworkUtil2.isNetworkAvailable(getActivity(),
                        true) ? R.string.conn_err : R.string.net_err);
				DialogHelper.showMessageDialog(message,
						2, getActivity(), messageHandler);
			}
			loginButton.setClickable(true);
			break;
		// Handles the login reply. On ret 0 it decrypts the data field with the same key choice
		// doLogin made and stores token, aes_key and mct_no. It then starts location and
		// platform-info requests, or navigates directly when no merchant key is stored. Other ret
		// codes either retry, count failures or show the server message.
		case 6168: {
			requestState = 0;
			Object obj = msg.obj;
			if (obj != null) {
				String content = obj.toString();

				Model model = null;
				try {
					model = AppData.gson.fromJson(content, Model.class);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (model != null && model.getRet() == 0) {
					// For partner H builds a password failing validateXrcbank blocks the login
					// before any credential is stored. The dialog carries changePasswordCode so
					// the user can be routed to change it.
					if (AppData.isPartnerHBuild
							&& !KeyValidator.validateXrcbank(passwordView.getText().toString())) {
						DialogHelper.showMessageDialog(
								"系统检测到您账号存在风险,需要修改密码",
								2, changePasswordCode,
								getActivity(), messageHandler);
						return;
					}
					// A successful login clears the stored failure count. The next onViewCreated
					// on the same day therefore hides the verification code.
					PrefsStore.putInt(getActivity(),
							"verifCodeTime", 0);

					LogUtil2.log(getActivity(), "loginSuc");
					String data = model.getData();
					try {
						String orig = "";
						if (TextUtils.isEmpty(PrefsStore.getString(getActivity(),
								"merchant_public_key", ""))) {
							// POS服务器响应以tlinx_public_key为解密key
							orig = new String(
									Crypto.rsaDecrypt(
											Crypto.hexToBytes(data),
											ParamEncoder.loadProperties(
                                                    getActivity(),
													"key.properties")
													.getProperty(
															"tlinx_public_key")));
						} else {
							orig = new String(
									Crypto.rsaDecrypt(
											Crypto.hexToBytes(data),
											PrefsStore.getString(getActivity(),
                                                    "merchant_public_key", "")));
						}

						// The decrypted body must be JSON with token, aes_key and mct_no.
						// getString throws if any is missing, and the catch below then shows
						// returnerror and re-enables the button.
						JSONObject jsonObject = new JSONObject(orig);
						PrefsStore.putString(getActivity(),
								"token",
								jsonObject.getString("token"));
						PrefsStore.putString(getActivity(),
								"aes_key",
								jsonObject.getString("aes_key"));
						PrefsStore.putString(getActivity(),
								"mct_no",
								jsonObject.getString("mct_no"));


						// Reset on every login so a flag from an earlier session does not carry
						// over. Only partner N builds read fedit, and optBoolean yields false when
						// it is absent.
						AppData.forceEdit = false;
						if (AppData.isPartnerNBuild) {
							AppData.forceEdit = jsonObject.optBoolean("fedit");
							AppData.forceEditMessage = model.getMsg();
						}

						// The password is stored only when the box is checked. The account name
						// and checkbox state are always stored, and onViewCreated uses them to
						// refill the fields.
						if (rememberCheckBox.isChecked()) {
							PrefsStore.putString(getActivity(),
									"password", passwordView
											.getText().toString());
						}

						PrefsStore.putString(getActivity(),
								"text_phone_num", accountView
										.getText().toString());

						PrefsStore.putBoolean(getActivity(),
								"checkbox", rememberCheckBox.isChecked());

						// For partner L builds this test account replaces the merchant key and
						// merchant number with values from string resources after login.
						if (AppData.isPartnerLBuild
								&& "testandroid".equals(accountView
										.getText().toString())) {
							PrefsStore
									.putString(
											getActivity(),
											"merchant_public_key",
											getActivity()
													.getString(
															ResourceLookup
																	.getResourceId(
																			com.brilavo.smartphonepos.sxnx.R.string.class,
																			"test_android_key")));
							PrefsStore
									.putString(
											getActivity(),
											"mct_no",
											getActivity()
													.getString(
															ResourceLookup
																	.getResourceId(
																			com.brilavo.smartphonepos.sxnx.R.string.class,
																			"test_android_mctno")));
						}

						// The login time from AppData's clock goes both to the static
						// AppData.currLoginDate and to SecurePrefs.
						SecurePrefs securePrefs = new SecurePrefs(
								getActivity(), "sharedpreferencesName");
						AppData.currLoginDate = AppData.getInstance().getCurrentTime();
						securePrefs.putLong("currLoginDate",
								AppData.currLoginDate);

					} catch (Exception e) {
						e.printStackTrace();
						dismissLoadingDialog();
						DialogHelper.showMessageDialog(
								(getString(R.string.returnerror)),
								2, getActivity(),
								messageHandler);
						loginButton.setClickable(true);
						return;
					}

                    // With a merchant key the flow continues through the location service and, if
                    // needed, the platform-info request. Without one navigateAfterLogin decides
                    // between the main screen and initialization.
                    if (!TextUtils.isEmpty(PrefsStore.getString(
                            getActivity(),
							"merchant_public_key", ""))) {
						// The devtest account skips the location service and platform info and
						// opens the main screen directly.
						if (accountView.getText()
										.toString()
										.equals("devtest")
								&& AppData.allowDevTestAccount) {
							getActivity().startActivity(new Intent(
									getActivity(),
									MainGroupActivity.class));
							getActivity().finish();
							return;
						}
						PosServiceLauncher.startServiceForLocation(
								getActivity(),
								messageHandler);

						// requestOrgan runs only when no platform info is cached. onViewCreated
						// clears that cache, so it normally runs once per visit to this screen.
						if (PrefsStore.getString(getActivity(),
                                "curr_platform_info", "").length() == 0) {
							requestOrgan();
						}
					} else {
						navigateAfterLogin();
					}

				} else if (model != null && model.getRet() == 6) {
					dismissLoadingDialog();
					DialogHelper.showLoadingDialog(model.getMsg(),
							getActivity(), messageHandler);
				} else if (model != null && (model.getRet() == 1002 || model.getRet() == 2
						|| model.getRet() == 1000)) {
					// Trace of the retry: the stored credentials were rejected, so they are wiped
					// and doLogin runs again. With the keys now empty, doLogin takes its fallback
					// path and sets loginMode to 0. A second rejection therefore shows the dialog
					// below instead of looping.
					if (loginMode == defaultMode) {
						PrefsStore.putString(getActivity(),
								"merchant_public_key", "");
						if (AppData.isPartnerGBuild) {
						PrefsStore.remove(getActivity(),
								"cache_login_time");
						}
						PrefsStore.putString(getActivity(),
								"aes_key", "");
						PrefsStore.putString(getActivity(),
								"token", "");
						PrefsStore.putString(getActivity(),
								"mct_no", "");
						PrefsStore.putString(getActivity(),
								"tml_token", "");


						doLogin(accountView
										.getText().toString()
										.trim(), passwordView
										.getText().toString()
										.trim());

					} else {
						dismissLoadingDialog();
						DialogHelper.showMessageDialog(
								model.getRet() == 1002 ? getString(R.string.user_or_pwd_noright)
										: model.getMsg(),
								2, getActivity(),
								messageHandler);
					}
				} else if (model != null && model.getRet() == 1003) {
					dismissLoadingDialog();
					DialogHelper
							.showMessageDialog(
									AppData.isPartnerNBuild ? "" + model.getMsg()
											: getString(R.string.user_or_pwd_noright),
									2, getActivity(),
									messageHandler);
					failedLoginCount++;
					if (failedLoginCount >= 3) {
						setVerifCodeVisible(true, !verifCodeShown);
						if (!verifCodeShown) {
							verifCodeShown = true;
						}
					} else {
						// The date is saved only on the first two failures. onViewCreated compares
						// it with today to decide whether the saved count still applies, so a
						// count from an earlier day is dropped.
						PrefsStore.putString(getActivity(),
								"verifCodeDate", ScreenUtil
										.formatDate(AppData.getInstance()
                                                .getCurrentTime() * 1000L));
					}
					// the failure count is stored only up to the third failure
					if (failedLoginCount <= 3) {
						PrefsStore.putInt(getActivity(), "verifCodeTime",
								failedLoginCount);
					}
				} else if (model != null) {
					dismissLoadingDialog();
					DialogHelper
							.showMessageDialog("" + model.getMsg(),
									2, getActivity(),
									messageHandler);

				} else {
					dismissLoadingDialog();
					DialogHelper.showMessageDialog(
							(getString(R.string.returnerror)),
							2, getActivity(),
							messageHandler);
				}
			}
			// Reached by every outcome that does not return early, so the button is usable again
			// after any error or after the success path finishes.
			loginButton.setClickable(true);
			break;
		}
		// These replies only hide the loading dialog. requestState is left unchanged.
		case 6186:
		case 6187:
			dismissLoadingDialog();
			break;
		// Handles the version-check reply. A missing ver_num counts as version 0, which never
		// triggers an update. A release time in the future cancels the prompt. An update is
		// offered only when the installed version code is below ver_num.
		case 6188: {
			if (!AppData.isRelease) {
				ImageFileUtil.writeLog("", "checkVersionSuc");
			}
			dismissLoadingDialog();
			String info = msg.obj.toString();
			try {
				updateModel = AppData.gson.fromJson(info,
						UpdateModel.class);
				int version = 0;
				if (updateModel != null
						&& updateModel.getVer_num() != null) {
					version = Integer
							.parseInt(updateModel.getVer_num());
				}
				int currVersion = AppVersion.getVersionCode();
				if (!AppData.isRelease) {
					Logger.logInfo("versionInfo", info);
				}

				if (!TextUtils.isEmpty(updateModel.getRelease_time())) {
					long getTime = ScreenUtil.toSeconds(
							updateModel.getRelease_time(),
							"yyyy-MM-dd HH:mm:ss");
					// The release time is parsed to seconds and compared with AppData's current
					// time. A positive value later than now means the version is not yet live, so
					// nothing is shown.
					if ((getTime > 0L)
							&& (getTime > AppData.getInstance().getCurrentTime())) {
						return;
					}
				}
				if (currVersion < version) {
					// 9999 is used when ver_min_num is empty or unparsable, which makes any newer
					// version a forced download. For example, with version code 40, ver_num 45 and
					// ver_min_num 42, 40 is at most 42, so the download starts at once.
					int minVersion = 9999;
					if (updateModel.getVer_min_num() != null
							&& updateModel.getVer_min_num().length() > 0) {
						try {
							minVersion = Integer.parseInt(updateModel
									.getVer_min_num());
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}

					// At or below the minimum the file service downloads the update immediately.
					// Above it, the user only gets a tip dialog with version number, release time
					// and description.
					if (currVersion <= minVersion) {
						String downUrl = updateModel.getDown_url();

						PosServiceLauncher.startFileService(
								getActivity(),
								downUrl.substring(downUrl.lastIndexOf("/") + 1),
								downUrl,
								messageHandler);
					} else {
						DialogHelper
								.showTipDialog(
										getString(R.string.update_info,
												updateModel.getVer_no(),
												updateModel.getRelease_time(),
												updateModel.getVer_desc()),
										getActivity(), messageHandler);
					}
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			break;
		}
		// Stores the terminal token from the decoded reply, starts HeartbeatService and continues
		// with navigateAfterLogin. Failures only show a dialog and do not re-enable anything.
		case 6198: {
			requestState = 0;
			dismissLoadingDialog();

			Object tipsResult = msg.obj;
			if (tipsResult != null) {
				String content = tipsResult.toString();


				Model model = null;
				try {
					model = AppData.gson.fromJson(content, Model.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (model != null && model.getRet() == 0) {
					try {
						String data = PayUtils.buildResponse(getActivity(), model);
						if (!TextUtils.isEmpty(data)) {
							JSONObject jsonObject = new JSONObject(data);
							PrefsStore.putString(getActivity(), "tml_token",
                                    jsonObject.getString("tml_token"));

							Intent tbhtIntent = new Intent(getActivity(),HeartbeatService.class);
							getActivity().startService(tbhtIntent);
							Logger.logInfo("startHeartBeat", "");
							navigateAfterLogin();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (model != null) {
					DialogHelper.showMessageDialog(
							model.getMsg(), 2, getActivity(),
							messageHandler);
				} else {
					DialogHelper.showMessageDialog((getString(R.string.returnerror)),
							2, getActivity(), messageHandler);
				}
			}
			break;
		}
		// Handles the terminal reply. It records whether tml_no changed, stores the new tml_no,
		// sets the trial or activation flags from cdkey, then calls requestTerminalOnline. Any
		// parse failure returns early with an error dialog, so the online request runs only after
		// a fully read reply.
		case 6288: {
			requestState = 0;
            Object tryResult = msg.obj;
            if (tryResult != null) {
                String content = tryResult.toString();
                Model model = null;
                try {
                    model = AppData.gson.fromJson(content, Model.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (model != null && model.getRet() == 0) {
                    try {
                        String data = PayUtils.buildResponse(
                                getActivity(), model);
                        if (!TextUtils.isEmpty(data)) {
                            JSONObject jsonObject = new JSONObject(data);

                            // A tml_no different from the stored one, including a first login
                            // where none is stored, turns tmlUnchanged false. navigateAfterLogin
                            // then routes to initialization.
                            if (!jsonObject.getString("tml_no").equals(
                                    PrefsStore.getString(getActivity(),
                                            "tml_no", ""))) {
                                tmlUnchanged = false;
                            }
                            PrefsStore.putString(getActivity(),
                                    "tml_no",
                                    jsonObject.getString("tml_no"));
                            // An empty cdkey or the text "null" means trial use: add_days goes to
                            // "try" and isAtv becomes false. Any other value marks the terminal
                            // activated and clears "try".
                            if (TextUtils.isEmpty(jsonObject
                                    .getString("cdkey")) || "null".equals(jsonObject.getString("cdkey"))) {
								PrefsStore.putString(getActivity(), "try", jsonObject.getString("add_days"));
								PrefsStore.putBoolean(getActivity(), "isAtv", false);
							} else {
                                dismissLoadingDialog();
								PrefsStore.putBoolean(getActivity(), "isAtv", true);
								PrefsStore.putString(getActivity(), "try", "");
                            }
						}
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissLoadingDialog();
                        DialogHelper.showMessageDialog((getString(R.string.returnerror)),
                                2, getActivity(), messageHandler);
                        return;
                    }
                    requestTerminalOnline();
                } else if (model != null) {
                    dismissLoadingDialog();
                    DialogHelper.showMessageDialog(
                            model.getMsg(), 2, getActivity(),
                            messageHandler);
                } else {
                    dismissLoadingDialog();
                    DialogHelper.showMessageDialog((getString(R.string.returnerror)),
                            2, getActivity(), messageHandler);
                }
			}
			break;
		}
		// On ret 0 the reply is passed to saveUserInfo. Failures are ignored without any dialog.
		case 6298: {
			Object result = msg.obj;
			if (result != null) {
				String content = result.toString();
				Model model = null;
				try {
					model = AppData.gson.fromJson(content, Model.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (model != null && model.getRet() == 0) {
					saveUserInfo(model);
				}
			}
			break;
		}
		case 6397:
			Logger.logInfo("LoginFragment", "Tips interface result:error!!");
			// falls through to the result handling below
		case 6398: {
			// Both reply codes parse the same JSON. A protocol URL is opened only when errcode is
			// 0.
			requestState = 0;
			Object tipsObj = msg.obj;
			if (tipsObj != null) {
				String content = tipsObj.toString();
				Logger.logInfo("LoginFragment", "Tips interface result:" + content);
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(content);

					if (jsonObject.getInt("errcode") == 0) {
						JSONObject jsonObjectData = jsonObject
								.getJSONObject("data");
						String protocolId = jsonObjectData.optString("id");
						String protocolUrl = jsonObjectData
								.optString("tips_url");
						String dbClId = PrefsStore.getString(getActivity(),
								"protocol_id", "");

						// Not yet agreed: store the id and show the protocol. Already agreed but
						// the id is empty or different, for example stored "7" and received "8":
						// reset the agreement and show it again. Agreed with the same id: nothing
						// happens.
						if (!PrefsStore.getBoolean(getActivity(), "is_agree_protocol", false)) {
							PrefsStore.putString(getActivity(), "protocol_id", protocolId);
							((LoginActivity) getActivity())
									.openAuthWebView(protocolUrl);
						} else if (TextUtils.isEmpty(dbClId)
								|| !dbClId.equals(protocolId)) {
							PrefsStore.putString(getActivity(), "protocol_id", protocolId);
							PrefsStore.putBoolean(getActivity(), "is_agree_protocol", false);
							((LoginActivity) getActivity())
									.openAuthWebView(protocolUrl);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
		// Only arg1 15 is handled. arg2 0 means success, and any other value refreshes the server
		// URL before showing the supplied message or a generic init error.
		case 14696:
			if (msg.arg1 != 15) {
				return;
			}
			if (!AppData.isRelease) {
				ImageFileUtil.writeLog("", "PosServiceRecvMsg_"
						+ msg.arg2);
			}
			if (msg.arg2 == 0) {
				// With finishAfterInit the activity simply closes. Otherwise navigateAfterLogin
				// picks the next screen.
				if (AppData.finishAfterInit) {
					getActivity().finish();
				} else {
					navigateAfterLogin();
				}
			} else {
				if (msg.obj != null) {
					AppData.getInstance().updateServerUrl(getActivity());
					dismissLoadingDialog();
					DialogHelper
							.showMessageDialog(msg.obj.toString(),
									2, getActivity(),
									messageHandler);
				} else {
					AppData.getInstance().updateServerUrl(getActivity());
					dismissLoadingDialog();
					DialogHelper
							.showMessageDialog((getString(R.string.init_err_please_try)),
									2, getActivity(),
									messageHandler);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the terminal-online request. The data field is an AES encryption, with the stored
	 * aes_key, of the encoded device code and tml_no. The sign is the RSA-encrypted, hex-encoded
	 * MD5 of the encoded token parameters followed by the encoded data parameters. The token is
	 * also sent in the query string, and failures are only printed.
	 */
	private void requestTerminalOnline() {
		List<NameValuePair> formParams = ParamListFactory.create();
		try {
			Map<String, String> params = new HashMap<>();
			params.put("token", PrefsStore.getString(getActivity(),
					"token", ""));
			String strParams = ParamEncoder.encode(params);
			Map<String, String> dataParams = new HashMap<>();
			dataParams.put("device_code",
                    ScreenUtil.getDeviceCode(getActivity()));
			dataParams.put("tml_no",
					PrefsStore.getString(getActivity(), "tml_no", ""));
			String dataStr = Crypto.aesEncrypt(
					ParamEncoder.encode(dataParams),
					PrefsStore.getString(getActivity(), "aes_key", ""));
			formParams.add(new BasicNameValuePair("data", dataStr));
			Map<String, String> headParams = new HashMap<>();
			headParams.put("data", dataStr);
			// The MD5 input is the concatenation of two encodings, the token map first and then
			// the data map. Reversing them would change the digest.
			String headMd5 = Crypto.md5(strParams
					+ ParamEncoder.encode(headParams));
			String sign = Crypto.toHex(Crypto.rsaEncrypt(headMd5.getBytes(),
					PrefsStore.getString(getActivity(), "merchant_public_key",
							"")));
			formParams.add(new BasicNameValuePair("sign", sign));

			HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(
					formParams);
			TaskManager.getInstance().submit(getActivity(),
					AppData.serverUrl + "/terminal/online?token="
							+ PrefsStore.getString(getActivity(), "token", ""),
					0, onlineNotifier, taskFactory);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With the forbid flag set the permission is only checked, not requested. If it is missing the
	 * version check is skipped and the loading dialog closed. Otherwise checkPermission with
	 * request code 9602 either confirms the permission at once, which registers the network
	 * receiver and checks the version, or starts a request whose answer reaches
	 * onRequestPermissionsResult.
	 */
	private void checkStoragePermission() {
        if (PrefsStore.getBoolean(getActivity(),
                "permission_write_external_forbid", false)) {
            if (ScreenUtil.hasPermission(getActivity(),
                    "android.permission.WRITE_EXTERNAL_STORAGE")) {
                setVersionChecked();
            } else {
                dismissLoadingDialog();
            }
        } else {
            if (PermissionHelper.checkPermission(getActivity(),
                    handler, 9602, false, 0)) {
                ((LoginActivity) getActivity()).registerNetworkReceiver();
                setVersionChecked();
            }
        }
    }

	/**
	 * Chooses the screen after login. A default token gets locale and currency defaults by build
	 * flag and goes straight to the main screen. Otherwise a changed terminal drops the merchant
	 * key, and the presence of that key decides between the main screen and InitializationActivity
	 * step 6.
	 */
	private void navigateAfterLogin() {
		PrefsStore.putLong(getActivity(), "loginTime", System.currentTimeMillis());

		if (UserPrefs.isDefaultToken(getActivity())) {
			if (AppData.isHkBuild) {
				PrefsStore.putString(
						getActivity(),
						"language",
						getString(
								R.string.chinese_hk));
				PrefsStore.putString(getActivity(), "location",
						getString(
								R.string.china));
				PrefsStore.putString(getActivity(),
						"defaultCurrency",
						getString(R.string.gb));

				PrefsStore.putString(getActivity(),
						"usedCurrency",
						getString(R.string.gb));

				PrefsStore.putString(getActivity(),
						"currency",
						getString(R.string.gb));
			} else if (AppData.isJpBuild) {
				PrefsStore.putString(
						getActivity(),
						"language",
						getString(
								R.string.japanese));
				PrefsStore.putString(getActivity(), "location",
						getString(
								R.string.japan));
				PrefsStore.putString(getActivity(),
						"defaultCurrency",
						getString(R.string.ry));

				PrefsStore.putString(getActivity(),
						"usedCurrency",
						getString(R.string.ry));

				PrefsStore.putString(getActivity(),
						"currency",
						getString(R.string.ry));
			} else {
				PrefsStore.putString(getActivity(),
						"usedCurrency",
						getString(R.string.rmb));

				PrefsStore.putString(getActivity(),
						"currency",
						getString(R.string.rmb));
			}
			getActivity().startActivity(
					new Intent(getActivity(),
                            MainGroupActivity.class));
			getActivity().finish();
			return;
		}
		// A new terminal number invalidates the stored merchant key, so the check below sends the
		// user through initialization step 6 to set it up again.
		if (!tmlUnchanged) {
			PrefsStore.putString(getActivity(),
					"merchant_public_key", "");
			if (AppData.isPartnerGBuild) {
			PrefsStore.remove(getActivity(),
					"cache_login_time");
			}
		}

		if (!TextUtils.isEmpty(PrefsStore.getString(getActivity(),
				"merchant_public_key", ""))) {
			Intent i = new Intent(getActivity(), MainGroupActivity.class);
			getActivity().startActivity(i);
		} else {
			Intent intent = new Intent(getActivity(), InitializationActivity.class);
			intent.putExtra("step", 6);
			startActivity(intent);
		}
		getActivity().finish();
	}

	/**
	 * Shows the dialog if hidden. A non-null message replaces the text, while a null message keeps
	 * whatever text it had. Nothing happens before onViewCreated creates the dialog.
	 */
	private void showLoadingDialog(String msg) {
		if (loadingDialog != null) {
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
				if (msg == null) {
					return;
				}
			} else {
				if (msg == null) {
					return;
				}
			}
			loadingDialog.setMessage(msg);
		}
	}

	private void dismissLoadingDialog() {
		if (!AppData.isRelease) {
			ImageFileUtil.writeLog("", "LoginFragmentCloseDialog");
		}
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	
	/**
	 * Removes the in-flight task whose timestamp matches the tracked state. Nothing is removed
	 * when requestState is 0.
	 */
	final synchronized void cancelPendingRequest() {
		if (requestState != 0) {
			long timestamp = getTaskTimestamp(requestState);
			TaskManager.getInstance().removeByTimestamp(timestamp);
		}
	}

	/**
	 * Maps a state to the timestamp of the notifier used for that request. Any state other than 1,
	 * 2 or 3, stateOrgan included, returns 0 without reading a notifier.
	 */
	private long getTaskTimestamp(int stateCode) {
        TaskKey taskKey;
		switch (stateCode) {
		case 1:
            taskKey = oemVerNotifier;
			break;
		case 2:
            taskKey = userLoginNotifier;
			break;
		case 3:
            taskKey = tipsNotifier;
			break;

			default:
			return 0;
		}
		return taskKey.getTimestamp();
	}

	/**
	 * The field initializer runs when the fragment is constructed, before onViewCreated builds the
	 * notifiers and dialogs that receive this handler.
	 */
	Handler messageHandler = new LoginMessageHandler(this);

	/**
	 * Prefers the code from ScreenUtil. Only when that is null or empty does it ask
	 * TelephonyManager, and with no telephony service the result is an empty string.
	 */
	@SuppressLint({ "HardwareIds", "MissingPermission" })
	private String getDeviceId() {
		String result = ScreenUtil.getDeviceCode(getActivity());
		if (result == null || result.equals("")) {
			TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(
                    Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				result = telephonyManager.getDeviceId();
			} else {
				result = "";
			}
		}
		return result;
	}

	/**
	 * Requests the platform info that the 6112 branch caches. ServerRequest builds both the sign
	 * field and the query string from the stored token, and exceptions are only printed.
	 */
	private void requestOrgan() {
		requestState = stateOrgan;
		List<NameValuePair> formParams = ParamListFactory
				.create();
		try {
			Map<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("token", PrefsStore.getString(getActivity(),
					"token", ""));
			ServerRequest pr = new ServerRequest(getActivity(),headerParams,
					null);
			formParams.add(new BasicNameValuePair("sign",
					pr.buildSign()));
			HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(
					formParams);
			TaskManager.getInstance().submit(
					getActivity(),
					AppData.serverUrl + "/organ?"
							+ pr.buildQueryString(),
                    0, organNotifier,
					taskFactory);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sets the login logo by build flag, and the first matching flag wins. Some brands also resize
	 * the logo or restyle the checkbox and clear icons. When no flag matches, the logo URL comes
	 * from the cached curr_platform_info. onViewCreated calls this before it clears that cache, so
	 * the previous session's info is what is read.
	 */
	private void applyBrandLogo() {
		if (AppData.isCmbGz) {
			logoView.setImageResource(R.drawable.login_cmb_gz);
		} else if (AppData.isPartnerKBuild) {
			logoView.setImageResource(R.drawable.login_gdbank);
		} else if (AppData.isCmbCd) {
			logoView.setImageResource(R.drawable.login_cmb_cd);
		} else if (AppData.isPartnerABuild) {
			logoView.setImageResource(R.drawable.login_cmb);
			bkgLayout.setBackgroundResource(R.drawable.bkg_cmb);
		} else if (AppData.isPartnerBBuild) {
			logoView.setImageResource(R.drawable.logoin_gzbank);
		}  else if (AppData.isHbys) {
			logoView.setImageResource(R.drawable.login_hbys);
		} else if (AppData.isCsPingan) {
			logoView.setImageResource(R.drawable.login_cspingan);
		} else if (AppData.isPartnerGBuild) {
			logoView.setImageResource(R.drawable.login_srbank);
		} else if (AppData.isHnccb) {
			logoView.setImageResource(R.drawable.login_hnccb);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ToastUtil.dpToPx(getActivity(), 300),
                    ToastUtil.dpToPx(getActivity(), 150));
			layoutParams.gravity = Gravity.CENTER;
			logoView.setLayoutParams(layoutParams);
			logoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		} else if (AppData.isPinganHz) {
			logoView.setImageResource(R.drawable.login_pingan_hz);
		} else if (AppData.isPartnerCBuild) {
			logoView.setImageResource(R.drawable.login_title_sxnx);
		} else if (AppData.isPartnerDBuild) {
			logoView.setImageResource(R.drawable.login_hnsx);
		} else if (AppData.isPartnerNBuild) {
			logoView.setImageResource(ResourceLookup.getResourceId(
                    DrawableResources.class, "login_xjnx"));
		} else if (AppData.isTitleLogo) {
			logoView.setImageResource(ResourceLookup.getResourceId(
                    DrawableResources.class, "login_title_logo"));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ToastUtil.dpToPx(getActivity(), 330),
                    ToastUtil.dpToPx(getActivity(), 150));
			layoutParams.gravity = Gravity.CENTER;
			logoView.setLayoutParams(layoutParams);
			logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else if (AppData.isPartnerEBuild) {
			logoView.setImageResource(R.drawable.login_bou_logo);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ToastUtil.dpToPx(getActivity(), 250),
                    ToastUtil.dpToPx(getActivity(), 120));
			layoutParams.topMargin = ScreenUtil.scaleTextSize(getActivity(), 0.05f);
			layoutParams.gravity = Gravity.CENTER;
			logoView.setLayoutParams(layoutParams);
			logoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			bkgLayout
					.setBackgroundColor(getResources().getColor(R.color.light_white));
			rememberCheckBox.setTextColor(getResources().getColor(R.color.main_color));
			findPwdView.setTextColor(getResources().getColor(R.color.main_color));
			rememberCheckBox
					.setTextSize(ScreenUtil.scaleTextSize(getActivity(), 0.02f));
			findPwdView
					.setTextSize(ScreenUtil.scaleTextSize(getActivity(), 0.02f));
			rememberCheckBox.setButtonDrawable(null);
			Drawable drawable = getResources().getDrawable(R.drawable.checkbox);
			drawable.setBounds(0, 0, 50, 50);
			rememberCheckBox
					.setCompoundDrawables(drawable, null, null, null);
			rememberCheckBox.setCompoundDrawablePadding(20);
			clearAccountView.getLayoutParams().width = ToastUtil.dpToPx(getActivity(),
                    20);
			clearAccountView.getLayoutParams().height = ToastUtil.dpToPx(getActivity(),
                    20);
			clearPasswordView.getLayoutParams().width = ToastUtil.dpToPx(getActivity(),
                    20);
			clearPasswordView.getLayoutParams().height = ToastUtil.dpToPx(
                    getActivity(), 20);
		} else if (AppData.isPartnerLBuild) {
			logoView.setImageResource(ResourceLookup.getResourceId(
                    DrawableResources.class, "login_sznx"));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ToastUtil.dpToPx(getActivity(), 105),
                    ToastUtil.dpToPx(getActivity(), 170));
			layoutParams.gravity = Gravity.CENTER;
			logoView.setLayoutParams(layoutParams);
			logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else if (AppData.isPartnerHBuild) {
			logoView.setImageResource(R.drawable.login_xrcb);
		} else if (AppData.isPartnerIBuild) {
			logoView.setImageResource(ResourceLookup.getResourceId(
                    DrawableResources.class, "login_sxfq"));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ToastUtil.dpToPx(getActivity(), 230),
                    ToastUtil.dpToPx(getActivity(), 150));
			layoutParams.gravity = Gravity.CENTER;
			logoView.setLayoutParams(layoutParams);
			logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else if ("com.brilavo.smartphonepos.kelaihui.jhjd".equals(getActivity().getPackageName())) {
            logoView.setImageResource(ResourceLookup.getResourceId(
                    DrawableResources.class, "login_jhjd"));
        }
		else {
			// Fallback branch. The cached JSON is read as a string map, and only its "logo" entry
			// is used. Unparsable JSON is erased so later calls do not fail again, and the method
			// returns with the logo left blank.
			String info = PrefsStore.getString(getActivity(),
					"curr_platform_info", "");
			logoView.setImageBitmap(null);
			if (info != null && info.length() > 0) {
				Map<String, String> infoMap = null;
				try {
					Type mapType = new StringMapTypeToken(this)
							.getType();
					infoMap = AppData.gson.fromJson(info, mapType);
				} catch (JsonSyntaxException e) {
					PrefsStore.putString(getActivity(), "curr_platform_info", "");
					e.printStackTrace();
				}

				if (infoMap == null) {
					return;
				}

				logoView.setTag(1);
				String logoUrl = infoMap.get("logo");
				// The result of display is set directly. A null result leaves the logo empty.
				Bitmap bitmap = AppData.deviceHelper.display(logoUrl,
						logoView, 1, true);
				if (bitmap != null) {
					logoView.setImageBitmap(bitmap);
				} else {
					logoView.setImageBitmap(null);
				}
			} else {
				logoView.setImageBitmap(null);
			}
		}
	}

	/**
	 * Posts an empty form to the tips endpoint with tipsNotifier. The 6397 and 6398 branches read
	 * the reply to decide whether to show the protocol page.
	 */
	private void requestTips() {

		requestState = stateTips;
		try {
			List<NameValuePair> formParams = ParamListFactory.create();
			HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(formParams);
			TaskManager.getInstance().submit(getActivity(), AppData.serverUrl
					+ "/tips/tips", 0, tipsNotifier, taskFactory);
		} catch (Exception e) {
			Logger.logException("loginException", e);
			if (!AppData.isRelease) {
				ImageFileUtil.writeLog("", "loginException");
			}
		}
	}

	/**
	 * Every message is first offered to PermissionHelper.requestPermissions2. Then a 4027 or 4028
	 * message with arg1 257 closes the activity, matching the 4028 handling in handleLoginMessage.
	 */
	@Override
	protected void processMessage(Message msg) {
		PermissionHelper.requestPermissions2(this, msg);

		switch (msg.what) {
		case 4027:
			if (msg.arg1 == 257) {
				getActivity().finish();
			}
			break;
		case 4028:
			if (msg.arg1 == 257) {
				getActivity().finish();
			}
			break;

			default:
			break;
		}
	}

	/**
	 * Sizes the form from screen proportions through ScreenUtil.scaleTextSize. Tablets first get
	 * larger text and padding. The common sizing after the tablet block then sets margins and
	 * heights again, so those values replace the tablet ones.
	 */
	@Override
	protected void initView(View view) {
		if (ScreenUtil.isTablet(getActivity())) {
			int itemHeight = (int) ScreenSizes
					.getHugeSize(getActivity());
            int contentMargin;
            int itemOffset;
			accountLayout.getLayoutParams().height = itemHeight;
			passwordLayout.getLayoutParams().height = itemHeight;

			loginButton.getLayoutParams().height = ScreenUtil
					.scaleTextSize(getActivity(), 0.072f);

			findPwdView.setTextSize(ScreenUtil.scaleTextSize(
                    getActivity(), 0.025f));
			loginButton.setTextSize(ScreenUtil.scaleTextSize(
                    getActivity(), 0.025f));

         	float textSize = ScreenUtil.scaleTextSize(getActivity(), 0.028f);
			accountView.setTextSize(textSize);
			passwordView.setTextSize(textSize);
			int paddingLeft = ScreenUtil.scaleTextSize(getActivity(), 0.023f);
            contentMargin = ScreenUtil.scaleTextSize(getActivity(), 0.031f);
			accountView.setPadding(paddingLeft, 0, paddingLeft, 0);
			passwordView.setPadding(paddingLeft, 0, paddingLeft, 0);

            itemOffset = ScreenUtil.scaleTextSize(getActivity(), 0.023f);
            ((ViewGroup.MarginLayoutParams) passwordLayout.getLayoutParams()).topMargin = itemOffset;
            ((ViewGroup.MarginLayoutParams) loginButton.getLayoutParams()).topMargin = itemOffset * 2;
            ((ViewGroup.MarginLayoutParams) findPwdView.getLayoutParams()).topMargin = itemOffset;
		}
        // Heights and margins set from here on apply on every device and override the matching
        // tablet values above. Partner E then shrinks the text and the button height once more.
        int itemOffset = ScreenUtil.scaleTextSize(getActivity(), 0.0234f);
		((ViewGroup.MarginLayoutParams) passwordLayout.getLayoutParams()).topMargin = itemOffset;
		((ViewGroup.MarginLayoutParams) loginButton.getLayoutParams()).topMargin = itemOffset;

        View findPwdLayout = view.findViewById(R.id.findPwdLayout);
        ((ViewGroup.MarginLayoutParams) findPwdLayout.getLayoutParams()).topMargin = itemOffset;
		
		itemOffset = ScreenUtil.scaleTextSize(getActivity(), 0.0781f);
		accountLayout.getLayoutParams().height = itemOffset;
		passwordLayout.getLayoutParams().height = itemOffset;
		loginButton.getLayoutParams().height = itemOffset;

        TextView accountItemView = (TextView) view
				.findViewById(R.id.accountItemView);
        TextView passwordItemView = (TextView) view
				.findViewById(R.id.passwordItemView);
		if (AppData.isPartnerEBuild) {
			accountItemView
					.setTextSize(ScreenUtil.scaleTextSize(getActivity(), 0.02f));
			passwordItemView
					.setTextSize(ScreenUtil.scaleTextSize(getActivity(), 0.02f));
			accountView
					.setTextSize(ScreenUtil.scaleTextSize(getActivity(), 0.02f));
			passwordView
					.setTextSize(ScreenUtil.scaleTextSize(getActivity(), 0.02f));
			loginButton
					.setTextSize(ScreenUtil.scaleTextSize(getActivity(), 0.02f));
			loginButton.getLayoutParams().height = ScreenUtil
					.scaleTextSize(getActivity(), 0.06f);
		}
		// measure(0, 0) measures both labels unconstrained. Giving both the larger width keeps the
		// account and password fields left-aligned with each other.
		accountItemView.measure(0, 0);
		passwordItemView.measure(0, 0);
        int width = accountItemView.getMeasuredWidth() > passwordItemView.getMeasuredWidth() ? accountItemView
				.getMeasuredWidth() : passwordItemView.getMeasuredWidth();
        accountItemView.getLayoutParams().width = width;
		passwordItemView.getLayoutParams().width = width;

		((ViewGroup.MarginLayoutParams) logoView.getLayoutParams()).topMargin = AppData.logoTopMargin;
	}

	/**
	 * Sets the title through titleInterface when one is attached.
	 */
	@Override
	public void refreshData() {
		if (titleInterface != null) {
			titleInterface.setTitle(getString(R.string.login));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.login_layout, container, false);
	}

	TaskKey pendingTaskKey = null;

	/**
	 * Wires the login form in a fixed order. Views and keyboards are bound first, then the
	 * verification state and notifiers. The loading dialog is shown and checkStoragePermission may
	 * start the version request, which needs oemVerNotifier and loadingDialog already built.
	 * Finally the session is reset and remembered credentials are restored.
	 */
	@Override
	public void onViewCreated(View view,final Bundle savedInstanceState) {
		
		titleInterface.setRightVisible(false);
		accountView = view.findViewById(R.id.phoneEditView);
		passwordLayout = view.findViewById(R.id.passwordLayout);
		loginButton = view.findViewById(R.id.loginButton);
		clearAccountView = view.findViewById(R.id.clear_account);
		accountLayout = view.findViewById(R.id.phoneLayout);
		passwordView = view.findViewById(R.id.passwordEditView);
		clearPasswordView = view
				.findViewById(R.id.clear_password);
		checkCodeButton = view
				.findViewById(R.id.checkCodeButton);
		selfParamsButton = view
				.findViewById(R.id.selfParamsButton);
		findPwdView = view.findViewById(R.id.findPwdTxtView);
		rememberCheckBox = view.findViewById(R.id.checkbox);
		logoView = view.findViewById(R.id.logoImageView);
		verifCodeLayout = view.findViewById(R.id.verifCodeLayout);
		codeImageView = view.findViewById(R.id.codeImageView);
		verifCodeEdit = view.findViewById(R.id.verifCodeEditText);
        safetyLayout = view.findViewById(R.id.safetyLayout);
		if (AppData.showSafetyTips) {
			safetyLayout.setVisibility(View.VISIBLE);
		} else {
			safetyLayout.setVisibility(View.GONE);
		}

		// The visitor button gets a listener but is hidden here, so its onClick branch only runs
		// if something makes it visible.
		View visitorBtn = view.findViewById(R.id.visitor);
		visitorBtn.setOnClickListener(this);
		visitorBtn.setVisibility(View.GONE);

		View regBtn = view.findViewById(R.id.register);
		regBtn.setOnClickListener(this);
		privacyButton = view.findViewById(R.id.privacy_policy);
		if (AppData.isPartnerBBuild) {
			privacyButton.setVisibility(View.VISIBLE);
		}
		privacyButton.setOnClickListener(this);
		bkgLayout = view.findViewById(R.id.bkg);

		this.keyboardView = view.findViewById(R.id.keyboard_view);
		this.keyboardContainer = (LinearLayout) view
				.findViewById(R.id.ll_keyboard);
		this.scrollView = view.findViewById(R.id.scrollView);
		this.accountView
				.setOnTouchListener(new AccountTouchListener(this));
		this.passwordView
				.setOnTouchListener(new PasswordTouchListener(this));
		this.accountView
				.setOnKeyboardListener(new ScrollViewKeyboardListener(this));

		this.passwordView.attach(this.keyboardContainer,
				this.keyboardView, true);
		this.passwordView.setOnKeyboardListener(new PasswordScrollViewKeyboardListener(this));



		// Each loop shuffles keys by drawing a random index below leftSize and then moving the
		// last remaining entry into the drawn slot. For digits, drawing index 4 of 9 gives key 5,
		// and 9 moves into slot 4 for the next draw. No key repeats.
		if (AppData.randomKeyboard) {
			// shuffle the key layouts of the secure keyboard
			List<KeyItem> numRandomKeys = new ArrayList<KeyItem>();
			SecureRandom random = new SecureRandom();
			int[] numTemp = { 1, 2, 3, 4, 5, 6, 7, 8, 9 };
			int leftSize = 9;
			for (int i = 0; i < 9; i++) {
				KeyItem key = new KeyItem();
				int temp = random.nextInt(leftSize);
				key.setLabel(numTemp[temp] + "");
				// Adding 48 turns the digit into its character code, so 5 becomes 53, the code of
				// '5'.
				key.setCode(numTemp[temp] + 48);
				numTemp[temp] = numTemp[leftSize - 1];
				leftSize--;
				numRandomKeys.add(key);
			}
			// Both fields receive the same lists, so the account and password keyboards show one
			// shared layout for this screen.
			accountView.setNumRandomValue(numRandomKeys);


			passwordView.setNumRandomValue(numRandomKeys);

			List<KeyItem> englishRandomKeys = new ArrayList<KeyItem>();
			char[] temps = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i',
					'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't',
					'u', 'v', 'w', 'x', 'y', 'z' };
			leftSize = 26;
			for (int i = 0; i < 26; i++) {
				KeyItem key = new KeyItem();
				int temp = random.nextInt(leftSize);
				key.setLabel(temps[temp] + "");
				key.setCode(temps[temp]);
				temps[temp] = temps[leftSize - 1];
				leftSize--;
				englishRandomKeys.add(key);
			}
			accountView.setEnglishRandomValue(englishRandomKeys);

			passwordView.setEnglishRandomValue(englishRandomKeys);

			List<KeyItem> specialRandomKeys = new ArrayList<KeyItem>();
			char[] specialTemps = { '[', ']', '{', '}', '^',
					'*', '+', '=', '-', '/', ':', ';', '(', ')', '$',
					'%', '@', '.', ',', '?', '!', '`', '\\', '|', '~',
					'_', '\u00a5', '&', '#', '"', '<', '>' };
			leftSize = 28;
			for (int i = 0; i < 28; i++) {
				KeyItem key = new KeyItem();
				int temp = random.nextInt(leftSize);
				key.setLabel(specialTemps[temp] + "");
				key.setCode(specialTemps[temp]);
				specialTemps[temp] = specialTemps[leftSize - 1];
				leftSize--;
				specialRandomKeys.add(key);
			}
			accountView.setSymbolRandomValue(specialRandomKeys);
			passwordView.setSymbolRandomValue(specialRandomKeys);
		}
		ScreenUtil.bindEditView(getActivity(), accountView);
		ScreenUtil.bindEditView(getActivity(), passwordView);
		if ("com.brilavo.smartphonepos.changshapoc".equals(getActivity().getPackageName())) {
			view.findViewById(R.id.register).setVisibility(View.VISIBLE);

		} else {
			view.findViewById(R.id.register).setVisibility(View.GONE);
		}

		accountView.addTextChangedListener(new TitleTextWatcher(this));
		passwordView.setTransformationMethod(new PasswordMaskTransformation());
		passwordView.addTextChangedListener(new SubtitleTextWatcher(this));

		clearAccountView.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		accountLayout.setOnClickListener(this);
		passwordLayout.setOnClickListener(this);
		clearPasswordView.setOnClickListener(this);
		findPwdView.setOnClickListener(this);
		selfParamsButton.setOnClickListener(this);

		titleInterface.setLeftVisible(false);


		checkCodeButton.setOnClickListener(this);

        // The stored failure count applies only if it was saved on today's date. A different date
        // starts from zero with the code hidden. The same date restores the count and shows the
        // code once it reaches 3, without the fade.
        String verifCodeTimeDate = PrefsStore.getString(getActivity(),
                "verifCodeDate", "");
        String verifCodeCurrDate = ScreenUtil.formatDate(AppData
				.getInstance().getCurrentTime() * 1000L);

		if (!verifCodeTimeDate.equals(verifCodeCurrDate)) {
			failedLoginCount = 0;
			setVerifCodeVisible(false, false);
		} else {
			failedLoginCount = PrefsStore.getInt(getActivity(), "verifCodeTime", 0);
			if (failedLoginCount >= 3) {
				setVerifCodeVisible(true, false);
			} else {
				setVerifCodeVisible(false, false);
			}
		}

		// Every notifier shares the fragment tag, so onDestroy can remove all of them through
		// removeByKey(tag). They must exist before any request method below is called.
		userLoginNotifier = new NetDownloadNotifier(getActivity(), tag, messageHandler);
		tipsNotifier = new NetHeartbeatNotifier(getActivity(), tag, messageHandler);
		oemVerNotifier = new NetPingNotifier(getActivity(), tag, messageHandler);
		onlineNotifier = new NetAuthNotifier(getActivity(), tag, messageHandler);
		socketNotifier = new NetSocketNotifier(getActivity(), tag, messageHandler);
		timeoutNotifier = new NetTimeoutNotifier(getActivity(), tag, messageHandler);

		loginNotifier = new NetLoginNotifier(getActivity(), tag, messageHandler);
		organNotifier = new NetStatusReporter(getActivity(), tag, messageHandler);
		Typeface typeface = AppData.typeface;
		if (typeface != null) {
			accountView.setTypeface(typeface);
			passwordView.setTypeface(AppData.typeface);
		}

		// The dialog cannot be dismissed by the back key. It closes through dismissLoadingDialog
		// in the reply branches or when storage permission is refused.
		loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
		loadingDialog.setOnCancelListener(new LoginCancelListener(this));
		loadingDialog.setCancelable(false);

		showLoadingDialog(getString(R.string.checking));

		checkStoragePermission();

		// applyBrandLogo must run before curr_platform_info is cleared a few lines below, or the
		// fallback logo lookup would always find an empty cache.
		applyBrandLogo();

		initView(view);

		// Clears session data so nothing from a previous login is visible: saved user data,
		// session data, user info and the cached platform info.
		UserPrefs userPrefs = new UserPrefs(getActivity());
		userPrefs.saveUserData("");
		
		AppData.getInstance().sessionData = null;
		AppData.getInstance().userInfo = new UserInfoModel();
		
		AppData.getInstance().updateServerUrl(getActivity());
		PrefsStore.putString(getActivity(), "curr_platform_info", "");
		AntiHijackingManager.getInstance().setDisabled(false);
		String userName = PrefsStore.getString(getActivity(), "text_phone_num", "");

		// The account is restored whenever one was saved. The password is filled only when the
		// remember box was checked at the last successful login.
		rememberCheckBox.setChecked(PrefsStore.getBoolean(getActivity(), "checkbox", false));
		if (!TextUtils.isEmpty(userName)) {
			accountView.setText(userName);
			if (PrefsStore.getBoolean(getActivity(), "checkbox", false)) {
				passwordView.setText(PrefsStore.getString(getActivity(), "password", ""));
			}
		}

		LogUtil2.logPageView(getActivity());

		// Partner L and D builds run chmodRecursive over the app's data directory on every visit
		// to this screen.
		if (AppData.isPartnerLBuild || AppData.isPartnerDBuild) {
			File dir = new File("/data/data/" + getActivity().getPackageName());
			ImageFileUtil.chmodRecursive(dir);
		}

		// Only partner G builds ask for the tips and protocol info at start.
		if (AppData.isPartnerGBuild) {
			requestTips();
		}
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Requests the version info from the parent of serverUrl: everything after its last slash is
	 * dropped before "/oemver?type=" and updateTag are appended. The 6188 branch handles the
	 * reply.
	 */
	@Override
	protected void setVersionChecked() {
		super.setVersionChecked();
		requestState = stateOemVersion;
		List<NameValuePair> formParams = ParamListFactory.create();
		try {
			HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(
					formParams);
			TaskManager
					.getInstance()
					.submit(getActivity(),
							AppData.serverUrl.substring(0,
									AppData.serverUrl.lastIndexOf("/"))
									+ "/oemver?type=" + AppData.updateTag,
                            0, oemVerNotifier,
							taskFactory);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkCodeButton:
			checkCodeClicks++;
			// The counter passes 5 on the sixth quick tap. It resets to zero and, for a default
			// token, wipes the stored credentials before showing the device id.
			if (checkCodeClicks > 5) {
				checkCodeClicks = 0;
				if (UserPrefs.isDefaultToken(getActivity())) {
					PrefsStore.putString(getActivity(),
							"merchant_public_key", "");
					if (AppData.isPartnerGBuild) {
					PrefsStore.remove(getActivity(),
							"cache_login_time");
					}
					PrefsStore.putString(getActivity(),
							"aes_key", "");
					PrefsStore.putString(getActivity(),
							"token", "");
					PrefsStore.putString(getActivity(),
							"mct_no", "");
					PrefsStore.putString(getActivity(),
							"tml_token", "");
				}

				DialogHelper.showMessageDialog(getDeviceId(),
						1, getActivity(), messageHandler);
			}
			// Removing the pending reset and posting a new one restarts the 500 ms window on every
			// tap. A pause longer than that sets the counter back to zero.
			messageHandler.removeCallbacks(clearFirstFlagTask);
			messageHandler.postDelayed(clearFirstFlagTask, 500);
			break;
		case R.id.selfParamsButton:
			selfParamsClicks++;
			if (selfParamsClicks > 5) {
				selfParamsClicks = 0;
				// nextInt(90000000) plus 10000000 gives 10000000 to 99999999, so the code always
				// has eight digits and parses as a positive int in the 4067 branch.
				selfParamsCode = "" + (new SecureRandom().nextInt(90000000) + 10000000);
				InputCodeDialog dlg = new InputCodeDialog(getActivity(),
                        R.style.dialogstyle2, 1, selfParamsCode, "", messageHandler);
				dlg.show();

			}
			messageHandler.removeCallbacks(clearSecondFlagTask);
			messageHandler.postDelayed(clearSecondFlagTask, 500);
			break;

		case R.id.privacy_policy: {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("url", "http://bank.example/privacy.html");
			startActivity(intent);
			break;
		}
		// Points serverUrl at a fixed endpoint, writes fixed session values and starts the
		// location service. No login request is sent.
		case R.id.visitor:
			AppData.serverUrl = "http://openapi.payment.example/mct1";
			this.showLoadingDialog(getString(R.string.loading));
			PrefsStore.putString(getActivity(), "token", "12345678901234567890123456789012");
			PrefsStore.putString(getActivity(), "merchant_public_key",
					ParamEncoder.loadProperties(getActivity(), "key.properties").getProperty("tlinx_public_key"));
			PrefsStore.putString(getActivity(), "aes_key", "12345678901234567890123456789012");
			PrefsStore.putString(getActivity(), "tml_no", "1234567890");
			PrefsStore.putString(getActivity(), "tml_token", "12345678901234567890123456789012");

			PosServiceLauncher
					.startServiceForLocation(getActivity(), messageHandler);
			break;
		// Clears all stored merchant credentials before opening RegisterActivity, so the
		// registered account starts on the first-login path.
		case R.id.register: {
			PrefsStore.putString(getActivity(),
					"merchant_public_key", "");
			if (AppData.isPartnerGBuild) {
			PrefsStore.remove(getActivity(),
					"cache_login_time");
			}
			PrefsStore.putString(getActivity(),
					"aes_key", "");
			PrefsStore.putString(getActivity(),
					"token", "");
			PrefsStore.putString(getActivity(),
					"mct_no", "");
			PrefsStore.putString(getActivity(),
					"tml_token", "");

			Intent i = new Intent(getActivity(), RegisterActivity.class);

			getActivity().startActivity(i);
			getActivity().finish();
			break;
		}
		// Validates input in order: a non-empty account, the devtest shortcut, a non-empty
		// password of at least six characters after trimming, and the verification code once three
		// failures are counted. It then disables the button, shows the spinner and runs
		// LoginDataLoader on a new thread.
		case R.id.loginButton:
			String account = accountView.getText().toString().trim();
			String password = passwordView.getText().toString().trim();
			if (TextUtils.isEmpty(account)) {
				ToastUtil.show(getActivity(), getString(R.string.account_not_null));
				return;
			} else {
				// With allowDevTestAccount, demotest skips the password checks and the server
				// login. It writes fixed session values and starts the location service directly.
				if (AppData.allowDevTestAccount && "demotest".equals(account)) {
					showLoadingDialog(getString(R.string.loading));
					PrefsStore.putString(getActivity(), "token",
							"12345678901234567890123456789012");
					PrefsStore.putString(getActivity(), "merchant_public_key",
							ParamEncoder.loadProperties(getActivity(), "key.properties").getProperty("tlinx_public_key"));
					PrefsStore.putString(getActivity(), "aes_key",
							"12345678901234567890123456789012");
					PrefsStore.putString(getActivity(), "tml_no", "1234567890");
					PrefsStore.putString(getActivity(), "tml_token",
							"12345678901234567890123456789012");

					PosServiceLauncher
							.startServiceForLocation(getActivity(), messageHandler);
					return;
				}
			}

			if (TextUtils.isEmpty(password)) {
				ToastUtil.show(getActivity(), getString(R.string.password_not_null));
				return;
			} else {
				if (password.length() < 6) {
					ToastUtil.show(getActivity(), getString(R.string.wrong_password));
					return;
				}
			}
			// The typed code is compared, ignoring case, with the code of the bitmap currently
			// shown. Tapping the image in onClick generates a new one.
			if (failedLoginCount >= 3) {
				if (!verifCodeEdit.getText().toString()
						.equalsIgnoreCase(VerifyCodeGenerator.getInstance().getCode())) {
					ToastUtil.show(getActivity(), getString(R.string.please_enter_right_verifcode));
					return;
				}
			}

			if ("A90".equals(android.os.Build.MODEL)) {
				new MelmerioPrinter();
			}

			AppData.getInstance().startLocation();

			// The button stays disabled until a reply branch or the catch in doLogin re-enables
			// it, which blocks a second login while one is running.
			loginButton.setClickable(false);
			showLoadingDialog(getString(R.string.logining));
			ScreenUtil.hideSoftInput(getActivity());
			new Thread(new LoginDataLoader(this, account, password)).start();
			break;
		case R.id.clear_account:
			accountView.setText("");
			break;
		// Tapping either field's row hides the system keyboard and attaches the custom keyboard to
		// that field.
		case R.id.phoneLayout:
			((InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    accountView.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			this.accountView.attach(this.keyboardContainer,
					this.keyboardView, true);
			break;
		case R.id.passwordLayout:
			((InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    passwordView.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			this.passwordView.attach(this.keyboardContainer,
					this.keyboardView, true);
			break;
		case R.id.clear_password:
			passwordView.setText("");
			break;
		case R.id.findPwdTxtView: {
			Intent intent = new Intent(getActivity(), FindPwdActivity.class);
			getActivity().startActivity(intent);
			break;
		}
		// Generates a new code and bitmap, replacing the code the login check compares against.
		case R.id.codeImageView:
			Bitmap bm = VerifyCodeGenerator.getInstance().createBitmap();
			codeImageView.setImageBitmap(bm);
			break;
		default:
			break;
		}
	}

	/**
	 * Posted 500 ms after each checkCodeButton tap to end the tap run.
	 */
	Runnable clearFirstFlagTask = new Runnable() {

		@Override
		public void run() {
			checkCodeClicks = 0;
		}
	};

	/**
	 * Posted 500 ms after each selfParamsButton tap to end the tap run.
	 */
	Runnable clearSecondFlagTask = new Runnable() {

		@Override
		public void run() {
			selfParamsClicks = 0;
		}
	};

	/**
	 * Cancels the tracked request and every task under this fragment's tag so no reply arrives
	 * afterwards. It then empties both fields and recycles the verification bitmap.
	 */
	@Override
	public void onDestroy() {
		cancelPendingRequest();
		TaskManager.getInstance().removeByKey(
				tag);
		accountView.setText("");
		passwordView.setText("");
		VerifyCodeGenerator.getInstance().recycle();
		System.gc();
		super.onDestroy();
	}

	/**
	 * PermissionHelper handles the result with LoginFragmentCallback. On API 23 and above the
	 * version check then runs whatever the user answered.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
		PermissionHelper.handlePermissionResult(getActivity(),
				requestCode, permissions, grantResults, messageHandler,
				new LoginFragmentCallback(this), false, 0);

		if (Build.VERSION.SDK_INT >= 23) {
			setVersionChecked();
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * If UserPrefs reports a home click, the fields and remember box are emptied. clear() then
	 * runs each time, so the flag applies to one resume only.
	 */
	@Override
	public void onResume() {
		UserPrefs userPrefs = new UserPrefs(getActivity());
		if (userPrefs.isHomeClick()) {
			accountView.setText("");
			passwordView.setText("");
			rememberCheckBox.setChecked(false);
		}
		userPrefs.clear();
		super.onResume();
	}

	/**
	 * Decodes the user info reply and stores it through AppDataStore. It copies shop number,
	 * merchant name, staff name and scr_id to PrefsStore and replaces AppData's userInfo. A
	 * missing key throws, and the exception is only printed, leaving the fields read before it
	 * saved.
	 */
	private void saveUserInfo(Model model) {
        try {
            String data = PayUtils.buildResponse(getActivity(), model);
            if (!TextUtils.isEmpty(data)) {

                JSONObject jsonObject = new JSONObject(data);

                AppDataStore appDataStore = new AppDataStore(
                        getActivity());
                appDataStore.saveUserData(jsonObject);
                String shopNo = jsonObject.getString("shop_no");
                PrefsStore.putString(getActivity(), "shop_no", shopNo);
                String mctName = jsonObject.getString("mct_name");
                PrefsStore.putString(getActivity(), "mct_name", mctName);
                String staffName = jsonObject.getString("true_name");
                PrefsStore.putString(getActivity(), "staff_name", staffName);
                String scrId = jsonObject.getString("scr_id");
                PrefsStore.putString(getActivity(), "scr_id", scrId);

                // hasRole308 comes from a substring test on roles_id, so any roles string
                // containing "308" sets it. Other builds leave the flag unchanged.
                if (AppData.checkRoles || AppData.isPartnerABuild) {
                    AppData.hasRole308 = jsonObject.getString("roles_id").contains(
                            "308");
                }

                AppData.getInstance().userInfo = AppData.gson.fromJson(data,
                        UserInfoModel.class);
                Logger.logInfo("appData userInfo", AppData.gson.toJson(AppData
                        .getInstance().userInfo));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

	}
}
