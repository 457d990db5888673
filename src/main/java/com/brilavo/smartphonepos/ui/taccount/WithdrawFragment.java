/*
 * Lets the user withdraw money from the shop account. onViewCreated reads the maximum amount, the
 * account name and the account number from the arguments and wires the views. A confirm click
 * checks the typed amount, shows the loading dialog and calls submitWithdraw. submitWithdraw
 * builds an encrypted, signed POST and hands it to TaskManager with requestDispatcher, which was
 * created with resultHandler.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ToastUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WithdrawFragment extends BaseFragment implements View.OnClickListener {
	private TextView accountNameView;
	private TextView accountNoView;
	ImageView clearButton;
	EditText amountInput;
	private NetDownloadNotifier requestDispatcher;
	private LoadingDialog2 loadingDialog;

	/**
	 * The 'amount' argument divided by 100; in the code shown it only feeds the input hint.
	 */
	double maxWithdraw;
	private Format moneyFormat;
	/**
	 * Popup for the explain click; a new window replaces it on every such click.
	 */
	PopupWindow noticePopup;
	
	/**
	 * Created at construction, before any view exists, and passed to the NetDownloadNotifier in
	 * onViewCreated.
	 */
	Handler resultHandler = new WithdrawResultHandler(this);
	/** Receives the buttons of the dialogs that the handlers show; the fragment's base handler. */
	Handler dialogHandler = super.handler;

	/**
	 * Builds the withdraw request. 'data' is the encoded amount parameter, AES-encrypted with the
	 * stored aes_key. 'sign' is the MD5 of the encoded token parameter followed by the encoded
	 * data parameter, then RSA-encrypted with the stored merchant public key and hex-encoded. Any
	 * exception is only printed, and then nothing is sent.
	 */
	private void submitWithdraw(String amount) {
		List<NameValuePair> postParams = ParamListFactory.create();
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", PrefsStore.getString(getActivity(), "token", ""));
			String paramStr = ParamEncoder.encode(params);
			params = new HashMap<String, String>();
			// The amount is converted to hundredths and rounded, for example '123.45' to 12345.
			// Since it is stored in a double, the text sent is '12345.0'.
			double withdrawAmount = Math.round(Double.parseDouble(amount) * 100);
			params.put("amount", withdrawAmount + "");
			String encryptedData = Crypto.aesEncrypt(ParamEncoder.encode(params),
					PrefsStore.getString(getActivity(), "aes_key", ""));
			postParams.add(new BasicNameValuePair("data", encryptedData));
			params = new HashMap<String, String>();
			params.put("data", encryptedData);
			// The token part comes first and the data part second, and this exact concatenation is
			// what gets hashed.
			paramStr += ParamEncoder.encode(params);
			paramStr = Crypto.md5(paramStr);
			paramStr = Crypto.toHex(Crypto.rsaEncrypt(paramStr.getBytes(),
					PrefsStore.getString(getActivity(), "merchant_public_key", "")));
			postParams.add(new BasicNameValuePair("sign", paramStr));
			HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(postParams);
			// The token travels in the URL query; the POST body carries only data and sign.
			TaskManager.getInstance().submit(
					getActivity(),
					AppData.serverUrl + "/accountshop/cash?token="
							+ PrefsStore.getString(getActivity(), "token", ""), 0, requestDispatcher, taskFactory);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 展示进度条对话框
	private void showLoadingDialog(String msg, boolean cancelable) {
        // Does nothing until onViewCreated has created the dialog. A null msg falls back to the
        // loading string, and the message is set after show().
        if(loadingDialog != null){
    		loadingDialog.setCancelable(cancelable);
    		loadingDialog.show();
    		if (msg != null) {
    			loadingDialog.setMessage(msg);
    		} else {
    			loadingDialog.setMessage(getString(R.string.loading));
    		}
        }
	}
	
	// 隐藏进度条对话框
	final void hideLoadingDialog() {
        // Tolerates being called before the dialog exists or while it is already hidden.
        if(loadingDialog != null){
    		if (loadingDialog.isShowing()) {
    			loadingDialog.dismiss();
    		}
        }
	}
	
	/**
	 * Sets up the shared title bar: the withdraw title in the main colour, a visible back control,
	 * and an empty right button whose click goes to a FinishActivityListener.
	 */
	@Override
	public void refreshData() {
		titleInterface.setTitle(getString(R.string.taccount_withdraw));
		titleInterface.setTitleRes(getResources().getColor(R.color.main_color));
		titleInterface.setBackVisible(true);
		titleInterface.setRightButton("", null);
		titleInterface.setRightClickListener(new FinishActivityListener(this));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating without a parent means the layout root's layout_ attributes are not resolved
		// against container.
		return inflater.inflate(R.layout.fragment_withdraw, null, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A missing 'amount' argument throws here. For example, '250000' becomes 2500.0 and
		// appears as 2500.00 in the hint.
		maxWithdraw = Double.parseDouble(getArguments().getString("amount")) / 100;
		amountInput = (EditText) view.findViewById(R.id.et_amount);
		accountNameView = (TextView) view.findViewById(R.id.account_name);
		accountNoView = (TextView) view.findViewById(R.id.account_no);
		clearButton = (ImageView) view.findViewById(R.id.clear);
		clearButton.setOnClickListener(this);
		view.findViewById(R.id.btn_confirm).setOnClickListener(this);
		view.findViewById(R.id.explain).setOnClickListener(this);
		// The clear button starts hidden because the field starts empty.
		clearButton.setVisibility(View.GONE);
		// This notifier must exist before submitWithdraw runs, since it is passed to TaskManager
		// for the request's results.
		requestDispatcher = new NetDownloadNotifier(getActivity(), "TransferFragment", resultHandler);
		loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
		moneyFormat = new DecimalFormat("0.00");
		amountInput.setHint(getString(R.string.max_withdraw_amount, moneyFormat.format(maxWithdraw)));
		accountNameView.setText(getArguments().getString("account_name"));
		String accountNo = getArguments().getString("account_no");
		// Numbers of 12 or more characters keep only their first and last four, so '123456789012'
		// shows as '1234****9012'. Shorter numbers are shown whole, and a missing account_no
		// throws here.
		if (accountNo.length() >= 12) {
			accountNo = accountNo.substring(0, 4) + "****" + accountNo.substring(accountNo.length() - 4, accountNo.length());
		}
		accountNoView.setText(accountNo);
		amountInput.addTextChangedListener(new AmountTextWatcher(this));
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			if (amountInput != null) {
				String amount = amountInput.getText().toString();
				// 提现金额为空直接返回
				if (TextUtils.isEmpty(amount)) {
					ToastUtil.show(getActivity(), getString(R.string.amount_first));
					return;
				}
				// A trailing dot is refused before parsing, so '100.' never reaches parseDouble.
				if (amount.endsWith(".")) {
					// 金额结尾为小数点时返回错误
					ToastUtil.show(getActivity(), getString(R.string.moneyerror));
					return;
				}
				// The lower bound is 100 in the typed units, so 99.99 is refused and 100 passes.
				if (Double.parseDouble(amount) < 100) {
					// 金额小于100时提示
					ToastUtil.show(getActivity(), getString(R.string.no_less_than));
					return;
				}
				
				// The dialog is cancelable, so the user can dismiss it while the request runs.
				showLoadingDialog(getString(R.string.loading), true);
				submitWithdraw(amount);
			}
			break;
		case R.id.explain:
			// Each explain click builds a new popup, bottom-aligned over the main container and as
			// wide as the display. The BitmapDrawable background combined with outside touch lets
			// a tap outside the popup dismiss it.
			View accountView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_notice, null, false);
			noticePopup = new PopupWindow(accountView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			accountView.findViewById(R.id.close).setOnClickListener(new DismissDialogListener(this));
			noticePopup.setFocusable(true);
			noticePopup.setBackgroundDrawable(new BitmapDrawable());
			noticePopup.setOutsideTouchable(true);
			noticePopup.setWidth(getActivity().getWindowManager().getDefaultDisplay().getWidth());
			noticePopup.showAtLocation((View) getActivity().findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.clear:
			// 点击清除按钮时清除文本框中文本
			amountInput.setText("");
			break;
		}
	}
}
