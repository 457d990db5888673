/*
 * Builds the recharge screen. It reads the total amount, left amount, mode and money from the
 * arguments, asks the server for the available payment types, and shows either a fixed amount or
 * an input field. The payment-type request is signed and sent through requestSender with the key
 * "ChargeFragment", and its parsed result fills the grid through showPaymentTypes. Input, focus,
 * clear, cancel and grid clicks go to separate listener classes that receive this fragment, and
 * they can reach its package-visible fields. onDestroy removes the pending task by the notifier's
 * timestamp and by the tag.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.adapter.PaymentTypeAdapter;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.PaymentTypeModel;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.sxnx.R;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChargeFragment extends BaseFragment {

	/**
	 * 成员
	 */
	ImageView clearButton;
	EditText amountInput;
    ImageView lineView;
	private TextView tipView;
	/**
	 * The "amount" argument minus the "leftAmount" argument, for example 500.0 minus 120.0 gives
	 * 380.0; both default to 0.
	 */
	double availableAmount;
	/**
	 * Preset amount from the arguments; updateMoneyView shows it in tv_money.
	 */
	double money;
	private LoadingDialog2 loadingDialog;
	private GridView paymentGrid;
	private NetDownloadNotifier requestSender;
	private PaymentTypeAdapter paymentAdapter;
	/**
	 * Latest list parsed by showPaymentTypes; it backs the grid adapter.
	 */
	List<PaymentTypeModel> paymentTypes;
	/**
	 * 1 selects the fixed-amount layout in updateMoneyView; any other value shows the input field.
	 */
	int mode;
	Handler handler;
	/** Receives the buttons of the dialogs that the handlers show; the fragment's base handler. */
	Handler dialogHandler = super.handler;

	/**
	 * 常量成员
	 */
	private final String tag = "ChargeFragment";

	private final int requestType = 1;
	/**
	 * 0 until requestPaymentList runs, then 1; cancelRequest relies on it to know whether a task
	 * was submitted.
	 */
	int requestState;


	public ChargeFragment() {
		requestState = 0;
		mode = 0;
		money = 0.0D;
		handler = new ChargeHandler(this);
	}

	/**
	 * State 1 maps to the notifier's timestamp, and anything else maps to 0.
	 */
	private long getRequestCode(int i) {
		long l = 0L;
		switch (i) {
			case 1:
				l = requestSender.getTimestamp();
		}
		return l;
	}


	void showPaymentTypes(Model model) {
		try {
			String s = com.brilavo.smartphonepos.codec.PayUtils.buildResponse(getActivity(), model);
			// An empty response leaves the grid and paymentTypes as they were.
			if (!TextUtils.isEmpty(s)) {
				// PaymentTypeListToken supplies the generic list type, so Gson builds a list of
				// PaymentTypeModel items.
				List<PaymentTypeModel> list = (List<PaymentTypeModel>) AppData.gson.fromJson(s,
						(new PaymentTypeListToken(this)).getType());
				paymentTypes = list;
				// Each successful response replaces the adapter with a new one.
				paymentAdapter = new PaymentTypeAdapter(getActivity(), paymentTypes);
				paymentGrid.setAdapter(paymentAdapter);
			}
		} catch (Exception ex) {
			// Failures are only logged, and the grid keeps its previous adapter.
			ex.printStackTrace();
		}
	}

	/**
	 * Shows the dialog first and sets the message only when one is given.
	 */
	private void showLoading(String s) {
		if (loadingDialog != null) {
			loadingDialog.show();
			if (s != null)
				loadingDialog.setMessage(s);
		}
	}

	final void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	final synchronized void cancelRequest() {
		if (requestState != 0) {
			long l = getRequestCode(requestState);
			TaskManager.getInstance().removeByTimestamp(l);
		}
	}

	/**
	 * This request sends no data field; the sign is built from the token alone.
	 */
	private void requestPaymentList() {
		requestState = 1;
		HttpRequestTaskFactory httprequesttaskfactory;
		String s;
		List<NameValuePair> list = ParamListFactory.create();
		try {
			Map tokenMap = new HashMap<>();
			tokenMap.put("token", PrefsStore.getString(getActivity(),
					"token", ""));
			s = ParamEncoder.encode(tokenMap);
			// The sign is the MD5 of the encoded token map, RSA-encrypted with the stored merchant
			// public key and hex-encoded.
			s = Crypto.md5(s);
			s = Crypto.toHex(Crypto.rsaEncrypt(s.getBytes(), PrefsStore.getString(getActivity(), "merchant_public_key", "")));
			list.add(new BasicNameValuePair("sign", s));
			httprequesttaskfactory = new HttpRequestTaskFactory(list);
			s = (new StringBuilder(String.valueOf(AppData.serverUrl))).append(
					"/recharge/paylist?token=").append(
					PrefsStore.getString(getActivity(),
							"token", "")).toString();
			TaskManager.getInstance().submit(getActivity(), s, 0,
					requestSender, httprequesttaskfactory);
		} catch (Exception ex) {
			// A build failure is only logged; the loading dialog shown by onViewCreated is not
			// dismissed here.
			ex.printStackTrace();
		}
	}

	/**
	 * Mode 1 shows only the fixed amount, and any other mode shows the
	 * input field. Both branches fill tv_money.
	 */
	private void updateMoneyView() {
		// Relies on getView(), so it only works once the view exists; onViewCreated calls it last.
		if (mode == 1) {
			getView().findViewById(R.id.inputLayout).setVisibility(View.GONE);
			getView().findViewById(R.id.moneyLayout).setVisibility(View.VISIBLE);
			TextView textview1 = (TextView) getView().findViewById(R.id.tv_money);
			// String.valueOf(double) is used, so 50 shows as "50.0" and not with two fixed
			// decimals.
			textview1.setText((new StringBuilder(String.valueOf(money))).append("").toString());
		} else {
			getView().findViewById(R.id.inputLayout).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.moneyLayout).setVisibility(View.GONE);
			TextView textview = (TextView) getView().findViewById(R.id.tv_money);
			textview.setText((new StringBuilder(String.valueOf(money))).append("").toString());
		}
	}

	@Override
	public void refreshData() {
		titleInterface.setTitle(getString(R.string.taccount_charge));
		titleInterface.setTitleRes(getResources().getColor(R.color.main_color));
		titleInterface.setLeftVisible(true);
		titleInterface.setLeftButton("", null);
		titleInterface.setRightClickListener(new ChargeCloseListener(this));
	}

	@Override
	public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
		android.view.View view = layoutinflater.inflate(R.layout.fragment_charge, null, false);
		return view;
	}

	@Override
	public void onDestroy() {
		cancelRequest();
		TaskManager.getInstance().removeByKey(tag);
		super.onDestroy();
	}


	@Override
	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		availableAmount = getArguments().getDouble("amount", 0.0D) - getArguments().getDouble("leftAmount", 0.0D);
		mode = getArguments().getInt("mode", 0);
		money = getArguments().getDouble("money", 0.0D);
		paymentGrid = (GridView) view.findViewById(R.id.gridview);
		amountInput = (EditText) view.findViewById(R.id.amount);
        lineView = (ImageView) view.findViewById(R.id.line);
		clearButton = (ImageView) view.findViewById(R.id.clear);
		tipView = (TextView) view.findViewById(R.id.tipTextView);
		// The clear button starts hidden.
		clearButton.setVisibility(View.GONE);
		clearButton.setOnClickListener(new ChargeClearListener(this));

		tipView.setVisibility(View.VISIBLE);
		tipView.setText(getString(R.string.taccount_charg_tip));
		// Opaque red, written as ARGB.
		tipView.setTextColor(0xffff0000);
		amountInput.setOnFocusChangeListener(new ChargeFocusListener(this));
		amountInput.addTextChangedListener(new ChargeAmountWatcher(this));
		loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
		loadingDialog.setOnCancelListener(new ChargeCancelListener(this));
		// Must exist before requestPaymentList hands it to TaskManager and before cancelRequest
		// reads its timestamp.
		requestSender = new NetDownloadNotifier(getActivity(), tag, handler);
		// The loading dialog is shown before the request is sent.
		showLoading(getString(R.string.loading));
		requestPaymentList();
		// The grid has no adapter until showPaymentTypes runs, so clicks only arrive after the
		// list has loaded.
		paymentGrid.setOnItemClickListener(new PaymentTypeClickListener(this));
		updateMoneyView();
	}
}
