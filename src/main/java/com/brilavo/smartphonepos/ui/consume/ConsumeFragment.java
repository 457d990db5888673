/*
 * Sets up the amount screen's views and keyboard, sends one pay-list request at a time through
 * submitAmount, and in startPay turns the typed amount into a new order for the pay page. The
 * network reply reaches ConsumeHandler through the handler built in the constructor, so handler
 * and retHandler are the same object.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.ServiceStatusNotifier;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.codec.ServerRequest;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.PayOrderModel;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.widget.KeyBoard;
import com.brilavo.smartphonepos.widget.MoneyTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

/**
 * Amount entry of the consume screen: the keyboard's total is checked, the pay list is loaded
 * (from /paylist unless cached in AppData.payTypes) and the order opens on PayConsumeFragment.
 */
public class ConsumeFragment extends BaseFragment {

	String amountText = "0";
	LoadingDialog2 payDialog;
	/**
	 * Guards against double submission: submitAmount returns while this is above 0, and it is
	 * reset to 0 here only when building the request throws.
	 */
	int requestCount;
	Handler retHandler;
	ScrollView scrollView;
	KeyBoard keyBoard;
	private ServiceStatusNotifier payListTask;
	private String tag = "ConsumeFragment";

	public ConsumeFragment() {
		// handler is set in the constructor so it exists before onViewCreated, where the keyboard
		// takes it, and before submitAmount hands it to the status task.
		handler = new ConsumeHandler(this);
		retHandler = handler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.consume_fragment_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		scrollView = (ScrollView) view.findViewById(R.id.amountScrollView);
		MoneyTextView amountView = (MoneyTextView) view.findViewById(R.id.amountTextView);
		TextView totalView = (TextView) view.findViewById(R.id.totalTextView);
		amountView.setListener(new ConsumeMeasureListener(this));
		view.findViewById(R.id.currencyButton).setOnClickListener(new ConsumeDialogClickListener(this));
		keyBoard = new KeyBoard(getActivity(), handler);
		keyBoard.init(amountView, totalView, 10, false);
		keyBoard.bind(view, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyBoard.onKeyClick(v);
			}
		});
		keyBoard.setResultListener(new ConsumeKeyListener(this));
		payDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
		payDialog.setOnCancelListener(new ConsumeCancelListener(this));
	}

	@Override
	public void refreshData() {
		// The title is set only when titleInterface is present.
		if (titleInterface != null) {
			titleInterface.setTitle(getString(R.string.syt));
		}
	}

	/**
	 * Asks the gateway for the pay list; the reply (6155/6156/6157) comes to ConsumeHandler, which
	 * stores it and calls startPay. The amount is already in amountText.
	 */
	void submitAmount(String amount, String remark, String currency) {
		if (requestCount > 0) {
			return;
		}
		requestCount++;
		amountText = amount;
		// The status task is created on the first request and reused for later ones.
		if (payListTask == null) {
			payListTask = new ServiceStatusNotifier(getActivity(), tag, handler);
		}
		try {
			List<NameValuePair> params = ParamListFactory.create();
			Map<String, String> upperParams = new HashMap<String, String>();
			// The token comes from preferences; when it is absent, an empty string is sent.
			upperParams.put("token", PrefsStore.getString(getActivity(), "token", ""));
			ServerRequest serverRequest = new ServerRequest(getActivity(), upperParams, null);
			// sign is added as a parameter beside the query string that is built from the same
			// ServerRequest.
			params.add(new BasicNameValuePair("sign", serverRequest.buildSign()));
			TaskManager.getInstance().submit(getActivity(), AppData.serverUrl + "/paylist?" + serverRequest.buildQueryString(), 0,
					payListTask, new HttpRequestTaskFactory(params));
		} catch (Exception e) {
			// Resetting requestCount lets the user submit again after building or queueing the
			// request failed.
			requestCount = 0;
			e.printStackTrace();
		}
	}

	/**
	 * Opens the order on the pay page: the amount in hundredths, a new order number.
	 */
	void startPay() {
		PayOrderModel order = new PayOrderModel();
		order.setOrd_no(PayUtils.createOrderId());
		// "12.34" times 100 is about 1234.0, and %.0f rounds it to "1234"; a non-numeric
		// amountText throws NumberFormatException here.
		order.setOriginal_amount(String.format("%.0f", Double.parseDouble(amountText) * 100.0));
		order.setNo_discount_amount("0");
		Bundle bundle = new Bundle();
		bundle.putString("model", AppData.gson.toJson(order));
		// The navigateTo call below passes isNew 2, which is not 1, so ConsumeActivity always
		// stacks a new pay page instead of going back to an open one.
		bundle.putInt("activity", 1);
		((ConsumeActivity) getActivity()).navigateTo(ConsumeActivity.PAGE_PAY, bundle, 2);
		// The keyboard is cleared after navigation so the typed amount is gone when this page is
		// shown again.
		keyBoard.clear();
	}
}
