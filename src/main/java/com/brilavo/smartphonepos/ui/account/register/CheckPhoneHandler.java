/*
 * Handles the results of CheckPhoneFragment's registration requests by msg.what, updating its
 * views and fields and saving values through PrefsStore. Each JSON response code has an error code
 * one below it that shows a connection or network message, and some have a code two below that
 * ends loading. Responses parse into Model; ret 0 decrypts or unpacks the data, saves it and moves
 * the flow on, while most other ret values show the server message. Code 1 drives the resend
 * countdown on the get-code button.
 */
package com.brilavo.smartphonepos.ui.account.register;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.storage.UserPrefs;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.SmsModel;
import com.brilavo.smartphonepos.model.StoreItem;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.sxnx.R;

import java.util.Date;
import java.util.Properties;
import java.util.Timer;

import org.json.JSONObject;

class CheckPhoneHandler extends Handler {

	final CheckPhoneFragment fragment; 
	
	CheckPhoneHandler(CheckPhoneFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void handleMessage(Message msg) {
		
		// Messages can arrive after the fragment has detached; with no activity every branch below
		// would fail, so they are dropped.
		if (fragment.getActivity() == null)
			return;

		switch (msg.what) {

		case 1:
			// msg.obj must be an Integer holding the seconds left; case 6188 schedules the
			// CountdownTask that runs once a second with this handler.
			int countdown = (Integer) msg.obj;
			if (countdown > 0) {
				// While seconds remain the button shows them, e.g. 42 is formatted into the
				// sms_delay string.
				fragment.getCodeButton.setText(fragment.getString(R.string.sms_delay, countdown));
			} else {
				// At zero the timer stops, the counter goes back to 60 for the next request and
				// the button becomes usable again in the main colour.
				fragment.countdownTimer.cancel();
				fragment.countdown = 60;
				fragment.getCodeButton.setEnabled(true);
				fragment.getCodeButton.setTextColor(fragment.getResources().getColor(R.color.main_color));
				fragment.getCodeButton.setText(fragment.getString(R.string.get_code));
			}
			break;

		case 6186:
			fragment.dismissLoading();
			
			String s = fragment.getString(R.string.send_failed);
			DialogHelper.showMessageDialog(s, 1, fragment.getActivity(), fragment.checkPhoneHandler);
			
			// Besides the send-failed dialog, the button is restored so the user can request a
			// code again.
			fragment.getCodeButton.setEnabled(true);
			fragment.getCodeButton.setTextColor(fragment.getResources().getColor(R.color.main_color));
			fragment.getCodeButton.setText(fragment.getString(R.string.get_code));
			break;

		case 6187:
			fragment.dismissLoading();
			
			String errMsg = (String)msg.obj;
			
			// The button is reset before the isAdded check, so it is restored even when no dialog
			// can be shown.
			fragment.getCodeButton.setEnabled(true);
			fragment.getCodeButton.setTextColor(fragment.getResources().getColor(R.color.main_color));
			fragment.getCodeButton.setText(fragment.getString(R.string.get_code));
			
			if (!fragment.isAdded()) {
				return;
			}
			// A reachable network with a failed connection gives conn_err, no network gives
			// net_err; each error case below makes the same choice.
			if (NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true)) {
				s = fragment.getString(R.string.conn_err);
			} else {
				s = fragment.getString(R.string.net_err);
			}
			DialogHelper.showMessageDialog(s, 2, fragment.getActivity(), fragment.checkPhoneHandler);
			break;

		case 6188:
			fragment.dismissLoading();
			
			if ((msg.obj != null)) {
				String str = msg.obj.toString();
				Model model = null;
				try {
					// Malformed JSON leaves model null, which falls through to the returnerror
					// dialog.
					model = AppData.gson.fromJson(str, Model.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (model != null && model.getRet() == 0) {
					// On success the resend countdown starts at once and ticks every 1000 ms.
					fragment.countdownTimer = new Timer();
					fragment.countdownTimer.schedule(new CountdownTask(this), 0, 1000);

					try {
						String data = model.getData();
						// The data field is hex text; its bytes are RSA-decrypted with the
						// tlinx_public_key property from key.properties, then read as a JSON
						// SmsModel.
						byte[] rsaen = Crypto.hexToBytes(data);
						Properties prop = ParamEncoder.loadProperties(fragment.getActivity(), "key.properties");
						String keystr = prop.getProperty("tlinx_public_key");
						data = new String(Crypto.rsaDecrypt(rsaen, keystr));

						fragment.smsModel = AppData.gson.fromJson(data, SmsModel.class);
						fragment.smsId = fragment.smsModel.getSms_id();
						String telphone = fragment.smsModel.getMobile();
						fragment.emlId = fragment.smsModel.getEml_id();
						String email = fragment.smsModel.getEmail();

						fragment.noticeText.setVisibility(View.VISIBLE);
						
						// The notice names the phone number if present, otherwise the email; the
						// literal text "null" counts as absent. If both are absent the notice is
						// shown with whatever text it already had.
						if (!TextUtils.isEmpty(telphone) && !"null".equals(telphone)) {
							fragment.noticeText.setText(fragment.getString(R.string.sms_send, telphone));
						} else if (!TextUtils.isEmpty(email) && !"null".equals(email)) {
							fragment.noticeText.setText(fragment.getString(R.string.email_send, email));
						}

					} catch (Exception e) {
						// A decode failure is only logged; the countdown started above keeps
						// running.
						e.printStackTrace();
					}
				} else if (model != null && model.getRet() == 1002) {
					// ret 1002 shows the server message and, unlike other errors here, stops any
					// running countdown and re-enables the button.
					DialogHelper.showMessageDialog(model.getMsg(), 2, fragment.getActivity(), fragment.checkPhoneHandler);
					if (fragment.countdownTimer != null)
						fragment.countdownTimer.cancel();
					fragment.getCodeButton.setEnabled(true);
					fragment.getCodeButton.setTextColor(fragment.getResources().getColor(R.color.main_color));
					fragment.getCodeButton.setText(fragment.getString(R.string.get_code));
				} else {
					// Any other ret shows the server's msg; a null model shows returnerror.
					if (model != null) {
						s = model.getMsg();
					} else {
						s = fragment.getString(R.string.returnerror);
					}
					DialogHelper.showMessageDialog(s, 2, fragment.getActivity(), fragment.checkPhoneHandler);
				}
			}
			break;

		case 6197:
			errMsg = (String) msg.obj;

			if (!fragment.isAdded())
				return;
			if (NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true)) {
				s = fragment.getString(R.string.conn_err);
			} else {
				s = fragment.getString(R.string.net_err);
			}
			DialogHelper.showMessageDialog(s, 2, fragment.getActivity(), fragment.checkPhoneHandler);
			break;

		case 6198:
			fragment.dismissLoading();
			if (msg.obj != null) {
				String str = msg.obj.toString();
				Model model = null;
				try {
					model = AppData.gson.fromJson(str, Model.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (model != null && model.getRet() == 0) {
					try {
						// For ret 0 the model goes through PayUtils.buildResponse and the result
						// is parsed as JSON; its tml_token is saved before moving on. An empty
						// result does nothing further.
						String result = PayUtils.buildResponse(fragment.getActivity(), model);
						if (!TextUtils.isEmpty(result)) {
							JSONObject obj = new JSONObject(result);
							PrefsStore.putString(fragment.getActivity(), "tml_token", obj.getString("tml_token"));

							// The finish screen replaces the content of R.id.main; the transaction
							// is pushed as "CheckPhoneFragment", so popping the back stack brings
							// this screen back.
							RegisterFinishFragment finishFragment = new RegisterFinishFragment();
							FragmentTransaction transaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();
							transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
							transaction.addToBackStack("CheckPhoneFragment");
							transaction.replace(R.id.main, finishFragment);
							transaction.commit();
						}
					} catch (Exception e) {
						// A missing tml_token throws before the save, so neither the token is
						// stored nor the screen changes.
						e.printStackTrace();
					}
				} else if (model != null && model.getRet() == 6) {
					fragment.dismissLoading();
					DialogHelper.showSimpleDialog(model.getMsg(), fragment.getActivity(), fragment.checkPhoneHandler);
				} else {
					fragment.dismissLoading();
					if (model != null) {
						s = model.getMsg();
					} else {
						s = fragment.getString(R.string.returnerror);
					}
					DialogHelper.showMessageDialog(s, 2, fragment.getActivity(), fragment.checkPhoneHandler);
				}
			}
			break;
			
		case 6287:
			errMsg = (String)msg.obj;
			
			if (!fragment.isAdded())
				return;
			if (NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true)) {
				s = fragment.getString(R.string.conn_err);
			} else {
				s = fragment.getString(R.string.net_err);
			}
			DialogHelper.showMessageDialog(s, 2, fragment.getActivity(), fragment.checkPhoneHandler);
			break;

		case 6288:
			if ((msg.obj != null)) {
				String str = msg.obj.toString();
				Model model = null;
				try {
					model = AppData.gson.fromJson(str, Model.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (model != null && model.getRet() == 0) {
					try {
						// On success tml_no is saved and goOnline continues the flow with loading
						// still shown, while the empty-result and error branches dismiss it.
						String result = PayUtils.buildResponse(fragment.getActivity(), model);
						if (!TextUtils.isEmpty(result)) {
							JSONObject obj = new JSONObject(result);
							PrefsStore.putString(fragment.getActivity(), "tml_no", obj.getString("tml_no"));
							fragment.goOnline();
						} else {
							fragment.dismissLoading();
							DialogHelper.showMessageDialog(fragment.getString(R.string.returnerror), 2, fragment.getActivity(), fragment.checkPhoneHandler);
						}
					} catch (Exception e) {
						// Any exception, such as a missing tml_no, re-issues the terminal-number
						// request instead of showing an error.
						fragment.requestTerminalNo();
						e.printStackTrace();
					}
				} else {
					fragment.dismissLoading();
					if (model != null) {
						s = model.getMsg();
					} else {
						s = fragment.getString(R.string.returnerror);
					}
					DialogHelper.showMessageDialog(s, 2, fragment.getActivity(), fragment.checkPhoneHandler);
				}
			}
			break;

		case 6296:
			fragment.dismissLoading();
			break;

		case 6297:
			fragment.dismissLoading();
			errMsg = (String) msg.obj;
			
			if (!fragment.isAdded())
				return;
			if (NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true)) {
				s = fragment.getString(R.string.conn_err);
			} else {
				s = fragment.getString(R.string.net_err);
			}
			DialogHelper.showMessageDialog(s, 2, fragment.getActivity(), fragment.checkPhoneHandler);
			break;

		case 6298:
			if (msg.obj != null) {
				String str = msg.obj.toString();
				Model model = null;
				try {
					model = AppData.gson.fromJson(str, Model.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (model != null && model.getRet() == 0) {
					try {
						// The data is hex RSA ciphertext, decrypted as in case 6188; the JSON must
						// hold token, aes_key and mct_no, all saved before downloadCert is called
						// with the code the user typed.
						String data = model.getData();
						byte[] rsaen = Crypto.hexToBytes(data);
						Properties prop = ParamEncoder.loadProperties(fragment.getActivity(), "key.properties");
						String keystr = prop.getProperty("tlinx_public_key");
						data = new String(Crypto.rsaDecrypt(rsaen, keystr));
						JSONObject obj = new JSONObject(data);
						PrefsStore.putString(fragment.getActivity(), "token", obj.getString("token"));
						PrefsStore.putString(fragment.getActivity(), "aes_key", obj.getString("aes_key"));
						PrefsStore.putString(fragment.getActivity(), "mct_no", obj.getString("mct_no"));
						fragment.downloadCert(fragment.codeInput.getText().toString());
					} catch (Exception e) {
						// Any failure, including a missing key in the JSON, ends loading and shows
						// the wrong message; keys saved before the failure stay saved.
						fragment.dismissLoading();
						e.printStackTrace();
						s = fragment.getString(R.string.wrong);
						DialogHelper.showMessageDialog(s, 2, fragment.getActivity(), fragment.checkPhoneHandler);
					}
				} else {
					fragment.dismissLoading();
					if (model != null) {
						// Appending "" turns a null msg into the text "null" rather than passing
						// null.
						s = model.getMsg() + "";
					} else {
						s = fragment.getString(R.string.returnerror);
					}
					DialogHelper.showMessageDialog(s, 2, fragment.getActivity(), fragment.checkPhoneHandler);
				}
			}
			break;
		
		case 6166:
			fragment.dismissLoading();
			break;

		case 6167:
			fragment.dismissLoading();
			errMsg = (String) msg.obj;
			if (!fragment.isAdded()) {
				return;
			}
			if (NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true)) {
				s = fragment.getString(R.string.conn_err);
			} else {
				s = fragment.getString(R.string.net_err);
			}
			DialogHelper.showMessageDialog(s, 2, fragment.getActivity(), fragment.checkPhoneHandler);
			break;

		case 6168:
			if ((msg.obj != null)) {
				String str = msg.obj.toString();
				Model model = null;
				try {
					model = AppData.gson.fromJson(str, Model.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (model != null && model.getRet() == 0) {
					try {
						String data = model.getData();
						// The data is AES-decrypted with the aes_key that case 6298 saves, so that
						// response must come first.
						String aes_key = PrefsStore.getString(fragment.getActivity(), "aes_key", "");
						data = Crypto.aesDecrypt(data, aes_key);
						JSONObject obj = new JSONObject(data);
						String public_key = obj.getString("public_key");
						// The PEM body is cut out between markers: for "-----BEGIN PUBLIC
						// KEY-----ABC-----END PUBLIC KEY-----", the first cut gives "KEY-----ABC"
						// and substring(8) drops those eight marker characters, leaving "ABC". A
						// missing marker gives index -1 and substring throws into the catch.
						int start = public_key.indexOf("KEY-----");
						int end = public_key.indexOf("-----END");
						public_key = public_key.substring(start, end);
						public_key = public_key.substring(8);
						PrefsStore.putString(fragment.getActivity(), "merchant_public_key", public_key);
						if (AppData.cacheLoginTime) {
							PrefsStore.putString(fragment.getActivity(), "cache_login_time", new Date().getTime() + "");
						}
						String mct_no = obj.getString("mct_no");
						// mct_no is written before the user record is built, so the record uses
						// this value rather than the one from case 6298.
						PrefsStore.putString(fragment.getActivity(), "mct_no", mct_no);

						UserPrefs prefs = new UserPrefs(fragment.getActivity());
						// The user record joins five values with "<br>": mobile from the fragment
						// arguments, public key, mct_no, token and aes_key; the last has no
						// separator.
						StringBuffer userData = new StringBuffer("");
						userData.append(fragment.getArguments().getString("mobile") + "<br>");
						userData.append(public_key + "<br>");
						userData.append(PrefsStore.getString(fragment.getActivity(), "mct_no", "") + "<br>");
						userData.append(PrefsStore.getString(fragment.getActivity(), "token", "") + "<br>");
						userData.append(PrefsStore.getString(fragment.getActivity(), "aes_key", ""));
						prefs.saveUserData(userData.toString());

						// After saving, the referee (empty if absent) goes to addQrcode and
						// requestTerminalNo starts the next step.
						String referee = fragment.getArguments().getString("referee", "");
						fragment.addQrcode(referee);

						fragment.requestTerminalNo();

					} catch (Exception e) {
						// Decrypt, JSON or key-extraction failures end loading and show the wrong
						// message.
						fragment.dismissLoading();
						e.printStackTrace();
						s = fragment.getString(R.string.wrong);
						DialogHelper.showMessageDialog(s, 2, fragment.getActivity(), fragment.checkPhoneHandler);
					}
				} else {
					if (model != null) {
						fragment.dismissLoading();
						s = model.getMsg() + "";
					} else {
						fragment.dismissLoading();
						s = fragment.getString(R.string.returnerror);
					}
					DialogHelper.showMessageDialog(s, 2, fragment.getActivity(), fragment.checkPhoneHandler);
				}
			}
			break;

		case 6137:
			fragment.dismissLoading();
			break;

		case 6138:
			fragment.dismissLoading();
			errMsg = (String) msg.obj;

			if (!fragment.isAdded()) {
				return;
			}
			if (NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true)) {
				s = fragment.getString(R.string.conn_err);
			} else {
				s = fragment.getString(R.string.net_err);
			}
			DialogHelper.showMessageDialog(s, 2, fragment.getActivity(), fragment.checkPhoneHandler);
			break;

		case 6139:
			fragment.dismissLoading();
			if ((msg.obj != null)) {
				String str = msg.obj.toString();

				Model model = null;
				try {
					model = AppData.gson.fromJson(str, Model.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (model != null && model.getRet() == 0) {

					try {
						String orderResult = PayUtils.buildResponse(fragment.getActivity(), model);
						if (!TextUtils.isEmpty(orderResult)) {
							StoreItem storeItem = AppData.gson.fromJson(orderResult, StoreItem.class);
							// The total count decides haveApps: "0" or the text "null" mean false,
							// anything else true. A null pages or totalnum throws and leaves
							// haveApps unchanged.
							if (!storeItem.getPages().getTotalnum().equals("0") && !storeItem.getPages().getTotalnum().equals("null")) {
								PrefsStore.putBoolean(fragment.getActivity(), "haveApps", true);
							} else {
								PrefsStore.putBoolean(fragment.getActivity(), "haveApps", false);

							}
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					// A non-zero ret or unparsable JSON sets haveApps false.
					PrefsStore.putBoolean(fragment.getActivity(), "haveApps", false);
				}
			}

			// Every path of this case, including a null payload or a caught exception, ends on the
			// finish screen.
			RegisterFinishFragment finishFragment = new RegisterFinishFragment();
			FragmentTransaction transaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.addToBackStack("CheckPhoneFragment");
			transaction.replace(R.id.main, finishFragment);
			transaction.commit();

			break;
		}
	}
	
}
