/*
 * Shows the merchant's account balances and today's income and expense breakdown, and sends the
 * charge, withdraw and history actions to TMoreActivity. onViewCreated binds the views, adjusts
 * layout weights and creates three network notifiers that all report to the shared
 * tAccountHandler. onResume shows the loading dialog and calls loadAccount every time the fragment
 * resumes. Each request is signed with the stored token and merchant public key and submitted
 * through TaskManager. updateBalance and updateReport turn response models into two-decimal
 * amounts, and the account field filled by updateBalance is what onClick reads to pass withdrawal
 * details on.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetAuthNotifier;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.callback.NetPingNotifier;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.ReportModel;
import com.brilavo.smartphonepos.model.TAccountModel;
import com.brilavo.smartphonepos.util.Crypto;
import com.brilavo.smartphonepos.util.ParamEncoder;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ToastUtil;
import com.brilavo.smartphonepos.sxnx.R;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TAccountFragment extends BaseFragment implements OnClickListener {
	/**
	 * Passed as the tag to each of the three notifiers created in onViewCreated.
	 */
	private final String tag = "TAccountFragment";
	private LoadingDialog2 loadingDialog;
	/**
	 * Stays null until a balance response parses; onClick checks it before allowing a withdrawal.
	 */
	private TAccountModel account;
	/**
	 * Created in onViewCreated, so both update methods depend on the view having been created
	 * first.
	 */
	private Format amountFormat;
	
	// 我的账户部分
	private TextView totalBalance;
	private TextView cashiableBalance;
	private Button chargeButton;
	private Button withdrawButton;
	private TextView withDrawTextButton;
	
	// 交易情况部分
	private TextView todayCash;
	private TextView income;
	private TextView charge;
	private TextView appIncome;
	private TextView otherIncome;
	
	private TextView todayCost;
	private TextView withdrawAmount;
	private TextView buyApp;
	private TextView marketingCost;
	private TextView otherCost;
	
	private NetDownloadNotifier shopRequest;
	private NetPingNotifier reportRequest;
	private NetAuthNotifier registerRequest;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching to the container; the returned view is the one onViewCreated
		// receives.
		View view = inflater.inflate(R.layout.t_account_fragment, null, false);
		
		return view;
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		totalBalance = (TextView)view.findViewById(R.id.total_balance);
		cashiableBalance = (TextView)view.findViewById(R.id.cashiable_balance);
		LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);
		LinearLayout topLayout = (LinearLayout) view.findViewById(R.id.topLayout);
		// Only the language code is compared, so any English locale swaps in the English content
		// layout.
		if (getResources().getConfiguration().locale.getLanguage()
				.equals("en")) {
			
			contentLayout.removeAllViews();
			View contentView = View.inflate(getActivity(),
					R.layout.t_account_content_en, null);
			LinearLayout.LayoutParams topLayoutParam = (LinearLayout.LayoutParams)topLayout.getLayoutParams();
			topLayoutParam.weight = 0;
			topLayoutParam.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			LinearLayout.LayoutParams contentLayoutParam =  new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			contentLayout.addView(contentView, contentLayoutParam );
		}
		
		// These lookups run after the English swap so the ids resolve inside whichever content
		// layout is now attached.
		todayCash = (TextView)view.findViewById(R.id.today_cash);
		income = (TextView)view.findViewById(R.id.income);
		charge = (TextView)view.findViewById(R.id.charge);
		appIncome = (TextView)view.findViewById(R.id.app_income);
		otherIncome = (TextView)view.findViewById(R.id.other_income);
		todayCost = (TextView)view.findViewById(R.id.today_cost);
		withdrawAmount = (TextView)view.findViewById(R.id.withdraw_amount);
		buyApp = (TextView)view.findViewById(R.id.buy_app);
		marketingCost = (TextView)view.findViewById(R.id.marketing_cost);
		otherCost = (TextView)view.findViewById(R.id.other_cost);
		
		withDrawTextButton = (TextView)view.findViewById(R.id.withDrawTextButton);
		withDrawTextButton.setOnClickListener(this);
		// setFlags replaces the paint's flags wholesale, leaving underline as the only one set.
		withDrawTextButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		chargeButton = (Button)view.findViewById(R.id.charge_btn);
		chargeButton.setOnClickListener(this);
		withdrawButton = (Button)view.findViewById(R.id.withdraw);
		withdrawButton.setOnClickListener(this);
		view.findViewById(R.id.more).setOnClickListener(this);
		
		// Both buttons stay disabled until updateBalance parses an account; the withdraw button is
		// hidden in every case, so withdrawal is reached through the text link.
		withdrawButton.setEnabled(false);
		chargeButton.setEnabled(false);
		withdrawButton.setVisibility(View.GONE);
		
		// This is the same LayoutParams object the English branch edited, so its weight of 0
		// becomes 0.4 in every locale while the English wrap_content height stays.
		LinearLayout.LayoutParams topLayoutParam1 = (LinearLayout.LayoutParams)topLayout.getLayoutParams();
		topLayoutParam1.weight = (float)0.4;
		
		LinearLayout.MarginLayoutParams chargeButtonParam = 
		(ViewGroup.MarginLayoutParams) chargeButton.getLayoutParams();
		// Converts 30 density-independent units to pixels, e.g. a density of 2.0 gives a 60 px
		// bottom margin.
		chargeButtonParam.bottomMargin = (int)(AppData.screenDensity * 30);
		
		LinearLayout.LayoutParams recordLayoutParam =  (LinearLayout.LayoutParams) contentLayout
				.getLayoutParams();
		// Height 0 lets the 0.6 weight decide the content's share of the parent next to the top
		// area's 0.4.
		recordLayoutParam.height = 0;
		recordLayoutParam.weight = (float)0.6;
		
		LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.itemLayout1);
		LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams)itemLayout.getLayoutParams();
		itemParams.height = 0;
		itemParams.weight = (float)1.0;
		
		ViewGroup leftItemLayout = (ViewGroup) view.findViewById(R.id.leftItemLayout);
		LinearLayout.LayoutParams leftItemParams = (LinearLayout.LayoutParams)leftItemLayout.getLayoutParams();
		leftItemParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
		// Giving every child weight 1 splits the column height evenly, e.g. five rows each get a
		// fifth.
		for (int i = 0; i < leftItemLayout.getChildCount(); i++) {
			View itemChildLayout = leftItemLayout.getChildAt(i);
			LinearLayout.LayoutParams leftParam = (LinearLayout.LayoutParams) itemChildLayout.getLayoutParams();
			leftParam.weight = (float)1;
			leftParam.height = LinearLayout.LayoutParams.MATCH_PARENT;
		}
		
		ViewGroup rightItemLayout = (ViewGroup) view.findViewById(R.id.rightItemLayout);
		LinearLayout.LayoutParams rightItemParams = (LinearLayout.LayoutParams)rightItemLayout.getLayoutParams();
		rightItemParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
		for (int i = 0; i < rightItemLayout.getChildCount(); i++) {
			View itemChildLayout = rightItemLayout.getChildAt(i);
			LinearLayout.LayoutParams rightParam = (LinearLayout.LayoutParams) itemChildLayout.getLayoutParams();
			rightParam.weight = (float)1;
			rightParam.height = LinearLayout.LayoutParams.MATCH_PARENT;
		}
		
		if (AppData.withdrawHidden) {
			withDrawTextButton.setVisibility(View.GONE);
		}
		
		// All three notifiers share the tag and handler, and must exist before onResume triggers
		// loadAccount.
		shopRequest = new NetDownloadNotifier(getActivity(), tag, tAccountHandler);
		reportRequest = new NetPingNotifier(getActivity(), tag, tAccountHandler);
		registerRequest = new NetAuthNotifier(getActivity(), tag, tAccountHandler);

		amountFormat = new DecimalFormat("0.00");
		
		// Until this runs, showLoading and hideLoading do nothing because the dialog is null.
		loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
	}

	@Override
	public void onResume() {
		// Not cancellable, so the dialog closes only through hideLoading.
		showLoading(getString(R.string.loading), false);
		loadAccount();
		super.onResume();
	}
	
	/**
	 * Initialised at construction, before onViewCreated hands it to the notifiers.
	 */
	Handler tAccountHandler = new TAccountHandler(this);
	
	/**
	 * The sign is the hex form of the md5 of the encoded token map, RSA-encrypted with the stored
	 * merchant_public_key; only the sign is posted and the token travels in the query string.
	 * Missing preferences fall back to an empty string. Any exception while building hides the
	 * dialog and shows the cannot_use toast.
	 */
	final void loadAccount(){
		List<NameValuePair> nameValuePairs= ParamListFactory.create();		
		try {
			Map<String, String> tokenMap = new HashMap<String, String>();
			tokenMap.put("token", PrefsStore.getString(getActivity(), "token", "")); // token
			String tokenParams = ParamEncoder.encode(tokenMap);
			String pingsign  = Crypto.toHex(Crypto.rsaEncrypt(Crypto.md5(tokenParams).getBytes(),
								PrefsStore.getString(getActivity(), "merchant_public_key", "")));
			nameValuePairs.add(new BasicNameValuePair("sign", pingsign));
			
			HttpRequestTaskFactory factory = new HttpRequestTaskFactory(nameValuePairs);
			TaskManager.getInstance().submit(
					getActivity(),
					AppData.serverUrl
							+ "/accountshop?token="
							+ PrefsStore.getString(getActivity(), "token", ""),
					0, shopRequest, factory);
		} catch (Exception e) {
			e.printStackTrace();
			hideLoading();
			ToastUtil.show(getActivity(), getString(R.string.cannot_use));
		}
				
	}
	
	/**
	 * Requests today's report: the body is an AES-encrypted parameter map, and the sign covers the
	 * token parameters plus the encrypted data. Unlike loadAccount, a failure here hides the
	 * dialog without a toast.
	 */
	final void loadReport(){
		List<NameValuePair> nameValuePairs= ParamListFactory.create();
		
		try {
			Map<String, String> tokenMap = new HashMap<String, String>();
			tokenMap.put("token", PrefsStore.getString(getActivity(), "token", "")); // token
			String tokenParams = ParamEncoder.encode(tokenMap);
			
			/*
			 * 账务查询
			 */
			Map<String, String> paramMap = new HashMap<String, String>();

			paramMap.put("status", "1");

			// 获取当前系统日期
			Date currentDate = new Date();
			// The locale only affects calendar rules; the fields come from the default time zone.
			Calendar cal = Calendar.getInstance(Locale.CHINA);
			cal.setTime(currentDate);
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			String startDate = null;
			// Calendar.MONTH is zero-based, hence the +1, and single digits get a leading zero:
			// month index 2 and day 5 give "-03-05", index 10 and day 12 give "-11-12".
			if (month + 1 < 10 && day < 10) {
				startDate = year + "-0" + (month + 1) + "-0" + day;
			} else if (month + 1 < 10 && day >= 10) {
				startDate = year + "-0" + (month + 1) + "-" + day;
			} else if (month + 1 >= 10 && day < 10) {
				startDate = year + "-" + (month + 1) + "-0" + day;
			} else {
				startDate = year + "-" + (month + 1) + "-" + day;
			}
			paramMap.put("sdate", startDate);
			// The same start and end date limits the report to a single day.
			paramMap.put("edate", startDate);
			
			String paramStr = ParamEncoder.encode(paramMap);

			String aesKey = PrefsStore.getString(getActivity(), "aes_key", "");
			String aesData = Crypto.aesEncrypt(paramStr, aesKey);

			nameValuePairs.add(new BasicNameValuePair("data", aesData));

			Map<String, String> signMap = new HashMap<String, String>();
			signMap.put("data", aesData);

			String signStr = ParamEncoder.encode(signMap);

			// Token parameters come first, then the data parameters, before hashing; changing the
			// order changes the signature.
			String signStr1 = Crypto.md5(tokenParams + signStr);

			// Despite the variable name, the result is hex-encoded like the other signs.
			String base64Data = Crypto.toHex(Crypto.rsaEncrypt(signStr1.getBytes(),
					PrefsStore.getString(getActivity(), "merchant_public_key", "")));

			nameValuePairs.add(new BasicNameValuePair("sign", base64Data));
			
			HttpRequestTaskFactory factory = new HttpRequestTaskFactory(nameValuePairs);
			TaskManager.getInstance().submit(
					getActivity(),
					AppData.serverUrl
					+ "/accountshop/report?token="
					+ PrefsStore.getString(getActivity(), "token", ""),
					0, reportRequest, factory);
		} catch (Exception e) {
			e.printStackTrace();
			hideLoading();
		}
		
	}

	/**
	 * Shows the loading dialog itself, then posts accept=1 using the same AES data and md5 plus
	 * RSA sign scheme as loadReport, with the result going to registerRequest.
	 */
	final void registerAccount(){
		showLoading(getString(R.string.loading), false);
		List<NameValuePair> nameValuePairs= ParamListFactory.create();
		
		try {
			Map<String, String> tokenMap = new HashMap<String, String>();
			tokenMap.put("token", PrefsStore.getString(getActivity(), "token", "")); // token
			String tokenParams = ParamEncoder.encode(tokenMap);
			
			/*
			 * 注册商户开通账户服务
			 */
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("accept", "1");
			
			String paramStr = ParamEncoder.encode(paramMap);

			String aesKey = PrefsStore.getString(getActivity(), "aes_key", "");
			String aesData = Crypto.aesEncrypt(paramStr, aesKey);

			nameValuePairs.add(new BasicNameValuePair("data", aesData));

			Map<String, String> signMap = new HashMap<String, String>();
			signMap.put("data", aesData);

			String signStr = ParamEncoder.encode(signMap);

			String signStr1 = Crypto.md5(tokenParams + signStr);

			String base64Sign = Crypto.toHex(Crypto.rsaEncrypt(signStr1.getBytes(),
					PrefsStore.getString(getActivity(), "merchant_public_key", "")));

			nameValuePairs.add(new BasicNameValuePair("sign", base64Sign));
						
			HttpRequestTaskFactory factory = new HttpRequestTaskFactory(nameValuePairs);
			TaskManager.getInstance().submit(
					getActivity(),
					AppData.serverUrl
					+ "/accountshop/register?token="
					+ PrefsStore.getString(getActivity(), "token", ""),
					0, registerRequest, factory);
		} catch (Exception e) {
			e.printStackTrace();
			hideLoading();
			ToastUtil.show(getActivity(), getString(R.string.cannot_use));
		}
	
	}
	
	/**
	 * 账户信息
	 */
	void updateBalance(Model model) {
		try {
			// An empty result from buildResponse leads to the cannot_use toast instead of a parse.
			String responseData = PayUtils.buildResponse(getActivity(), model);
			if (!TextUtils.isEmpty(responseData)) {
				account = AppData.gson.fromJson(responseData,
						TAccountModel.class);
				// Amounts arrive in hundredths, so "12345" displays as 123.45 and an empty value
				// as "0.00"; a non-numeric value throws and is caught below with a toast.
				totalBalance.setText(TextUtils.isEmpty(account.getAct_balance()) ? "0.00" : amountFormat.format(Double.parseDouble(account.getAct_balance()) / 100));
				cashiableBalance.setText(!TextUtils.isEmpty(account.getAct_cash_amount()) ? amountFormat.format(Double.parseDouble(account.getAct_cash_amount()) / 100) : "0.00");
				// Enabling only here keeps both actions unavailable until a balance has parsed.
				withdrawButton.setEnabled(true);
				chargeButton.setEnabled(true);
			} else {
				ToastUtil.show(getActivity(), getString(R.string.cannot_use));
			}
		} catch (Exception e) {
			ToastUtil.show(getActivity(), getString(R.string.cannot_use));
			e.printStackTrace();
		}
		
	}
	
	/**
	 * A null text falls back to the loading string; flag sets whether the user can cancel, and the
	 * message is set after show.
	 */
	private void showLoading(String text, boolean flag) {
		if (loadingDialog != null) {
			loadingDialog.setCancelable(flag);
			loadingDialog.show();
			if (text != null) {
				loadingDialog.setMessage(text);
			} else {
				loadingDialog.setMessage(getString(R.string.loading));
			}
		}
	}
	
	final void hideLoading() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing())
				loadingDialog.dismiss();
		}

	}

	/**
	 * 账户报表信息
	 */
	final void updateReport(Model model){
		// Uses the same hundredths scaling as updateBalance; an empty response leaves the previous
		// values on screen, and failures are only logged.
		try {
			String responseData = PayUtils.buildResponse(getActivity(), model);
			if (!TextUtils.isEmpty(responseData)) {
				ReportModel report = AppData.gson.fromJson(responseData,
						ReportModel.class);
				// in and out fill the two daily totals, types 1, 2, 3 and 9 fill the income lines,
				// and types 4, 6, 8 and 7 fill the cost lines.
				todayCash.setText(TextUtils.isEmpty(report.getIn()) ? "0.00" :  amountFormat.format(Double.parseDouble(report.getIn()) / 100));
				charge.setText(TextUtils.isEmpty(report.getType1()) ? "0.00" : amountFormat.format(Double.parseDouble(report.getType1()) / 100));
				income.setText(TextUtils.isEmpty(report.getType2()) ? "0.00" : amountFormat.format(Double.parseDouble(report.getType2()) / 100));
				appIncome.setText(TextUtils.isEmpty(report.getType3()) ? "0.00" : amountFormat.format(Double.parseDouble(report.getType3()) / 100));
				otherIncome.setText(TextUtils.isEmpty(report.getType9()) ? "0.00" : amountFormat.format(Double.parseDouble(report.getType9()) / 100));
				todayCost.setText(TextUtils.isEmpty(report.getOut()) ? "0.00" : amountFormat.format(Double.parseDouble(report.getOut()) / 100));
				withdrawAmount.setText(TextUtils.isEmpty(report.getType4()) ? "0.00" : amountFormat.format(Double.parseDouble(report.getType4()) / 100));
				buyApp.setText(TextUtils.isEmpty(report.getType6()) ? "0.00" : amountFormat.format(Double.parseDouble(report.getType6()) / 100));
				marketingCost.setText(TextUtils.isEmpty(report.getType8()) ? "0.00" : amountFormat.format(Double.parseDouble(report.getType8()) / 100));
				otherCost.setText(!TextUtils.isEmpty(report.getType7()) ? amountFormat.format(Double.parseDouble(report.getType7()) / 100) : "0.00");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void refreshData() {
		// Sets the title bar through the titleInterface inherited from BaseFragment, with a "home"
		// left button handled by TAccountNavListener.
		titleInterface.setTitle(getString(R.string.taccount));
		titleInterface.setTitleRes(getResources().getColor(R.color.main_color));
		titleInterface.setLeftVisible(true);
		titleInterface.setLeftButton("home",new TAccountNavListener(this));
		
	}


	@Override
	public void onClick(View v) {
		int fragment = 0;
		Intent intent = new Intent(getActivity(), TMoreActivity.class);
		// The raw act_cash_amount string is passed on without dividing by 100; "0.00" is sent when
		// no account has loaded.
		intent.putExtra("amount", 
				account != null ? account.getAct_cash_amount() : "0.00");
	
		switch (v.getId()) {
		
		case R.id.withDrawTextButton:
		case R.id.withdraw:
			// Withdrawal needs the bank details from the account, so it is refused with a toast
			// until a balance has loaded.
			if (account == null) {
				ToastUtil.show(getActivity(), getString(R.string.cannot_use));
				return;
			}
			intent.putExtra("account_no", account.getAccount_no());
			intent.putExtra("account_name", account.getAccount_name());
			intent.putExtra("bank_name", account.getBank_name());
			fragment = 1;
			break;
		case R.id.more:
			fragment = 2;
			
			break;
		// Charge keeps fragment 0 and falls through to default, so any other id also opens the
		// charge screen.
		case R.id.charge_btn:
			fragment = 0;
		default:
			break;
		}
		
		// TMoreActivity picks its content fragment from this extra.
		intent.putExtra("fragment", fragment);
		startActivity(intent);
	}
	
}
