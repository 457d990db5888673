/*
 * Runs the fifth authentication step: it loads the payment methods cached in preferences into a
 * list, lets the user attach pictures to each payment through SubmitPicActivity, and posts the
 * chosen payments to the server. onViewCreated must run before anything else, because it builds
 * the four network notifiers, the progress dialog and the lists that the other methods use. All
 * four notifiers are registered under the same tag and report to paymentHandler. onDestroy can
 * therefore drop every task of this fragment at once, while cancelRequests removes only the
 * pending and current ones by timestamp.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetAuthNotifier;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.callback.NetPingNotifier;
import com.brilavo.smartphonepos.callback.NetStatusReporter;
import com.brilavo.smartphonepos.adapter.PaymentGridAdapter;
import com.brilavo.smartphonepos.adapter.PaymentListAdapter;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.codec.ServerRequest;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.PaymentBean;
import com.brilavo.smartphonepos.model.PaymentModel;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.scheduler.TaskKey;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.widget.GridViewForScrollView;
import com.brilavo.smartphonepos.widget.ListViewForScrollView;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentFragment extends BaseFragment {
	/**
	 * Notifier for the payment submission; its timestamp is what getTaskId returns for taskTwoType
	 * so the request can be cancelled.
	 */
	private NetPingNotifier paymentTask;
	private NetAuthNotifier submitCheckTask;
	private NetStatusReporter organTask;
	private NetDownloadNotifier primaryTask;
	private ListViewForScrollView paymentListView;
	GridViewForScrollView pictureGrid;
	private PaymentListAdapter paymentAdapter;
	PaymentGridAdapter pickerAdapter;
	private List<PaymentModel> savedPayments;
	List<PaymentModel> payments;
	/**
	 * Shared by every notifier created in onViewCreated and used again in onDestroy to remove all
	 * of their tasks together.
	 */
	private final String tag = "SetShopSignFragment";
	
	private LoadingDialog2 progressDialog;
	/**
	 * Which request is in flight: 0 means none, while taskOneType and taskTwoType pick the
	 * notifier in getTaskId; submitPayments sets it to taskTwoType.
	 */
	int requestType;
	/**
	 * Set by PictureButtonListener just before the picture screen opens, and read in
	 * onActivityResult to choose between pmt_pic and pmt_pic2; only the last button press counts.
	 */
	boolean isSupplement;
	/**
	 * Button that receives the preview image when the picture screen returns.
	 */
	ImageButton clickedButton;
	private TextView protocolText;
	CheckBox agreementCheckBox;
	
	private final int taskOneType = 1;
	private final int taskTwoType = 2;
	
	/**
	 * Filled from the cached platform info when it parses; otherwise it stays empty.
	 */
	String servicesTel = "";
	
	/**
	 * Maps a request type to the timestamp of its notifier, for example 2 gives paymentTask's
	 * timestamp; any other value gives 0.
	 */
	private long getTaskId(int which) {
		switch(which) {
		case taskOneType:
			return primaryTask.getTimestamp();
		case taskTwoType:
			return paymentTask.getTimestamp();
		default :
			return 0;
		}
	}
	
	/**
	 * Receives the results of all four notifiers as well as the network error dialogs.
	 */
	Handler paymentHandler = new PaymentHandler(this);
	TaskKey pendingTask = null;

	/**
	 * Does nothing until titleInterface is set; the right button then submits through
	 * PaymentSubmitListener.
	 */
	@Override
	public void refreshData() {
		if (this.titleInterface != null) {
			this.titleInterface.setTitle(getString(R.string.auth) + " 5/5");
			this.titleInterface.setRightButton(getString(R.string.finish), new PaymentSubmitListener(this));
			this.titleInterface.setRightClickListener(new PaymentBackListener(this));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled or failed results leave both the payments and the button unchanged.
		if (Activity.RESULT_OK == resultCode) {
			// the request code is the payment id the picture belongs to
			for (int i = 0; i < payments.size(); i++) {
				if (String.valueOf(requestCode).equals(payments.get(i).getPmt_id())) {
					// The same result fills either the supplement or the agreement picture field,
					// depending on which kind of button started the pick.
					if (isSupplement) {
						payments.get(i).setPmt_pic2(data.getStringExtra("data"));
					}
					else payments.get(i).setPmt_pic(data.getStringExtra("data"));
				}
			}
			
			// Decodes the raw image bytes returned under "pic" into a preview for the button that
			// started the pick.
			Bitmap bitmap = BitmapFactory.decodeByteArray(data.getByteArrayExtra("pic"), 0, data.getByteArrayExtra("pic").length);
			
			clickedButton.setImageBitmap(bitmap);
		}
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing a null parent with attachToRoot false lets the fragment manager attach the view
		// itself.
		return inflater.inflate(R.layout.fragment_payments, null, false);
	}
	
	@Override
	public void onDestroy() {
		// Removes every task queued under this fragment's tag before the fragment goes away.
		TaskManager.getInstance().removeByKey(tag);
		super.onDestroy();
	}
	
	/**
     * 取消所有请求
     */
	final synchronized void cancelRequests() {
		if (pendingTask != null) {
			long taskId = pendingTask.getTimestamp();
			TaskManager.getInstance().removeByTimestamp(taskId);
		}
		
		if (requestType != 0) {
			long taskId = getTaskId(requestType);
			TaskManager.getInstance().removeByTimestamp(taskId);
		}
	}
	
	final void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Shows the dialog first and then sets the text; a null message keeps whatever text the dialog
	 * had before.
	 */
	private void showProgressDialog(String message) {
		if (progressDialog != null) {
			progressDialog.show();
			
			if (message != null) {
				progressDialog.setMessage(message);
			}
		}
	}
	
	/**
	 * Serialises payments as a PaymentBean JSON, encrypts it with the stored aes_key, signs it,
	 * and posts "data" plus "sign" with the token in the URL; the reply reaches paymentHandler
	 * through paymentTask. On any exception a network error is shown through paymentHandler, and
	 * requestType stays taskTwoType.
	 */
	final void submitPayments() {
		showProgressDialog(getString(R.string.submiting));
		requestType = taskTwoType;
		List<NameValuePair> params = ParamListFactory.create();
		PaymentBean paymentBean = new PaymentBean();
		paymentBean.setPayment(payments);
		String result = AppData.gson.toJson(paymentBean);
		try {
			Map<String, String> getParamsMap = new HashMap<>();
			// The same stored token goes into the signed query string and into the URL, so both
			// stay consistent.
			getParamsMap.put("token", PrefsStore.getString(getActivity(), "token", ""));
			
			String getParams = ParamEncoder.encode(getParamsMap);
			
			String data = Crypto.aesEncrypt(result, PrefsStore.getString(this.getActivity(), "aes_key", ""));
			params.add(new BasicNameValuePair("data", data));
			
			Map<String, String> paramsMap = new HashMap<>();
			paramsMap.put("data", data);
			// sign = hex(rsa(md5(query + data)))
			String str=getParams + ParamEncoder.encode(paramsMap);
			// The MD5 string's bytes are RSA-encrypted with the stored merchant_public_key, and
			// the result is hex-encoded.
			String signStr = Crypto.toHex(Crypto.rsaEncrypt(Crypto.md5(str).getBytes(), PrefsStore.getString(this.getActivity(), "merchant_public_key", "")));
			
			params.add(new BasicNameValuePair("sign", signStr));
			HttpRequestTaskFactory factory = new HttpRequestTaskFactory(params);
			String url = new StringBuilder().append(AppData.serverUrl).append("/register/payment?token=").append(PrefsStore.getString(getActivity(), "token", "")).toString();
			TaskManager.getInstance().submit(getActivity(), url, 0, paymentTask, factory);
		} catch (Exception e) {
			e.printStackTrace();
			
			ErrorHelper.showNetworkError(getActivity(), e, paymentHandler);
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Created here rather than at construction because they need the attached activity; any
		// request sent before this point would have no notifier.
		primaryTask = new NetDownloadNotifier(getActivity(), tag, paymentHandler);
		paymentTask = new NetPingNotifier(getActivity(), tag, paymentHandler);
		submitCheckTask = new NetAuthNotifier(getActivity(), tag, paymentHandler);
		organTask = new NetStatusReporter(getActivity(), tag, paymentHandler);
		
		progressDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
		// Cancelling the loading dialog is routed to PaymentCancelListener.
		progressDialog.setOnCancelListener(new PaymentCancelListener(this));
		
		paymentListView = (ListViewForScrollView) view.findViewById(R.id.listView);
		pictureGrid = (GridViewForScrollView) view.findViewById(R.id.gridView);
		agreementCheckBox = (CheckBox) view.findViewById(R.id.checkbox);
		protocolText = (TextView) view.findViewById(R.id.protocol);
		protocolText.setOnClickListener(new AgreementClickListener(this));
		
		savedPayments = new ArrayList<>();
		payments = new ArrayList<PaymentModel>();
		// With no cached platform info the organ request is sent and its reply arrives through
		// organTask; otherwise services_tel is read from the cache, and a JSON error only leaves
		// servicesTel empty.
		String platformInfo = PrefsStore.getString(getActivity(), "curr_platform_info", "");
		if (TextUtils.isEmpty(platformInfo)) {
			fetchOrganInfo();
		}
		else {
			try {
				JSONObject jsonObject = new JSONObject(platformInfo);
				servicesTel = jsonObject.getString("services_tel");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			// The "payments" preference is an array of [id, name] pairs, so [["3","Card"]] becomes
			// one model with id "3" and name "Card". A malformed entry stops the loop and keeps
			// only the models parsed before it.
			JSONArray array = new JSONArray(PrefsStore.getString(getActivity(), "payments", ""));
			for (int i = 0; i < array.length(); i++) {
				PaymentModel model = new PaymentModel();
				model.setPmt_id(array.getJSONArray(i).getString(0));
				model.setPmt_name(array.getJSONArray(i).getString(1));
				savedPayments.add(model);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		showPayments(savedPayments);
	}
	
	@SuppressWarnings("deprecation")
	private void showPayments(List<PaymentModel> models) {
		// Replaces payments with a new empty list each time, so selections start over while the
		// adapter and item listener both use the supplied models.
		payments = new ArrayList<PaymentModel>();
		paymentAdapter = new PaymentListAdapter(getActivity(), models, new PaymentItemListener(this, models));
		paymentListView.setAdapter(paymentAdapter);
	}
	
	@SuppressWarnings("deprecation")
	private void fetchOrganInfo() {
		List<NameValuePair> params = ParamListFactory.create();
		try {
			Map<String, String> getParamsMap = new HashMap<>();
			getParamsMap.put("token", PrefsStore.getString(getActivity(), "token", ""));
			// Unlike the other requests, this one lets ServerRequest build both the sign and the
			// query string; a failure is only logged.
			ServerRequest request = new ServerRequest(getActivity(), getParamsMap, null);
			
			String signStr = request.buildSign();
			
			params.add(new BasicNameValuePair("sign", signStr));
			HttpRequestTaskFactory factory = new HttpRequestTaskFactory(params);
			String getParamsStr = request.buildQueryString();
			String url = new StringBuilder().append(AppData.serverUrl).append("/organ?").append(getParamsStr).toString();
			TaskManager.getInstance().submit(getActivity(), url, 0, organTask, factory);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("deprecation")
	final void submitCheck() {
		List<NameValuePair> params = ParamListFactory.create();
		try {
			Map<String, String> getParamsMap = new HashMap<>();
			getParamsMap.put("token", PrefsStore.getString(getActivity(), "token", ""));
			
			String getParamsStr = ParamEncoder.encode(getParamsMap);
			
			byte[] signBytes = Crypto.rsaEncrypt(Crypto.md5(getParamsStr).getBytes(), PrefsStore.getString(getActivity(), "merchant_public_key", ""));
			String signStr = Crypto.toHex(signBytes);
			
			params.add(new BasicNameValuePair("sign", signStr));
			HttpRequestTaskFactory factory = new HttpRequestTaskFactory(params);
			String url = new StringBuilder().append(AppData.serverUrl).append("/register/submit_check?token=").append(PrefsStore.getString(getActivity(), "token", "")).toString();
			TaskManager.getInstance().submit(getActivity(), url, 0, submitCheckTask, factory);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
