/*
 * Shows the detail page for one account record passed in the "data" argument. Time, id, amount,
 * type and status come straight from that record in onViewCreated. App name, purchase count and
 * account name are fetched by a signed request to /accountshop/applog and filled in by showRecord.
 * The request goes through requestSender, a NetDownloadNotifier tied to handler and to the key
 * "AppBuyRecordFragment", and onDestroy removes the pending task both by the notifier's timestamp
 * and by that key. requestSender must exist before requestRecord runs, because TaskManager
 * receives it and cancelRequest later reads its timestamp.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.AppRecordModel;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.RecordsModel;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.sxnx.R;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 拉取显示应用购买流水记录.
 * <p>
 * 用于显示一条应用购买流水的值
 */
public class AppBuyRecordFragment extends BaseFragment {

	/**
	 * 成员
	 */
	private TextView accountView;
	private TextView amountView;
	private TextView idView;
	private TextView nameView;
	private LoadingDialog2 loadingDialog;
	private TextView numView;
	private NetDownloadNotifier requestSender;
	private TextView statusView;
	/**
	 * Record handed over as a Parcelable; its aod_id keys the server request and its acl_ fields
	 * fill the views that need no request.
	 */
	private RecordsModel.RecordData recordData;
	private TextView timeView;
	private TextView typeView;
	/**
	 * Given to requestSender in onViewCreated as the target of its messages.
	 */
	Handler handler;
	/** Receives the buttons of the dialogs that the handlers show; the fragment's base handler. */
	Handler dialogHandler = super.handler;
	/**
	 * Two-decimal pattern used for amounts after they are divided by 100.
	 */
	private Format amountFormat;

	/**
	 * 0 until requestRecord runs, then 1; cancelRequest only removes a task when it is non-zero.
	 */
	private int requestState;
	private final int requestType;


	public AppBuyRecordFragment() {
		requestState = 0;
		requestType = 1;
		handler = new AppBuyRecordHandler(this);
	}

	/**
	 * Maps a request state to the value TaskManager looks tasks up by: state 1 yields the
	 * notifier's timestamp, and any other state yields 0.
	 */
	private long getRequestCode(int i) {
		long l = 0L;
		switch (i) {
			case 1:
				l = requestSender.getTimestamp();
		}
		return l;
	}

	void showRecord(Model model) {
		try {
			// The response Model is turned into a JSON string first and then parsed into
			// AppRecordModel; only the first list entry is shown.
			String s = PayUtils.buildResponse(getActivity(), model);
			AppRecordModel appRecordModel = (AppRecordModel) AppData.gson.fromJson(s, AppRecordModel.class);
			nameView
					.setText(((com.brilavo.smartphonepos.model.AppRecordModel.ListBean) appRecordModel
							.getList().get(0)).getApp_name());
			numView
					.setText(getString(R.string.record_buy_num, ((com.brilavo.smartphonepos.model.AppRecordModel.ListBean) appRecordModel
							.getList().get(0)).getBuy_num()));
			accountView
					.setText(((com.brilavo.smartphonepos.model.AppRecordModel.ListBean) appRecordModel
							.getList().get(0)).getScr_true_name());
		} catch (Exception exception) {
			// Any failure, such as an empty list, a parse error or a null in the getter chain,
			// ends with the failure text in nameView; numView and accountView keep whatever was
			// set before the throw.
			nameView.setText(R.string.failed);
		}
	}

	final void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	/**
	 * Removes nothing while requestState is still 0, so calling it before any request is sent has
	 * no effect.
	 */
	final synchronized void cancelRequest() {
		if (requestState != 0) {
			long l = getRequestCode(requestState);
			TaskManager.getInstance().removeByTimestamp(l);
		}
	}

	private void requestRecord() {
		// Set before anything can throw, so cancelRequest treats the request as issued even if
		// building it fails.
		requestState = 1;
		HttpRequestTaskFactory httprequesttaskfactory;
		String url;
		List<NameValuePair> list = ParamListFactory.create();
		try {
			Map tokenMap = new HashMap<>();
			tokenMap.put("token", PrefsStore.getString(getActivity(), "token", ""));
			// The encoded token map is not sent on its own; it only feeds the sign value below.
			String sign = ParamEncoder.encode(tokenMap);
			Map dataMap = new HashMap<>();
			dataMap.put("aod_id", recordData.getAod_id());
			String data = ParamEncoder.encode(dataMap);
			// The payload is the encoded aod_id map, AES-encrypted with the key stored under
			// "aes_key".
			data = Crypto.aesEncrypt(data, PrefsStore.getString(getActivity(), "aes_key", ""));
			list.add(new BasicNameValuePair("data", data));
			Map signMap = new HashMap<>();
			signMap.put("data", data);
			String s3 = ParamEncoder.encode(signMap);
			// The hash input is the encoded token map followed directly by the encoded data map,
			// with no separator, and it is MD5-hashed.
			String s5 = Crypto.md5((new StringBuilder(String.valueOf(sign))).append(s3).toString());
			String merch_id = PrefsStore.getString(getActivity(), "merchant_public_key", "");
			// The digest is RSA-encrypted with the stored merchant public key and hex-encoded;
			// merch_id ends up holding this sign value, not the key.
			byte abyte0[] = Crypto.rsaEncrypt(s5.getBytes(), merch_id);
			merch_id = Crypto.toHex(abyte0);
			list.add(new BasicNameValuePair("sign", merch_id));
			httprequesttaskfactory = new HttpRequestTaskFactory(list);
			// The token goes into the query string as well as into the sign value.
			url = (new StringBuilder(String.valueOf(AppData.serverUrl))).append(
					"/accountshop/applog?token=").append(
					PrefsStore.getString(getActivity(),
							"token", "")).toString();
			TaskManager.getInstance().submit(getActivity(), url, 0,
					requestSender, httprequesttaskfactory);
		} catch (Exception ex) {
			ex.printStackTrace();
			// Only nameView reports the failure; no dialog is shown and the loading dialog is not
			// touched.
			nameView.setText(R.string.failed);
		}
	}

