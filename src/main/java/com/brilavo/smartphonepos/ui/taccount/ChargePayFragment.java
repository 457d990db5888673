/*
 * Shows a payment QR code for a recharge or purchase and polls the server until the payment
 * settles. onViewCreated reads the buy flag, tag and amount from the arguments, shows the loading
 * dialog and calls requestQrcode. Both network notifiers deliver to handler. showQrcode renders
 * the code and starts requestPayStatus. handlePayStatus either ends the flow on status 1 or 4, or
 * starts a ChargePayTimeoutThread for another round. Both requests share one signing scheme, and
 * requestState records which of them was last submitted.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.callback.NetPingNotifier;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.QrcodeModel;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ToastUtil;
import com.brilavo.smartphonepos.printer.PrintConstant;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.MainGroupActivity;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChargePayFragment extends BaseFragment {

	private NetDownloadNotifier qrcodeTask;
	private NetPingNotifier payStatusTask;
	/**
	 * When true, the outcome goes back to the calling activity through setResult and finish
	 * instead of opening the main screen.
	 */
	private boolean buyMode;
	private String amount;
	private TextView orderAmountView;
	private TextView orderNoView;
	private ImageView qrcodeView;
	/**
	 * Sent to the server as pmt_tag in the QR code request.
	 */
	private String payTag;
	private LoadingDialog2 loadingDialog;
	/**
	 * Set by showQrcode and overwritten by handlePayStatus. requestPayStatus reads its ord_no, so
	 * polling can only start after a QR response has been parsed.
	 */
	private QrcodeModel qrcodeModel;

	private final String logTag = "ChargePayFragment";
	private final int qrcodeRequestState = 1;
	private final int payStatusRequestState = 2;
	/**
	 * Set to qrcodeRequestState (1) or payStatusRequestState (2) just before each submit. It is
	 * package-visible.
	 */
	int requestState = 0;
	/**
	 * Passed to both network notifiers, so the results of both requests arrive here.
	 */
	Handler handler = new ChargePayHandler(this);
	/** Receives the buttons of the dialogs that the handlers show; the fragment's base handler. */
	Handler dialogHandler = super.handler;

	/**
	 * Does nothing before onViewCreated has created the dialog. The message is replaced only when
	 * a non-null one is given.
	 */
	private void showLoading(String msg) {
		if (loadingDialog != null) {
			loadingDialog.show();
			if (msg != null) {
				loadingDialog.setMessage(msg);
			}
		}
	}

	/**
	 * Dismisses only a dialog that is showing, so repeated calls have no effect.
	 */
	final void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Decodes the response through PayUtils.buildResponse, and an empty result leaves the screen
	 * unchanged. The amount is shown with two decimals, for example "12.5" becomes "12.50". The
	 * code is drawn 150dp square. Only a drawn bitmap starts polling; a null bitmap shows the
	 * default image and a toast, and polling never begins. Any exception is printed and swallowed.
	 */
	final void showQrcode(Model m) {
		try {
			String json = PayUtils.buildResponse(getActivity(), m);
			if (!TextUtils.isEmpty(json)) {
				qrcodeModel = AppData.gson.fromJson(json, QrcodeModel.class);
				DecimalFormat df = new java.text.DecimalFormat("0.00");
				orderAmountView.setText(df.format(Double.parseDouble(amount)));
				orderNoView.setText(qrcodeModel.getOrd_no());
				
				Bitmap mBitmap = PrintConstant.createQRImage(qrcodeModel.getTrade_qrcode(), 
						ToastUtil.dpToPx(getActivity(), 150), ToastUtil.dpToPx(getActivity(), 150));
				if (mBitmap != null) {
					qrcodeView.setImageBitmap(mBitmap);
					requestPayStatus();
				} else {
					qrcodeView.setImageResource(R.drawable.default_img_icon);
					ToastUtil.show(getActivity(), getString(R.string.tpxzsb));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns early once the fragment is no longer visible, which stops the polling chain after
	 * the user leaves. The data field is the AES-encrypted encoding of {ord_no}. The token goes
	 * both into the signature and into the URL query.
	 */
	final void requestPayStatus() {
		if (!isVisible()) {
			return;
		}
		requestState = payStatusRequestState;
		List<NameValuePair> nameValuePairs = ParamListFactory.create();
		try {
			String token = PrefsStore.getString(getActivity(), "token", "");
			Map tokenMap = new HashMap();
			tokenMap.put("token", token);
			String params1 = ParamEncoder.encode(tokenMap);
			Map dataMap = new HashMap();
			
			dataMap.put("ord_no", qrcodeModel.getOrd_no());
			String params2 = ParamEncoder.encode(dataMap);
			String aesKey = PrefsStore.getString(getActivity(),
					"aes_key", "");
			String aesResult = Crypto.aesEncrypt(params2, aesKey);

			NameValuePair keyValue = new BasicNameValuePair("data", aesResult);
			nameValuePairs.add(keyValue);

			Map encryptedDataMap = new HashMap();
			encryptedDataMap.put("data", aesResult);
			String params3 = ParamEncoder.encode(encryptedDataMap);
			// sign = hex(rsa(md5(token params + data params)))
			String paramsToEncrypt = params1 + params3;
			String md5 = Crypto.md5(paramsToEncrypt);
			String signResult = Crypto.toHex(Crypto.rsaEncrypt(md5.getBytes(),
					PrefsStore.getString(getActivity(),
							"merchant_public_key", "")));
			NameValuePair signValue = new BasicNameValuePair("sign", signResult);
			nameValuePairs.add(signValue);
			HttpRequestTaskFactory factory = new HttpRequestTaskFactory(nameValuePairs);
			TaskManager.getInstance().submit(
					getActivity(),
					AppData.serverUrl
							+ "/recharge/paystatus?token="
							+ PrefsStore.getString(getActivity(), "token",
									""), 0, payStatusTask, factory);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds its request the same way as requestPayStatus, with amount, pmt_tag and shop_no as the
	 * encrypted data. A null or non-numeric amount throws in parseDouble and is caught, so no
	 * request is sent and the loading dialog stays up.
	 */
	private void requestQrcode() {
		requestState = qrcodeRequestState;
		List<NameValuePair> nameValuePairs = ParamListFactory.create();
		try {
			String token = PrefsStore.getString(getActivity(), "token", "");
			Map tokenMap = new HashMap();
			tokenMap.put("token", token);
			String params1 = ParamEncoder.encode(tokenMap);
			Map dataMap = new HashMap();
			
			// amount is sent in cents
			dataMap.put("amount", "" + (int) Math.round(Double.parseDouble(amount) * 100));
			dataMap.put("pmt_tag", payTag);
			dataMap.put("shop_no", PrefsStore.getString(getActivity(), "shop_no", ""));
			String params2 = ParamEncoder.encode(dataMap);
			String aesKey = PrefsStore.getString(getActivity(), "aes_key", "");
			String aesResult = Crypto.aesEncrypt(params2, aesKey);

			NameValuePair keyValue = new BasicNameValuePair("data", aesResult);
			nameValuePairs.add(keyValue);
			
			Map encryptedDataMap = new HashMap();
			encryptedDataMap.put("data", aesResult);
			String params3 = ParamEncoder.encode(encryptedDataMap);
			// sign = hex(rsa(md5(token params + data params)))
			String paramsToEncrypt = params1 + params3;
			String md5 = Crypto.md5(paramsToEncrypt);
			String signResult = Crypto.toHex(Crypto.rsaEncrypt(md5.getBytes(),
					PrefsStore.getString(getActivity(), "merchant_public_key", "")));
			NameValuePair signValue = new BasicNameValuePair("sign", signResult);
			nameValuePairs.add(signValue);
			HttpRequestTaskFactory factory = new HttpRequestTaskFactory(nameValuePairs);
			TaskManager.getInstance().submit(
					getActivity(),
					AppData.serverUrl
							+ "/recharge/getqrcode?token="
							+ PrefsStore.getString(getActivity(), "token",
									""), 0, qrcodeTask, factory);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void refreshData() {
		titleInterface.setTitle(getString(R.string.barcode));
		titleInterface.setTitleRes(getResources().getColor(R.color.main_color));
		titleInterface.setLeftVisible(true);
		titleInterface.setLeftButton("", null);
		titleInterface.setRightClickListener(new ChargePayBackListener(this));
	}

	/**
	 * In buy mode, paid returns RESULT_FIRST_USER and failed returns RESULT_CANCELED to the
	 * caller, then the activity finishes. Otherwise a toast is shown and MainGroupActivity opens
	 * with PARENT 6 and SON 0.
	 */
	protected void handlePayStatus(Model m) {
		try {
			String json = PayUtils.buildResponse(getActivity(), m);
			if (!TextUtils.isEmpty(json)) {
				qrcodeModel = AppData.gson.fromJson(json, QrcodeModel.class);
				Intent intent = null;
				// status 1: paid, 4: failed, anything else: poll again
				if (1 == qrcodeModel.getStatus()) {
					if (buyMode) {
						getActivity().setResult(Activity.RESULT_FIRST_USER);
						getActivity().finish();
						return;
					}
					ToastUtil.show(getActivity(),
							getString(R.string.charge_success));
					intent = new Intent(getActivity(),
							MainGroupActivity.class);
					intent.putExtra("PARENT", 6);
					intent.putExtra("SON", 0);
				} else if (4 == qrcodeModel.getStatus()) {
					if (buyMode) {
						getActivity().setResult(Activity.RESULT_CANCELED);
						getActivity().finish();
						return;
					}
					ToastUtil.show(getActivity(),
							getString(R.string.charge_failed));
					intent = new Intent(getActivity(), MainGroupActivity.class);
					intent.putExtra("PARENT", 6);
					intent.putExtra("SON", 0);
				} else {
					// Returns before startActivity, so the null intent of this branch is never
					// launched.
					new ChargePayTimeoutThread(this).start();
					return;
				}
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_charge_pay, null, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// getArguments() must be non-null here. amount must be read before requestQrcode, which
		// parses it.
		buyMode = getArguments().getBoolean("buy", false);
		payTag = getArguments().getString("tag");
		amount = getArguments().getString("amount");
		orderAmountView = (TextView) view.findViewById(R.id.tv_order_amount);
		orderNoView = (TextView) view.findViewById(R.id.tv_order_no);
		qrcodeView = (ImageView) view.findViewById(R.id.iv_qrcode);
		loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
		loadingDialog
				.setOnCancelListener(new ChargePayCancelListener(this));
		// Both notifiers must exist before requestQrcode, because submit is handed qrcodeTask and
		// requestPayStatus later hands over payStatusTask.
		qrcodeTask = new NetDownloadNotifier(getActivity(), logTag, handler);
		payStatusTask = new NetPingNotifier(getActivity(), logTag, handler);
		showLoading(getString(R.string.loading));
		requestQrcode();
	}
}
