/*
 * Manages the collection codes tied to this terminal: it fetches the terminal's code and the
 * shop's code list, adds and then binds a freshly scanned code, edits a remark, or unties a code.
 * Each request method builds the same envelope, an AES-encrypted JSON payload sent as data plus an
 * RSA-encrypted MD5 sign, and submits it through TaskManager with a notifier made in
 * onViewCreated. Replies come back as Messages on bindCodeHandler, and handleResponse picks a
 * branch by msg.what and often starts the next request. pendingAction marks an add or bind in
 * flight for cancelRequest, and selectedIndex names the list row that untie and remark steps act
 * on.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.adapter.QrcCodeAdapter;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.callback.NetAuthNotifier;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.callback.NetLoginNotifier;
import com.brilavo.smartphonepos.callback.NetPingNotifier;
import com.brilavo.smartphonepos.callback.NetSocketNotifier;
import com.brilavo.smartphonepos.callback.NetTimeoutNotifier;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.QrcModel;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.scheduler.TaskKey;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.scan.BarCode;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PermissionHelper;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.ToastUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lists the collection codes for this terminal and lets the user scan a new one, edit a remark or
 * untie one. Every notifier is built with bindCodeHandler, and all replies are processed in
 * handleResponse.
 */
public class BindCodeFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Passed as the second constructor argument to each of the six notifiers built in
	 * onViewCreated.
	 */
	private final String tag = "RegisterFragment";
 	private TextView noticeView;
 	private LinearLayout listLayout;
 	/**
 	 * These notifiers stay null until onViewCreated builds them with bindCodeHandler, so every
 	 * request method relies on that having run first.
 	 */
 	private NetLoginNotifier untieQrcodeRequest;
 	private NetDownloadNotifier addQrcodeRequest;
 	private LoadingDialog2 loadingDialog;
	private NetSocketNotifier qrcodeListRequest;
	private NetTimeoutNotifier setRemarkRequest;
	private NetPingNotifier bindTradeRequest;
	private NetAuthNotifier terminalQrcodeRequest;
	private QrcCodeAdapter qrcodeAdapter;
    /**
     * Values stored in pendingAction, where 0 means nothing is tracked; getRequestDelay maps each
     * value to the notifier whose timestamp identifies its task.
     */
    private static final int TYPE_ADD = 1;
    private static final int TYPE_BIND = 2;
    /**
     * Replaced whenever a reply parses into a list of codes; selectedIndex and the remark argument
     * index into it.
     */
    private List<QrcModel> qrcodeList;
    private ListView listView;
    /**
     * Shown as a toast after the list is rebuilt, but only when non-empty; the bind-success branch
     * sets it to null.
     */
    private String pendingToast = null;
    /**
     * Kept from the scan result so the add-success branch can bind exactly the code that was just
     * added.
     */
    private String scannedCode;
    private String remark;
    /**
     * Set by addQrcode and bindTradeQrcode, and reset to 0 by the reply and failure branches in
     * handleResponse.
     */
    private int pendingAction;
    /**
     * Package-private; read when an untie is confirmed and when a remark reply updates its row.
     */
    int selectedIndex;
	/**
	 * Built with this fragment, so the handler can hand its messages back to this instance.
	 */
	Handler bindCodeHandler  = new BindCodeHandler(this);
	

	/**
	 * The row here comes from the argument (msg.arg1 on the remark path), while the reply branch
	 * updates the row at the selectedIndex field.
	 */
	private void setQrcodeRemark(int selectedIndex, String remark) {
		List<NameValuePair> listParam = ParamListFactory.create();

		try {
			// The token map is encoded only to feed the signature; the token itself travels in the
			// URL query, not as a form field.
			Map<String, Object> mapToken = new HashMap<String, Object>();
			mapToken.put("token", PrefsStore.getString(getActivity(),"token", ""));
			String token = ParamEncoder.encode(mapToken);
			
			Map<String, Object> mapParam = new HashMap<String, Object>();
			mapParam.put("qrc_id", qrcodeList.get(selectedIndex).getQrc_id());
			mapParam.put("qrc_remark", remark);
			String paramJson = ParamEncoder.encode(mapParam);
			// The form field data holds the AES ciphertext of the JSON parameters, keyed with the
			// stored aes_key.
			String data = Crypto.aesEncrypt(paramJson, PrefsStore.getString(getActivity(),"aes_key", ""));
			listParam.add(new BasicNameValuePair("data", data));

			// data is wrapped and encoded again so the signed text matches the encoded form of the
			// sent field.
			Map<String, Object> mapData = new HashMap<String, Object>();
			mapData.put("data", data);
			String content = ParamEncoder.encode(mapData);

			// sign is md5(encode({token}) + encode({data})), RSA-encrypted with the stored
			// merchant public key and hex-encoded into the second form field.
			String signResult = Crypto.md5(token + content);
			byte[] encPost = Crypto.rsaEncrypt(signResult.getBytes(),PrefsStore.getString(getActivity(),"merchant_public_key", ""));
			signResult = Crypto.toHex(encPost);
			listParam.add(new BasicNameValuePair("sign", signResult));

			HttpRequestTaskFactory task = new HttpRequestTaskFactory(listParam);
			TaskManager.getInstance().submit(getActivity(),AppData.serverUrl + "/shop/set_qrcode_remark?token="+ PrefsStore.getString(getActivity(),"token", ""), 0,setRemarkRequest, task);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Second step after a scan, called from the add-success branch; the payload pairs the code
	 * with the stored tml_token.
	 */
	private void bindTradeQrcode(String code) {
		// Set before building, so cancelRequest targets this notifier's task even while the
		// envelope is still being prepared.
		pendingAction = TYPE_BIND;
		
		List<NameValuePair> listParam = ParamListFactory.create();
		
		try {
			Map<String, Object> mapToken = new HashMap<String, Object>();
			mapToken.put("token", PrefsStore.getString(getActivity(),"token", ""));
			String token = ParamEncoder.encode(mapToken);
			
			Map<String, Object> mapParam = new HashMap<String, Object>();
			mapParam.put("qrcode", code);
			mapParam.put("tml_token", PrefsStore.getString(getActivity(),"tml_token",""));
			String paramJson = ParamEncoder.encode(mapParam);
			String data = Crypto.aesEncrypt(paramJson, PrefsStore.getString(getActivity(), "aes_key", ""));
			listParam.add(new BasicNameValuePair("data", data));
			
			Map<String, Object> mapData = new HashMap<String, Object>();
			mapData.put("data", data);
			String content = ParamEncoder.encode(mapData);
				
			
			String signResult = Crypto.md5(token + content);
			byte[] encPost = Crypto.rsaEncrypt(signResult.getBytes(), PrefsStore.getString(getActivity(), "merchant_public_key", ""));
			signResult = Crypto.toHex(encPost);
			listParam.add(new BasicNameValuePair("sign", signResult));
			
			HttpRequestTaskFactory task = new HttpRequestTaskFactory(listParam);
			TaskManager.getInstance().submit(getActivity(), AppData.serverUrl + "/terminal/bind_trade_qrcode?token=" + PrefsStore.getString(getActivity(), "token", ""), 0, bindTradeRequest, task);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
 
	/**
	 * The null check covers calls before onViewCreated; isShowing avoids dismissing a dialog that
	 * is already hidden.
	 */
	private void dismissLoading() {
		if(loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}
	
	/**
	 * First step after a scan; only the code is sent, and a successful reply leads on to
	 * bindTradeQrcode with the same scannedCode.
	 */
	private void addQrcode(String code) {
		pendingAction = TYPE_ADD;
		
		List<NameValuePair> listParam = ParamListFactory.create();
		
		try {
			Map<String, Object> mapToken = new HashMap<String, Object>();
			mapToken.put("token", PrefsStore.getString(getActivity(),"token", ""));
			String token = ParamEncoder.encode(mapToken);
			
			Map<String, Object> mapParam = new HashMap<String, Object>();
			mapParam.put("qrcode", code);
			String paramJson = ParamEncoder.encode(mapParam);
			String data = Crypto.aesEncrypt(paramJson, PrefsStore.getString(getActivity(), "aes_key", ""));
			listParam.add(new BasicNameValuePair("data", data));
			
			Map<String, Object> mapData = new HashMap<String, Object>();
			mapData.put("data", data);
			String content = ParamEncoder.encode(mapData);
				
			
			String signResult = Crypto.md5(token + content);
			byte[] encPost = Crypto.rsaEncrypt(signResult.getBytes(), PrefsStore.getString(getActivity(), "merchant_public_key", ""));
			signResult = Crypto.toHex(encPost);
			listParam.add(new BasicNameValuePair("sign", signResult));
			
			HttpRequestTaskFactory task = new HttpRequestTaskFactory(listParam);
			TaskManager.getInstance().submit(getActivity(), AppData.serverUrl + "/shop/add_qrcode?token=" + PrefsStore.getString(getActivity(), "token", ""), 0, addQrcodeRequest, task);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only add and bind are tracked, so the remark, untie and list requests cannot be removed
	 * through this method.
	 */
	final synchronized void cancelRequest() {
		if(pendingAction != 0) {
			long time = getRequestDelay(pendingAction);
			// Removes the queued task whose key timestamp matches the pending notifier's
			// timestamp.
			TaskManager.getInstance().removeByTimestamp(time);
		}
	}
	
	/**
	 * Returns the timestamp of the notifier that belongs to the action type, or 0L for any other
	 * type.
	 */
	private long getRequestDelay(int type) {
		TaskKey listener;
		switch(type) {
		case TYPE_ADD:
			listener = addQrcodeRequest;
			break;
		case TYPE_BIND:
			listener = bindTradeRequest;
			break;
		default:
			return 0L;
		}
		return listener.getTimestamp();
	}
	
	/**
	 * A null text keeps the dialog's current message; before onViewCreated there is no dialog and
	 * nothing is shown.
	 */
	private void showLoading(String result) {
		if(loadingDialog != null) {
			loadingDialog.show();
			if(result != null) {
				loadingDialog.setMessage(result);
			}
		}
	}

	/**
	 * Asks for the shop's code list keyed by the stored shop_no; it runs after a list reply and
	 * after a remark reply are handled.
	 */
	private void loadQrcodeList() {
		List<NameValuePair> listParam = ParamListFactory.create();
		
		try {
			Map<String, Object> mapToken = new HashMap<String, Object>();
			mapToken.put("token", PrefsStore.getString(getActivity(),"token", ""));
			String token = ParamEncoder.encode(mapToken);
			
			Map<String, Object> mapParam = new HashMap<String, Object>();
			mapParam.put("shop_no", PrefsStore.getString(getActivity(),"shop_no", ""));
			String paramJson = ParamEncoder.encode(mapParam);
			String data = Crypto.aesEncrypt(paramJson, PrefsStore.getString(getActivity(), "aes_key", ""));
			listParam.add(new BasicNameValuePair("data", data));
			
			Map<String, Object> mapData = new HashMap<String, Object>();
			mapData.put("data", data);
			String content = ParamEncoder.encode(mapData);
				
			
			String signResult = Crypto.md5(token + content);
			byte[] encPost = Crypto.rsaEncrypt(signResult.getBytes(), PrefsStore.getString(getActivity(), "merchant_public_key", ""));
			signResult = Crypto.toHex(encPost);
			listParam.add(new BasicNameValuePair("sign", signResult));
			
			HttpRequestTaskFactory task = new HttpRequestTaskFactory(listParam);
			TaskManager.getInstance().submit(getActivity(), AppData.serverUrl + "/shop/qrcode_list?token=" + PrefsStore.getString(getActivity(), "token", ""), 0, qrcodeListRequest, task);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unties one code by its qrc_id; this runs only from the confirm branch of handleResponse,
	 * which passes the row at selectedIndex.
	 */
	private void untieQrcode(String qrc_id) {
		List<NameValuePair> listParam = ParamListFactory.create();
		
		try {
			Map<String, Object> mapToken = new HashMap<String, Object>();
			mapToken.put("token", PrefsStore.getString(getActivity(),"token", ""));
			String token = ParamEncoder.encode(mapToken);
			
			Map<String, Object> mapParam = new HashMap<String, Object>();
			mapParam.put("qrc_id", qrc_id);
			String paramJson = ParamEncoder.encode(mapParam);
			String data = Crypto.aesEncrypt(paramJson, PrefsStore.getString(getActivity(), "aes_key", ""));
			listParam.add(new BasicNameValuePair("data", data));
			
			Map<String, Object> mapData = new HashMap<String, Object>();
			mapData.put("data", data);
			String content = ParamEncoder.encode(mapData);
				
			
			String signResult = Crypto.md5(token + content);
			byte[] encPost = Crypto.rsaEncrypt(signResult.getBytes(), PrefsStore.getString(getActivity(), "merchant_public_key", ""));
			signResult = Crypto.toHex(encPost);
			listParam.add(new BasicNameValuePair("sign", signResult));
			
			HttpRequestTaskFactory task = new HttpRequestTaskFactory(listParam);
			TaskManager.getInstance().submit(getActivity(), AppData.serverUrl + "/cashierQrCode/untiedQrCode?token=" + PrefsStore.getString(getActivity(), "token", ""), 0, untieQrcodeRequest, task);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Requests this terminal's code with the stored tml_token; it runs on view creation, after a
	 * successful untie and after a successful bind.
	 */
	private void loadTerminalQrcode() {
		List<NameValuePair> listParam = ParamListFactory.create();
		
		try {
			Map<String, Object> mapToken = new HashMap<String, Object>();
			mapToken.put("token", PrefsStore.getString(getActivity(),"token", ""));
			String token = ParamEncoder.encode(mapToken);
			
			Map<String, Object> mapParam = new HashMap<String, Object>();
			mapParam.put("tml_token", PrefsStore.getString(getActivity(),"tml_token",""));
			String paramJson = ParamEncoder.encode(mapParam);
			String data = Crypto.aesEncrypt(paramJson, PrefsStore.getString(getActivity(), "aes_key", ""));
			listParam.add(new BasicNameValuePair("data", data));
			
			Map<String, Object> mapData = new HashMap<String, Object>();
			mapData.put("data", data);
			String content = ParamEncoder.encode(mapData);
				
			
			String signResult = Crypto.md5(token + content);
			byte[] encPost = Crypto.rsaEncrypt(signResult.getBytes(), PrefsStore.getString(getActivity(), "merchant_public_key", ""));
			signResult = Crypto.toHex(encPost);
			listParam.add(new BasicNameValuePair("sign", signResult));
			
			HttpRequestTaskFactory task = new HttpRequestTaskFactory(listParam);
			TaskManager.getInstance().submit(getActivity(), AppData.serverUrl + "/terminal/qrcode?token=" + PrefsStore.getString(getActivity(), "token", ""), 0, terminalQrcodeRequest, task);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void refreshData() {
		if (titleInterface != null) {
			titleInterface.setTitle(getString(R.string.charge_code));
			titleInterface.setRightClickListener(new BackPressListener(this));
			titleInterface.setLeftVisible(false);
		}
	}

	protected void handleResponse(Message msg) {

		// Every message goes to PermissionHelper first, before the switch sees it.
		PermissionHelper.requestPermissions2(this, msg);
		Model model;
		String response;
		String error;
		
 		switch (msg.what) {
 		case 257:
    		ScreenUtil.wakeScreen(getActivity());
 			break;
 		case 4024:
 			// a permission prompt (9601-9604) answers 4024 as well: PermissionHelper has taken it above
 			if (msg.arg1 >= 9601 && msg.arg1 <= 9604) break;
 			showLoading("\u89e3\u7ed1\u4e2d");
 			// selectedIndex must already point at the row the user confirmed, since the untie
 			// sends that row's qrc_id.
 			untieQrcode(qrcodeList.get(selectedIndex).getQrc_id());
 			break;
 		case 4025:
 		case 4026:
 		case 4365:
 			// These codes only close every dialog opened through DialogHelper.
 			DialogHelper.dismissAll();
 			break;
 		case 4027:
 			if (msg.arg1 != 257) {
 				ScreenUtil.wakeScreen(getActivity());
 			} else {
 				ScreenUtil.wakeScreen(getActivity());
 				ScreenUtil.wakeScreen(getActivity());
 			}
 			break;
 		case 4364:
 			showLoading(getString(R.string.loading));
 			// The remark text arrives in msg.obj and the row index in msg.arg1; the text is kept
 			// in the remark field before sending.
 			remark = (String) msg.obj;
 			setQrcodeRemark(msg.arg1, remark);
 			break;
 		case 6137:
 		case 6138:
 			dismissLoading();
 			break;
 		case 6139:
 			if (msg.obj == null) break;
 			response = msg.obj.toString();

 			try {
 				// A reply that is not valid JSON for Model becomes null and falls through to the
 				// generic returnerror dialog.
 				model = AppData.gson.fromJson(response, Model.class);
 			} catch (Exception e) {
 				e.printStackTrace();
 				model = null;
 			}

 			if (model != null && model.getRet() == 0) {
 				// Success needs ret 0 and a decoded payload whose success flag is true; the
 				// loading dialog is left up for the follow-up terminal-code request.
 				try {
 					String result = PayUtils.buildResponse(getActivity(), model);
 					if (new JSONObject(result).getBoolean("success")) {
 						loadTerminalQrcode();
 						ToastUtil.show(getActivity(), "\u89e3\u7ed1\u6210\u529f");
 					} else {
 						dismissLoading();
 						ToastUtil.show(getActivity(), "\u89e3\u7ed1\u5931\u8d25");
 					}
 				} catch (Exception e) {
 					dismissLoading();
 					ToastUtil.show(getActivity(), "\u89e3\u7ed1\u5931\u8d25");
 				}
 			} else if (model != null) {
 				dismissLoading();
 				DialogHelper.showMessageDialog(model.getMsg(), 2, getActivity(), bindCodeHandler);
 			} else {
 				dismissLoading();
 				error = getString(R.string.returnerror);
 				DialogHelper.showMessageDialog(error, 2, getActivity(), bindCodeHandler);
 			}
 			break;
 		case 6166:
 		case 6186:
 		case 6196:
 		case 6286:
			// These codes only end the tracked action and close the loading dialog, with no
			// message to the user.
			pendingAction = 0;
			dismissLoading();
			break;
		case 6167:
		case 6187:
		case 6197:
		case 6287:
			pendingAction = 0;
			dismissLoading();
			// getString and dialogs need an attached fragment, so a detached one stops here after
			// its state has been reset.
			if (!isAdded()) break;
			// With a network present the failure is shown as conn_err; without one it is shown as
			// net_err.
			if (NetworkUtil2.isNetworkAvailable(getActivity(), true)) {
				error = getString(R.string.conn_err);
				DialogHelper.showMessageDialog(error, 2, getActivity(), bindCodeHandler);
			} else {
				error = getString(R.string.net_err);
				DialogHelper.showMessageDialog(error, 2, getActivity(), bindCodeHandler);
			}
			break;
 		case 6168:
 			// pendingAction is cleared here, but bindTradeQrcode sets it back to TYPE_BIND when
 			// the add succeeded.
 			pendingAction = 0;
			model = null;
			response = msg.obj.toString();

			try {
				model = AppData.gson.fromJson(response, Model.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (model == null || model.getRet() != 0) {
				dismissLoading();
				// The server's own message is shown when present; otherwise the generic
				// returnerror text.
				error = (model != null && model.getMsg() != null) ? model.getMsg() : getString(R.string.returnerror);
				DialogHelper.showMessageDialog(error, 2, getActivity(), bindCodeHandler);
				break;
			}
			// the code has been added to the shop, now bind it to this terminal
			bindTradeQrcode(scannedCode);
			break;
		case 6188:
			pendingAction = 0;

			response = msg.obj.toString();

			try {
				model = AppData.gson.fromJson(response, Model.class);
			} catch (Exception e) {
				e.printStackTrace();
				model = null;
			}

			if (model != null && model.getRet() == 0) {
				// Clearing pendingToast means the list rebuild after the reload shows no toast.
				pendingToast = null;
				try {
					// The decoded result is not used; the call runs only for its side effects, and
					// a failure there does not stop the reload.
					PayUtils.buildResponse(getActivity(), model);
				} catch (Exception e) {
					e.printStackTrace();
				}
				loadTerminalQrcode();
			} else if (model != null && model.getMsg() != null) {
				dismissLoading();
				DialogHelper.showMessageDialog(model.getMsg(), 2, getActivity(), bindCodeHandler);
			} else {
				dismissLoading();
				error = getString(R.string.returnerror);
				DialogHelper.showMessageDialog(error, 2, getActivity(), bindCodeHandler);
			}
			break;
		case 6198:
			pendingAction = 0;

			response = msg.obj.toString();

			try {
				model = AppData.gson.fromJson(response, Model.class);
			} catch (Exception e) {
				e.printStackTrace();
				model = null;
			}
			// The dialog is closed before parsing, so every outcome below ends with it hidden.
			dismissLoading();

			if (model != null && model.getRet() == 0) {
				// An empty data field means no code: the notice replaces the list, and the shop
				// list is still requested.
				if (TextUtils.isEmpty(model.getData())) {
					listLayout.setVisibility(View.INVISIBLE);
					noticeView.setVisibility(View.VISIBLE);
					loadQrcodeList();
					break;
				}
				try {
					String result = PayUtils.buildResponse(getActivity(), model);
					// QrcListTypeToken supplies the generic List<QrcModel> type that Gson needs to
					// build the list.
					qrcodeList = AppData.gson.fromJson(result, new QrcListTypeToken(this).getType());
					// The list is shown only when the first row has a qrc_id; for example, a
					// decoded [] has size 0, so the notice is shown instead.
					if (qrcodeList != null && qrcodeList.size() > 0 && !TextUtils.isEmpty(qrcodeList.get(0).getQrc_id())) {
						listLayout.setVisibility(View.VISIBLE);
						noticeView.setVisibility(View.INVISIBLE);
						// A new adapter is built on each reply and both row listeners are attached
						// again, so they always see the current qrcodeList.
						qrcodeAdapter = new QrcCodeAdapter(getActivity(), qrcodeList);
						listView.setAdapter(qrcodeAdapter);
						qrcodeAdapter.setAddRemarkListener(new PositionSelectListener(this));
						qrcodeAdapter.setUnbindListener(new ConfirmPositionListener(this));
					} else {
						listLayout.setVisibility(View.INVISIBLE);
						noticeView.setVisibility(View.VISIBLE);
					}
					if (!TextUtils.isEmpty(pendingToast)) {
						ToastUtil.show(getActivity(), pendingToast);
					}
					// The shop list is requested after every parsed reply, whether or not codes
					// were shown.
					loadQrcodeList();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (model != null) {
				dismissLoading();
				DialogHelper.showMessageDialog(model.getMsg(), 2, getActivity(), bindCodeHandler);
			} else {
				dismissLoading();
				error = getString(R.string.returnerror);
				DialogHelper.showMessageDialog(error, 2, getActivity(), bindCodeHandler);
			}
			break;
		case 6288:
			dismissLoading();
			// payCode is cleared first, so a missing reply, a parse failure or a server error all
			// leave it empty.
			PrefsStore.putString(getActivity(), "payCode", "");
			if (msg.obj == null) break;
			response = msg.obj.toString();

			try {
				model = AppData.gson.fromJson(response, Model.class);
			} catch (Exception e) {
				e.printStackTrace();
				model = null;
			}

			if (model != null && model.getRet() == 0) {
				try {
					String result = PayUtils.buildResponse(getActivity(), model);
					// Only a non-empty decoded result is stored; otherwise payCode stays empty.
					if (!TextUtils.isEmpty(result)) {
						PrefsStore.putString(getActivity(), "payCode", result);
					} else {
						PrefsStore.putString(getActivity(), "payCode", "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (model != null) {
				dismissLoading();
				DialogHelper.showMessageDialog(model.getMsg(), 2, getActivity(), bindCodeHandler);
			} else {
				error = getString(R.string.returnerror);
				DialogHelper.showMessageDialog(error, 2, getActivity(), bindCodeHandler);
			}
			break;
		case 6296:
			pendingAction = 0;
			dismissLoading();
			break;
		case 6297:
			pendingAction = 0;
			dismissLoading();
			// Same detached-fragment guard and network check as the earlier failure group.
			if (!isAdded()) break;
			if (NetworkUtil2.isNetworkAvailable(getActivity(), true)) {
				error = getString(R.string.conn_err);
				DialogHelper.showMessageDialog(error, 2, getActivity(), bindCodeHandler);
			} else {
				error = getString(R.string.net_err);
				DialogHelper.showMessageDialog(error, 2, getActivity(), bindCodeHandler);
			}
			break;
		case 6298:
			// A null reply is ignored, and any loading dialog stays as it is.
			if (msg.obj == null) break;
			response = msg.obj.toString();

			try {
				model = AppData.gson.fromJson(response, Model.class);
			} catch (Exception e) {
				e.printStackTrace();
				model = null;
			}

			if (model != null && model.getRet() == 0) {
				try {
					String result = PayUtils.buildResponse(getActivity(), model);
					QrcModel qrcModel = AppData.gson.fromJson(result, QrcModel.class);
					// The row at selectedIndex takes the id and remark from the server, and the
					// adapter redraws it before the list is requested again.
					qrcodeList.get(selectedIndex).setQrc_id(qrcModel.getQrc_id());
					qrcodeList.get(selectedIndex).setQrc_remark(qrcModel.getQrc_remark());
					qrcodeAdapter.notifyDataSetChanged();
					loadQrcodeList();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (model != null) {
				dismissLoading();
				DialogHelper.showMessageDialog(model.getMsg(), 2, getActivity(), bindCodeHandler);
			} else {
				dismissLoading();
				error = getString(R.string.returnerror);
				DialogHelper.showMessageDialog(error, 2, getActivity(), bindCodeHandler);
			}
			break;
 		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // -1 is Activity.RESULT_OK; request code 1 matches the scanner launched in onClick, so
	    // only a completed scan reaches addQrcode.
	    if (-1 == resultCode) {
	        if (requestCode == 1) {
				// The scanned value comes from the code extra and is kept in scannedCode for the
				// later bind step.
				scannedCode = data.getStringExtra("code");;
	        	showLoading(getString(R.string.binding));
	        	addQrcode(scannedCode);
	        } 
	    } 
	}

	@Override
	public void onClick(View v) {
		// Both buttons do the same thing: make sure the camera permission is granted, then open
		// BarCode with type 4 and request code 1.
		switch (v.getId()) {
		case R.id.button:{
			
			Intent intent = null;

			if (!ScreenUtil
					.hasPermission(getActivity(),
							Manifest.permission.CAMERA)) {
				// When checkPermission returns false nothing is launched here; the grant result
				// comes back through onRequestPermissionsResult.
				boolean valid = PermissionHelper
						.checkPermission(
								getActivity(),
								bindCodeHandler,
								9602,
								true, 2);
				if (!valid){
					return;
				}
				
				intent = new Intent(getActivity(), BarCode.class);
				
			}else{
				intent = new Intent(getActivity(), BarCode.class);
			}
			
			// The request code 1 passed below must stay in step with the check in
			// onActivityResult.
			intent.putExtra("type", 4);
			startActivityForResult(intent, 1);
			
			break;
		}
		case R.id.scanCodeButton: {
			Intent intent = null;

			if (!ScreenUtil
					.hasPermission(getActivity(),
							Manifest.permission.CAMERA)) {
				boolean valid = PermissionHelper
						.checkPermission(
								getActivity(),
								bindCodeHandler,
								9602,
								true, 2);
				if (!valid){
					return;
				}
				
				intent = new Intent(getActivity(), BarCode.class);
				
			}else{
				intent = new Intent(getActivity(), BarCode.class);
			}
			
			intent.putExtra("type", 4);
			startActivityForResult(intent, 1);
			break;
		
		}

		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only inflates the view; lookups, the dialog and the notifiers are set up in
		// onViewCreated.
		return inflater.inflate(R.layout.fragment_bind, null);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// Forwards the grant result with the same flag and mode as checkPermission in onClick, and
		// passes ScanLaunchListener to PermissionHelper along with it.
		PermissionHelper
				.handlePermissionResult(getActivity(), requestCode,
						permissions, grantResults, bindCodeHandler,
						new ScanLaunchListener(this), true, 2);
		
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		view.findViewById(R.id.scanCodeButton).setOnClickListener(this);
		view.findViewById(R.id.button).setOnClickListener(this);
		listLayout = (LinearLayout) view.findViewById(R.id.listviewLayout);
		noticeView = (TextView) view.findViewById(R.id.notice);
		listView = (ListView) view.findViewById(R.id.listview);
		// Cancelling the dialog goes to BindCodeCancelListener; the dialog exists only from here
		// on, so earlier showLoading calls do nothing.
		loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
		loadingDialog.setOnCancelListener(new BindCodeCancelListener(this));
		// All six notifiers share bindCodeHandler and tag, and they must exist before the first
		// request below, since submit is handed them.
		addQrcodeRequest = new NetDownloadNotifier(getActivity(), tag, bindCodeHandler);
		bindTradeRequest = new NetPingNotifier(getActivity(), tag, bindCodeHandler);
		terminalQrcodeRequest = new NetAuthNotifier(getActivity(), tag, bindCodeHandler);
		qrcodeListRequest = new NetSocketNotifier(getActivity(), tag, bindCodeHandler);
		setRemarkRequest = new NetTimeoutNotifier(getActivity(), tag, bindCodeHandler);
		untieQrcodeRequest = new NetLoginNotifier(getActivity(), tag, bindCodeHandler);
		// The loading dialog is shown before the first request and stays up until a reply branch
		// closes it.
		showLoading(getString(R.string.getting_data));
		loadTerminalQrcode();
		super.onViewCreated(view, savedInstanceState);
	}

}