	@Override
	public void refreshData() {
		titleInterface
				.setTitle(getString(R.string.record_detai_title, getString(R.string.buy_app)));
		titleInterface.setTitleRes(getResources().getColor(R.color.main_color));
		titleInterface.setLeftVisible(true);
		titleInterface.setLeftButton("", null);
		titleInterface.setRightClickListener(new AppBuyRecordCloseListener(this));
	}

	@Override
	public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup,
			Bundle bundle) {
		// Inflated with no parent, so layout parameters declared on the XML root are not applied.
		android.view.View view = layoutinflater.inflate(
				R.layout.fragment_record_app_buy, null, false);
		return view;
	}

	@Override
	public void onDestroy() {
		cancelRequest();
		TaskManager.getInstance().removeByKey("AppBuyRecordFragment");
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		typeView = (TextView) view.findViewById(R.id.type);
		amountView = (TextView) view.findViewById(R.id.amount);
		statusView = (TextView) view.findViewById(R.id.status);
		timeView = (TextView) view.findViewById(R.id.time);
		idView = (TextView) view.findViewById(R.id.id);
		nameView = (TextView) view.findViewById(R.id.name);
		numView = (TextView) view.findViewById(R.id.num);
		accountView = (TextView) view.findViewById(R.id.account);
		amountFormat = new DecimalFormat("0.00");
		loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
		loadingDialog.setOnCancelListener(new AppBuyRecordCancelListener(this));
		// Created before requestRecord, which passes it to TaskManager; its key matches the one
		// onDestroy removes.
		requestSender = new NetDownloadNotifier(getActivity(), "AppBuyRecordFragment", handler);
		// The record must be supplied as the "data" parcelable; every view below reads from it.
		recordData = (RecordsModel.RecordData) getArguments().getParcelable("data");
		requestRecord();
		timeView.setText(recordData.getAcl_time());
		idView.setText(recordData.getAcl_id());
		// Amounts are signed hundredths: "1234" shows as "+12.34" in the main colour, and "-500"
		// shows as "-5.00" in the secondary colour. A '-' anywhere in the string picks the second
		// branch, and the string must parse as a double.
		if (!recordData.getAcl_amount().contains("-")) {
			amountView.setText((new StringBuilder("+")).append(
					amountFormat.format(Double.parseDouble(recordData.getAcl_amount()) / 100D)).toString());
			amountView.setTextColor(getResources().getColor(R.color.main_color));
		} else {
			amountView.setText(amountFormat.format(Double.parseDouble(recordData.getAcl_amount()) / 100D));
			amountView.setTextColor(getResources().getColor(R.color.sec_deep_txt_color));
		}
		// acl_type must parse as an integer; codes 1 to 9 pick a label, and any other code leaves
		// the text typeView got from the layout.
		switch (Integer.parseInt(recordData.getAcl_type())) {
			default:
				break;

			case 1:
				typeView.setText(getString(R.string.cz));
				break;

			case 2:
				typeView.setText(getString(R.string.income));
				break;

			case 3:
				typeView.setText(getString(R.string.app_income));
				break;

			case 4:
				typeView.setText(getString(R.string.outcome));
				break;

			case 5:
				typeView.setText(getString(R.string.withdraw));
				break;

			case 6:
				typeView.setText(getString(R.string.buy_app));
				break;

			case 7:
				typeView.setText(getString(R.string.other_cost));
				break;

			case 8:
				typeView.setText(getString(R.string.marketing_cost));
				break;

			case 9:
				typeView.setText(getString(R.string.other_income));
				break;
		}
		// Status 1 shows success, 2 shows processing, and every other integer shows failed.
		switch (Integer.parseInt(recordData.getAcl_status())) {
			default:
				statusView.setText(getString(R.string.failed));
				break;

			case 2:
				statusView.setText(getString(R.string.processing));
				break;

			case 1:
				statusView.setText(getString(R.string.success));
				break;
		}
	}
}
