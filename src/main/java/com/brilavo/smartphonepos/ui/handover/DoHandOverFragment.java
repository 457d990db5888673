/*
 * Shows a cashier's shift handover screen built from a report passed as JSON in the fragment
 * arguments, and ends the shift when the cashier confirms. onViewCreated parses the report.
 * showReportData then uses buildTradeTotals to turn it into rows: the first row totals every
 * currency, and one row follows for each payment method. Those rows feed both the list adapter and
 * buildSummaryModel. The confirm button sends a signed, encrypted request to the terminal offline
 * endpoint, and both network requests report back through handOverHandler. printAfterHandOver
 * builds and prints a summary receipt, or calls returnToMain, which clears the shift's stored
 * state and reopens the main screen.
 */
package com.brilavo.smartphonepos.ui.handover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.adapter.HandOverTradeTotalAdapter;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetAuthNotifier;
import com.brilavo.smartphonepos.callback.NetStatusNotifier;
import com.brilavo.smartphonepos.callback.StatusNotifier;
import com.brilavo.smartphonepos.codec.ServerRequest;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.DataReportModel;
import com.brilavo.smartphonepos.model.DataReportModel.IncomeBean;
import com.brilavo.smartphonepos.model.DataReportModel.RefundBean;
import com.brilavo.smartphonepos.model.ShopLitDistModel;
import com.brilavo.smartphonepos.model.ShopLocInfoModel;
import com.brilavo.smartphonepos.model.TradeDataDo;
import com.brilavo.smartphonepos.model.TradeTotalData;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.scheduler.TaskKey;
import com.brilavo.smartphonepos.storage.SecurePrefs;
import com.brilavo.smartphonepos.storage.UserPrefs;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenSizes;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.ToastUtil;
import com.brilavo.smartphonepos.printer.CashPrintDet;
import com.brilavo.smartphonepos.printer.CashPrintModel;
import com.brilavo.smartphonepos.printer.PrintConstant;
import com.brilavo.smartphonepos.printer.PrinterDeviceManager;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.MainGroupActivity;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen for ending a shift; it passes itself to the handler, dialog cancel listener and print
 * listeners it creates.
 */
public class DoHandOverFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Request kinds stored in requestType: the order list sets secondType and the offline call
	 * sets thirdType, while getElapsedTime returns a timestamp only for the value 1.
	 */
	private final int firstType = 1;
	private final int secondType = 2;
	private final int thirdType = 3;
	private final int typeCodeOne = 1;
	/**
	 * Request codes handed to the StatusNotifier built for the offline call.
	 */
	private final int requestCodeOne = 8193;
	private final int requestCodeTwo = 8194;
	private final int requestCodeThree = 8195;
    private Button sureButton, cancelButton;
    private TextView syyTextView, startTimeTextView, name1View, name2View;
    /**
     * Rows built by buildTradeTotals. Index 0 is the overall total, which is given no payment tag,
     * and buildSummaryModel relies on both facts to name and net that row.
     */
    private List<TradeTotalData> tradeTotalList;
    private DataReportModel reportModel;
    private ListView listView;
    private HandOverTradeTotalAdapter adapter;
	private AppData appData;
	private View parentLayout;
	private View lineView1, lineView2;
	List<TradeDataDo> tradeDataList;
	/**
	 * Receipt pages for the handover summary; printAfterHandOver builds this list once and
	 * printData sends it to the printer.
	 */
	List<CashPrintModel> cashPrintList;
	/** 所有的订单数据 */
	List<CashPrintModel> allPrintList;

	/**
	 * Created on the first confirm click and reused on later clicks; the other two notifiers are
	 * built in onViewCreated.
	 */
	private StatusNotifier offlineRequest;
	private NetStatusNotifier reportRequest;
	private NetAuthNotifier listRequest;
	LoadingDialog2 loadingDialog;
	/**
	 * Task key whose timestamp releaseTimer removes from TaskManager when it is set.
	 */
	TaskKey timeCounter = null;
	/**
	 * Receives the results of every network notifier built here.
	 */
	Handler handOverHandler = new DoHandOverHandler(this);
	private String tagName = "DoHandOverFragment";
	/**
	 * requestType records the last request kind so releaseTimer can drop its task; pageIndex is
	 * zero-based and is sent as pageIndex + 1.
	 */
	int requestType = 0, operationType, pageIndex;

	/**
	 * Adjusts sizes for large screens and aligns the name column. It reads the buttons, text views
	 * and divider lines, so it must run after onViewCreated has looked them all up, which is why
	 * it is that method's last step.
	 */
	@Override
	protected void initView(View view) {
		// 如果是超清屏的适配方案
		if (AppData.largeScreen) {
			TextView titView = (TextView) view.findViewById(R.id.recordTitView);
			ViewGroup.LayoutParams titParams = titView.getLayoutParams();
			// Title height is scaled from the screen, and the second title reuses the same value
			// so both match.
			titParams.height = (int) ScreenUtil.scaleTextSize(getActivity(), 0.1f);
			TextView titView2 = (TextView) view.findViewById(R.id.recordTitView2);
			titView2.getLayoutParams().height = titParams.height;
			TextView name1 = (TextView) view.findViewById(R.id.name1);
			TextView name2 = (TextView) view.findViewById(R.id.name2);
			// Both buttons take the huge size as their height and the large text size, while the
			// labels and titles below get the normal size.
			int height = (int) ScreenSizes.getHugeSize(getActivity());
			ViewGroup.LayoutParams params = sureButton.getLayoutParams();
			params.height = height;
			cancelButton.getLayoutParams().height = height;
			float bigSize = ScreenSizes.getLargeSize(getActivity());
			sureButton.setTextSize(bigSize);
			cancelButton.setTextSize(bigSize);
			bigSize = ScreenSizes.getNormalSize(getActivity());
			name1.setTextSize(bigSize);
			name2.setTextSize(bigSize);
			titView.setTextSize(bigSize);
			titView2.setTextSize(bigSize);
			float smallSize = ScreenSizes.getSmallSize(getActivity());
			syyTextView.setTextSize(smallSize);
			startTimeTextView.setTextSize(smallSize);
			// 交接班的title设置
			height = (int) ScreenUtil.scaleTextSize(getActivity(), 0.088f);
			RelativeLayout opTitLayout = (RelativeLayout) view.findViewById(R.id.opTitLayout1);
			opTitLayout.getLayoutParams().height = height;
			opTitLayout = (RelativeLayout) view.findViewById(R.id.opTitLayout2);
			opTitLayout.getLayoutParams().height = height;
		}
		// Measuring with unspecified specs gives this label's natural width. The first name column
		// and both divider lines' left margins copy that width so they line up under it.
		name2View.measure(0, 0);
		name1View.getLayoutParams().width = name2View.getMeasuredWidth();
		// 结算分割线设置距离
		ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) lineView1.getLayoutParams();
		params1.leftMargin = name2View.getMeasuredWidth();
		params1 = (ViewGroup.MarginLayoutParams) lineView2.getLayoutParams();
		params1.leftMargin = name2View.getMeasuredWidth();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dohandover_fragment, container, false);
	}

	/**
	 * Returns the report notifier's timestamp only for type 1, and 0 for any other type. A
	 * thirdType request, for example, makes releaseTimer remove by timestamp 0.
	 */
	private long getElapsedTime(int type) {
		return type != 1 ? 0L : reportRequest.getTimestamp();
	}

	/**
	 * Fills the header with the cashier name and shift start, rebuilds the rows and sizes the
	 * list. Any exception is only printed, so a malformed report leaves the screen partly filled.
	 */
	private void showReportData() {
		syyTextView.setText(AppData.getInstance().userInfo.getTrue_name());
		startTimeTextView.setText(UserPrefs.getStaffStartTime(getActivity()));
		try {
			tradeTotalList = new ArrayList<>();
			buildTradeTotals(reportModel);
			adapter = new HandOverTradeTotalAdapter(getActivity(), tradeTotalList);
			listView.setAdapter(adapter);
			// Measuring the parent also measures the list, so the list's measured width is set
			// before adjustListView reads it.
			parentLayout.measure(0, 0);
			ScreenUtil.adjustListView(getActivity(), listView, listView.getMeasuredWidth());
			if (AppData.typeface != null) {
				syyTextView.setTypeface(AppData.typeface);
				startTimeTextView.setTypeface(AppData.typeface);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void refreshData() {
		// The title is set only when the host has supplied a titleInterface.
		if (titleInterface != null) {
			titleInterface.setTitle(getString(R.string.jiaojie));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (getChildFragmentManager().getBackStackEntryCount() > 0) {
				getChildFragmentManager().popBackStack();
				return true;
			}
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		releaseTimer();
		PrinterDeviceManager.getInstance().clearCache();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sureButton:
				// The user cannot cancel the dialog while the offline request runs, and
				// operationType is reset to 0 before the request goes out.
				showWaitDialog(getString(R.string.waitting), false);
				operationType = 0;
				requestOfflineTerminal();
				break ;
			case R.id.canButton:
				// Cancel closes the whole host activity, not just this fragment.
				getActivity().finish();
				break ;
			default:
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The report arrives as JSON under the key model. A parse failure is only printed and
		// leaves reportModel null.
		if (getArguments() != null && getArguments().size() > 0) {
			try {
				reportModel = AppData.gson.fromJson(getArguments().getString("model"), DataReportModel.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		appData = (AppData) getActivity().getApplication();
		syyTextView = (TextView) view.findViewById(R.id.syyTxtView);
		startTimeTextView = (TextView) view.findViewById(R.id.startTimeTxtView);
		parentLayout = view.findViewById(R.id.parentLayout);
		listView = (ListView) view.findViewById(R.id.mListView);
		// Without a report the user is told and the activity finishes. finish does not return, so
		// the rest of this method still runs.
		if (reportModel != null) {
			showReportData();
		} else {
			ToastUtil.show(appData, getString(R.string.dataerror));
			getActivity().finish();
		}
		sureButton = (Button) view.findViewById(R.id.sureButton);
		cancelButton = (Button) view.findViewById(R.id.canButton);
		name1View = (TextView) view.findViewById(R.id.name1);
		name2View = (TextView) view.findViewById(R.id.name2);
		lineView1 = view.findViewById(R.id.lineView1);
		lineView2 = view.findViewById(R.id.lineView2);
		sureButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		getActivity().getWindowManager().getDefaultDisplay().getWidth();
		getActivity().getWindowManager().getDefaultDisplay().getHeight();
		// 一些网络请求的构造
		reportRequest = new NetStatusNotifier(getActivity(), tagName, handOverHandler);
		listRequest = new NetAuthNotifier(getActivity(), tagName, handOverHandler);
		loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
		// Cancelling the dialog goes to HandOverCancelListener with this fragment; showWaitDialog
		// decides whether cancelling is allowed.
		loadingDialog.setOnCancelListener(new HandOverCancelListener(this));
		// 根据屏幕的长度设置列表
		ScreenUtil.adjustListView(getActivity(), listView, AppData.screenHeight - (int) (30f * AppData.screenDensity));
		// Runs last because it needs the buttons, labels and lines found above.
		initView(view);
	}

	/**
	 * Asks the server to take this terminal offline. The header carries the stored token and the
	 * body the terminal token, each an empty string when absent. ServerRequest signs and encrypts
	 * them, and the same object supplies the URL's query string. The response goes to the
	 * StatusNotifier, which was given handOverHandler.
	 */
	final void requestOfflineTerminal() {
		// Set before sending so releaseTimer knows which request to drop.
		requestType = thirdType;
		if (offlineRequest == null) {
			offlineRequest = new StatusNotifier(getActivity(), tagName, requestCodeOne, requestCodeTwo,
					requestCodeThree, handOverHandler);
		}
		try {
			List<NameValuePair> dataDict = ParamListFactory.create();
			Map<String, String> header = new HashMap<>();
			header.put("token", PrefsStore.getString(getActivity(), "token", ""));
			Map<String, String> content = new HashMap<>();
			content.put("tml_token", PrefsStore.getString(getActivity(), "tml_token", ""));
			ServerRequest serverRequest = new ServerRequest(getActivity(), header, content);
			dataDict.add(new BasicNameValuePair("sign", serverRequest.buildSign()));
			dataDict.add(new BasicNameValuePair("data", serverRequest.encryptBody()));
			HttpRequestTaskFactory httpFactory = new HttpRequestTaskFactory(dataDict);

			String url1 = AppData.serverUrl + "/terminal/offline?" + serverRequest.buildQueryString();
			TaskManager.getInstance().submit(getActivity(), url1, 0, offlineRequest, httpFactory);
		} catch (Exception e) {
			// If building or submitting fails, the dialog is closed and a short toast shown, but
			// only when the dialog was showing; otherwise the error is only printed.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				Toast.makeText(getActivity(), "err", Toast.LENGTH_SHORT).show();
			}
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing until onViewCreated has created the dialog. The message is set after show, and
	 * a null note leaves the message unchanged.
	 */
	void showWaitDialog(String note, boolean cancelable) {
		if (loadingDialog != null) {
			loadingDialog.setCancelable(cancelable);
			loadingDialog.show();
			if (note != null) {
				loadingDialog.setMessage(note);
			}
		}
	}

	final void dismissDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Removes the tasks tied to timeCounter and to the last request kind. The method is
	 * synchronized on the fragment, so concurrent calls run one after another.
	 */
	final synchronized void releaseTimer() {
		if (timeCounter != null) {
			TaskManager.getInstance().removeByTimestamp(timeCounter.getTimestamp());
		}
		if (requestType != 0) {
			TaskManager.getInstance().removeByTimestamp(getElapsedTime(requestType));
		}
	}

	/**
	 * Ends the shift locally. It clears the selected shop and start time, resets the shop location
	 * and fence, resets a refresh flag, and empties pushOrderList in secure preferences before
	 * releasing them. It then reopens MainGroupActivity with CLEAR_TOP and the extra end set to 1,
	 * and finishes this activity.
	 */
	final void returnToMain() {
		UserPrefs.saveOrdShopId(getActivity(), "");
		UserPrefs.saveStaffStartTime(getActivity(), "");
		AppData.shopLocInfo = new ShopLocInfoModel();
		AppData.shopFence = new ShopLitDistModel();
		PrefsStore.putBoolean(getActivity(), "tml_no_refresh_20191117", false);
		SecurePrefs prefs = new SecurePrefs(getActivity(), "sharedpreferencesName");
		prefs.putString("pushOrderList", "");
		prefs.release();
		Intent intent = new Intent(getActivity(), MainGroupActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("end", 1);
		getActivity().startActivity(intent);
		getActivity().finish();
	}

	/**
	 * Fetches one page of up to 100 paid sale and refund orders, from the shift start date to now,
	 * for this cashier, shop and terminal; the response goes to listRequest.
	 */
	final void requestOrderList() {
		requestType = secondType;
		try {
			List<NameValuePair> dataDict = ParamListFactory.create();
			Map<String, String> header = new HashMap<>();
			header.put("token", PrefsStore.getString(getActivity(), "token", ""));
			Map<String, String> content = new HashMap<>();
			content.put("pagesize", "100");
			// The server page is one-based, so pageIndex 0 asks for page 1. The start date keeps
			// only the text before the first space of the stored start time, so an empty start
			// time sends an empty date. The end date converts the current time from seconds to
			// milliseconds before formatting.
			content.put("page", (pageIndex + 1) + "");
			// 付款的订单
			content.put("status", "1");
			// 订单的开始日期，只需要日期就行
			content.put("sdate", UserPrefs.getStaffStartTime(getActivity()).split(" ")[0]);
			// 订单的结束日期
			content.put("edate", ScreenUtil.formatDate(AppData.getInstance().getCurrentTime() * 1000L));
			// 订单类别，这个应该只有售和退
			content.put("ord_type", "1,2");
			content.put("scr_id", AppData.getInstance().userInfo.getScr_id());
			content.put("shop_id", UserPrefs.getOrdShopId(getActivity()));
			content.put("tml_no", PrefsStore.getString(getActivity(), "tml_no", ""));
			// Logs the plain parameters before they are encrypted.
			Logger.logInfo("reuqestParams", AppData.gson.toJson(content));
			ServerRequest serverRequest = new ServerRequest(getActivity(), header, content);
			dataDict.add(new BasicNameValuePair("sign", serverRequest.buildSign()));
			dataDict.add(new BasicNameValuePair("data", serverRequest.encryptBody()));
			HttpRequestTaskFactory httpRequestTaskFactory = new HttpRequestTaskFactory(dataDict);

			String url = AppData.serverUrl + "/order?" + serverRequest.buildQueryString();
			TaskManager.getInstance().submit(getActivity(), url, 0, listRequest, httpRequestTaskFactory);
		} catch (Exception e) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				Toast.makeText(getActivity(), "err", Toast.LENGTH_SHORT).show();
			}
			e.printStackTrace();
		}
	}

	/** 返回构建好的打印数据 */
	final List<CashPrintModel> buildPrintPages(Context context, String endTime, List<TradeDataDo> tradeList, int quantity) {

		// The result starts with the summary page, followed by pages of at most quantity orders.
		// Five orders with quantity 2 give pages holding orders 0-1, 2-3 and 4, so four models in
		// all. With no orders only the summary is returned. A quantity of 0 or less puts one order
		// on each page.
		List<CashPrintModel> tmpPrintList = new ArrayList<>();

		// 收款统计的打印
		CashPrintModel summaryModel = buildSummaryModel(endTime);
		tmpPrintList.add(summaryModel);

		CashPrintModel printModel = new CashPrintModel();
		List<CashPrintDet> det = new ArrayList<>();
		printModel.setContent(det);
		det.add(PrintConstant.addItem("\n", 0, 0));
		CashPrintModel last = new CashPrintModel();
		List<CashPrintDet> items = new ArrayList<>();
		last.setContent(items);
		// Printer type 8 gets a leading blank line on every order page, including the pages
		// started inside the loop.
		if (AppData.printType == 8) {
			items.add(PrintConstant.addItem("\n", 0, 0));
		}
		// 当前页已经加入的订单数目
		int printCount = 0;
		for (int index = 0; index < tradeList.size(); index++) {
			TradeDataDo tradeDataDo = tradeList.get(index);
			// 这个是订单编号
			items.add(PrintConstant.addItem(context.getString(R.string.print_order_id), 0));
			// 这个是交易号
			items.add(PrintConstant.addItem(tradeDataDo.getOrd_no(), 0));
			// 交易的时间
			items.add(PrintConstant.addItem(context.getString(R.string.print_trade_date) + tradeDataDo.getTrade_pay_time(), 0));
			// 交易的类型是售还是退款
			if ("1".equals(tradeDataDo.getOrd_type())) {
				// 销售额
				items.add(PrintConstant.addItem(context.getString(R.string.print_sale), 0));
				// 销售的数据
				try {
					// Amounts are in hundredths, so a trade_amount of 1250 prints as ＋12.50. A
					// value that does not parse drops just this line.
					items.add(
							PrintConstant.addItem(
									String.format(context.getString(R.string.print_ssje) + tradeDataDo.getCurrency_sign() + " ＋%.2f",
													(Double.parseDouble(tradeDataDo.getTrade_amount())) / 100.0),
									0)
					);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else {
				// 退款
				items.add(PrintConstant.addItem(context.getString(R.string.print_refund), 0));
				// 退款的数据
				try {
					// Refund lines use the same scaling, but here any exception, not only a parse
					// error, drops the line.
					items.add(
							PrintConstant.addItem(
									(String.format(context.getString(R.string.stje1) + tradeDataDo.getCurrency_sign() + " —%.2f",
											(Double.parseDouble(tradeDataDo.getTrade_amount())) / 100.0)),
									0)
					);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			items.add(PrintConstant.addItem(PrintConstant.getLineForUsb(), 0, 0));
			// The last order always closes the current page even when it holds fewer than quantity
			// orders, so no empty page is started after it.
			if (index == tradeList.size() - 1) {
				tmpPrintList.add(last);
			} else if (++printCount >= quantity) {
				tmpPrintList.add(last);
				last = new CashPrintModel();
				items = new ArrayList<>();
				last.setContent(items);
				if (AppData.printType == 8) {
					items.add(PrintConstant.addItem("\n", 0, 0));
				}
				printCount = 0;
			}
		}
		// These blank lines go to the page that was added last, because that page shares this
		// list; this gives paper feed at the end of the final page. With no orders they land on a
		// page that is never added.
		items.add(PrintConstant.addItem("\n", 0, 0));
		items.add(PrintConstant.addItem("\n", 0, 0));
		items.add(PrintConstant.addItem("\n", 0, 0));
		items.add(PrintConstant.addItem("\n", 0, 0));
		items.add(PrintConstant.addItem("\n", 0, 0));
		return tmpPrintList;
	}

	/** 美化结算的数据，基本不需要了解底层逻辑 */
	private void buildTradeTotals(DataReportModel reportModel) {
		// Builds the total row first, then one row per payment method. The total row reads the
		// reportModel field while the per-method rows read the parameter; showReportData passes
		// the field, so both see the same report.
		tradeTotalList.clear();
		// 首先创建一个汇总的结算记录数据，这里在底层只是相同币种相加
		TradeTotalData total = new TradeTotalData();
		total.setPmt_name(getString(R.string.total_staff_amount));
		total.setIncomeList(new ArrayList<DataReportModel.IncomeBean>());
		total.setRefundList(new ArrayList<DataReportModel.RefundBean>());
		// Incomes are merged by currency into copies, so summing never changes the original beans,
		// which are later added to the per-method rows. For example, incomes of 5000 with 3 trades
		// and 2000 with 1 trade in one currency become a single entry of 7000 with 4. Amounts add
		// as long and counts as int, and a non-numeric value throws out of this method.
		if (this.reportModel.getIncome() != null && this.reportModel.getIncome().size() > 0) {
			for (IncomeBean income : this.reportModel.getIncome()) {
				boolean exist = false;
				for (int i = 0; i < total.getIncomeList().size(); i++) {
					if (income.getCurrency().equals(total.getIncomeList().get(i).getCurrency())) {
						exist = true;
						total.getIncomeList().get(i).setTrade_amount(
								(Long.parseLong(total.getIncomeList().get(i).getTrade_amount()) +
										Long.parseLong(income.getTrade_amount())) + ""
						);
						total.getIncomeList().get(i).setTrans_count(
								(Integer.parseInt(total.getIncomeList().get(i).getTrans_count()) +
										Integer.parseInt(income.getTrans_count())) + ""
						);
						break;
					}
				}
				if (!exist) {
					DataReportModel.IncomeBean incomeBean = new IncomeBean();
					incomeBean.setCurrency_sign(income.getCurrency_sign());
					incomeBean.setCurrency(income.getCurrency());
					incomeBean.setPmt_name(income.getPmt_name());
					incomeBean.setPmt_tag(income.getPmt_tag());
					incomeBean.setTrade_amount(income.getTrade_amount());
					incomeBean.setTrans_count(income.getTrans_count());
					total.getIncomeList().add(incomeBean);
				}
			}
		} else {
			// With no income a zero entry is shown instead. The usedCurrency setting is split on
			// commas, and its second part on a space, into currency and sign: a value shaped like
			// name,CODE SIGN gives currency CODE and sign SIGN. Without a comma, neither is set.
			IncomeBean incomeBean = new IncomeBean();
			incomeBean.setTrans_count("0");
			incomeBean.setTrade_amount("0");
			String usedCurrency = PrefsStore.getString(getActivity().getApplicationContext(), "usedCurrency", "null");
			// 如果根本没有数据，整理一份空的默认币种进去
			if (usedCurrency.equals("null")) {
				usedCurrency = getString(R.string.rmb);
			}
			String[] usedCurrencyStr = usedCurrency.split(",");
			if (usedCurrencyStr.length > 1) {
				String[] marks = usedCurrencyStr[1].split(" ");
				incomeBean.setCurrency(marks[0]);
				if (marks.length > 1) {
					incomeBean.setCurrency_sign(marks[1]);
				}
			}
			total.getIncomeList().add(incomeBean);
		}

		// Refunds follow the same per-currency merge into copies and the same empty fallback as
		// incomes.
		if (this.reportModel.getRefund() != null && this.reportModel.getRefund().size() > 0) {
			for (RefundBean income : this.reportModel.getRefund()) {
				boolean exist = false;
				for (int i = 0; i < total.getRefundList().size(); i++) {
					if (income.getCurrency().equals(total.getRefundList().get(i).getCurrency())) {
						exist = true;
						total.getRefundList().get(i).setTrade_amount(
								(Long.parseLong(total.getRefundList().get(i).getTrade_amount()) +
										Long.parseLong(income.getTrade_amount())) + ""
						);
						total.getRefundList().get(i).setTrans_count(
								(Integer.parseInt(total.getRefundList().get(i).getTrans_count()) +
										Integer.parseInt(income.getTrans_count())) + ""
						);
						break;
					}
				}
				if (!exist) {
					DataReportModel.RefundBean incomeBean = new RefundBean();
					incomeBean.setCurrency_sign(income.getCurrency_sign());
					incomeBean.setCurrency(income.getCurrency());
					incomeBean.setPmt_name(income.getPmt_name());
					incomeBean.setPmt_tag(income.getPmt_tag());
					incomeBean.setTrade_amount(income.getTrade_amount());
					incomeBean.setTrans_count(income.getTrans_count());
					total.getRefundList().add(incomeBean);
				}
			}
		} else {
			RefundBean incomeBean = new RefundBean();
			incomeBean.setTrans_count("0");
			incomeBean.setTrade_amount("0");
			String usedCurrency = PrefsStore.getString(getActivity().getApplicationContext(), "usedCurrency", "null");
			// 如果根本没有数据，整理一份空的默认币种进去
			if (usedCurrency.equals("null")) {
				usedCurrency = getString(R.string.rmb);
			}
			String[] usedCurrencyStr = usedCurrency.split(",");
			if (usedCurrencyStr.length > 1) {
				String[] marks = usedCurrencyStr[1].split(" ");
				incomeBean.setCurrency(marks[0]);
				if (marks.length > 1) {
					incomeBean.setCurrency_sign(marks[1]);
				}
			}
			total.getRefundList().add(incomeBean);
		}

		// The total is added first so it stays at index 0, ahead of the per-method rows.
		tradeTotalList.add(total);
		// 其次是具体的点的结算情况信息
		if (reportModel.getIncome() != null) {
			// Each income joins the first row with its tag. A Diy income instead joins every row
			// with the same payment name, since that branch does not break. Otherwise the income
			// starts a new row named after it. The total row has no tag, so it is never matched by
			// tag.
			for (IncomeBean bean : reportModel.getIncome()) {
				boolean exist = false;
				for (int i = 0; i < tradeTotalList.size(); i++) {
					if ("Diy".equals(bean.getPmt_tag())) {
						// 自定义的支付方式按支付的名字归类
						if (bean.getPmt_name().equals(tradeTotalList.get(i).getPmt_name())) {
							exist = true;
							tradeTotalList.get(i).getIncomeList().add(bean);
						}
					} else if (bean.getPmt_tag().equals(tradeTotalList.get(i).getPmt_tag())) {
						exist = true;
						tradeTotalList.get(i).getIncomeList().add(bean);
						break;
					}
				}
				if (!exist) {
					TradeTotalData data = new TradeTotalData();
					data.setPmt_tag(bean.getPmt_tag());
					List<IncomeBean> incomeList = new ArrayList<DataReportModel.IncomeBean>();
					List<RefundBean> refundList = new ArrayList<DataReportModel.RefundBean>();
					incomeList.add(bean);
					data.setIncomeList(incomeList);
					data.setRefundList(refundList);
					data.setPmt_name(bean.getPmt_name());
					tradeTotalList.add(data);
				}
			}
		}
		if (reportModel.getRefund() != null) {
			// Refunds are matched against rows that already include the income rows, so a refund
			// with the same tag joins its income's row, and only unmatched refunds create
			// refund-only rows.
			for (RefundBean bean : reportModel.getRefund()) {
				boolean exist = false;
				for (int i = 0; i < tradeTotalList.size(); i++) {
					if ("Diy".equals(bean.getPmt_tag())) {
						// 自定义的支付方式按支付的名字归类
						if (bean.getPmt_name().equals(tradeTotalList.get(i).getPmt_name())) {
							exist = true;
							tradeTotalList.get(i).getRefundList().add(bean);
						}
					} else if (bean.getPmt_tag().equals(tradeTotalList.get(i).getPmt_tag())) {
						exist = true;
						tradeTotalList.get(i).getRefundList().add(bean);
						break;
					}
				}
				if (!exist) {
					TradeTotalData data = new TradeTotalData();
					data.setPmt_tag(bean.getPmt_tag());
					List<IncomeBean> incomeList = new ArrayList<DataReportModel.IncomeBean>();
					List<RefundBean> refundList = new ArrayList<DataReportModel.RefundBean>();
					refundList.add(bean);
					data.setIncomeList(incomeList);
					data.setRefundList(refundList);
					data.setPmt_name(bean.getPmt_name());
					tradeTotalList.add(data);
				}
			}
		}
	}

	/**
	 * 打印当前的小票
	 */
	void printData(List<CashPrintModel> printList, int operation) {
		// With no printer configured the shift ends at once. Otherwise the cashPrintList field is
		// sent to the printer with the given operation and a DoHandOverPrintListener for this
		// fragment.
		if (AppData.printType == 0) {
			// 没有打印机的情况直接退出
			returnToMain();
			return ;
		}
		PrinterDeviceManager.getInstance().callPrintForData(getActivity(), cashPrintList, operation, null, new DoHandOverPrintListener(this));
	}

	/**
	 * 构建收款统计的打印信息
	 */
	private CashPrintModel buildSummaryModel(String endTime) {
		// 收款统计的打印
		CashPrintModel model = new CashPrintModel();
		// After the header the receipt has three sections, each closed by a separator line: net
		// amounts per row, gross income per row, and refunds per row. Discounts are subtracted
		// before dividing by 100. A discount that does not parse counts as 0, while a trade amount
		// or count that does not parse throws out of this method.
		List<CashPrintDet> det = new ArrayList<>();
		CashPrintDet info = new CashPrintDet();
		// The title is prefixed with getTitleMiddle's output and given size 12, while every other
		// line here uses size 0.
		info.setSize(12);
		// 交接班凭条
		String content = getString(R.string.print_dohand_title);
		info.setContent(PrintConstant.getTitleMiddle(content) + content);
		det.add(info);
		info = new CashPrintDet();
		info.setSize(0);
		info.setContent(PrintConstant.getLineForUsb());
		det.add(info);
		// 生成收银员编号，开始时间，结束时间
		info = new CashPrintDet();
		info.setSize(0);
		info.setContent(getString(R.string.print_syy_no) + AppData.getInstance().userInfo.getScr_id());
		det.add(info);
		info = new CashPrintDet();
		info.setSize(0);
		info.setContent(getString(R.string.print_start_time) + UserPrefs.getStaffStartTime(getActivity()));
		det.add(info);
		info = new CashPrintDet();
		info.setSize(0);
		info.setContent(getString(R.string.print_end_time) + endTime);
		det.add(info);
		// 现在是具体的收款数据了
		for (TradeTotalData tradeTotal : tradeTotalList) {
			for (IncomeBean incomeBean : tradeTotal.getIncomeList()) {
				String name = tradeTotal.getPmt_name();
				// The total row, which has no tag, prints under the total_yl string rather than
				// its own name.
				if (tradeTotal.getPmt_tag() == null) {
					name = getString(R.string.total_yl);
				}
				double disAmount = 0;
				try {
					if (incomeBean.getTrade_discout_amount() != null) {
						disAmount = Double.parseDouble(incomeBean.getTrade_discout_amount());
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// A trade_amount of 5000 with a discount of 500 gives 45.00.
				double tradeAmount = (Double.parseDouble(incomeBean.getTrade_amount()) - disAmount) / 100d;
				int count = Integer.parseInt(incomeBean.getTrans_count());

				// On the total row, the refund entry in the same currency is subtracted and its
				// count added. On other rows, the refund with the same tag and currency
				// is netted. For example, 5000 income with 3 trades, less a 1200 refund with 1
				// trade, gives 38.00 and 4 trades.
				if (tradeTotal.getPmt_tag() == null) {
					if (tradeTotal.getRefundList() != null) {
						for (RefundBean refundBean : tradeTotal.getRefundList()) {
							String incomeCurrency = incomeBean.getCurrency();
							// Currencies are compared so that two nulls match and a null never
							// matches a value; only the first matching refund is netted.
							if (incomeCurrency == null ? refundBean.getCurrency() != null : !incomeCurrency.equals(refundBean.getCurrency())) {
								continue;
							}
							disAmount = 0;
							try {
								if (refundBean.getTrade_discout_amount() != null) {
									disAmount = Double.parseDouble(refundBean.getTrade_discout_amount());
								}
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							tradeAmount -= (Double.parseDouble(refundBean.getTrade_amount()) - disAmount) / 100;
							count += Integer.parseInt(refundBean.getTrans_count());
							break;
						}
					}
				} else if (incomeBean.getPmt_tag() != null) {
					for (RefundBean refund : tradeTotal.getRefundList()) {
						if (incomeBean.getPmt_tag().equals(refund.getPmt_tag())) {
							if (incomeBean.getCurrency().equals(refund.getCurrency())) {
								disAmount = 0;
								try {
									if (refund.getTrade_discout_amount() != null) {
										disAmount = Double.parseDouble(refund.getTrade_discout_amount());
									}
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
								tradeAmount -= (Double.parseDouble(refund.getTrade_amount()) - disAmount) / 100;
								count += Integer.parseInt(refund.getTrans_count());
								break;
							}
						}
					}
				}

				info = new CashPrintDet();
				info.setSize(0);
				// Per-method lines show the net count, while the total line shows only the amount,
				// such as name:SIGN 38.00.
				if (tradeTotal.getPmt_tag() != null) {
					content = name + ":" + incomeBean.getCurrency_sign() + " " + String.format("%.2f", tradeAmount) + "(" + count + getString(R.string.print_per) + ")";
				} else {
					content = name + ":" + incomeBean.getCurrency_sign() + " " + String.format("%.2f", tradeAmount);
				}
				info.setContent(content);
				det.add(info);
			}
			// Refunds on the total row were already netted above, so the loop stops at once. On
			// other rows a refund prints its own negative line only when no income on that row has
			// its tag, and a refund with no tag counts as matched.
			for (RefundBean refundBean : tradeTotal.getRefundList()) {
				String name = tradeTotal.getPmt_name();
				if (tradeTotal.getPmt_tag() == null) {
					// 汇总记录的退款已在上面的实收统计中扣除
					break ;
				}
				boolean containTag = false;
				if (refundBean.getPmt_tag() != null) {
					for (IncomeBean income : tradeTotal.getIncomeList()) {
						if (refundBean.getPmt_tag().equals(income.getPmt_tag())) {
							containTag = true;
							break ;
						}
					}
				} else {
					containTag = true;
				}
				// 没有对应收款的退款单独统计一条
				if (!containTag) {
					double disAmount = 0;
					try {
						if (refundBean.getTrade_discout_amount() != null) {
							disAmount = Double.parseDouble(refundBean.getTrade_discout_amount());
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					// A refund of 1200 with no discount prints as -12.00 followed by its count.
					double tradeAmount = (Double.parseDouble(refundBean.getTrade_amount()) - disAmount) / 100;
					info = new CashPrintDet();
					info.setSize(0);
					content = name + ":" + refundBean.getCurrency_sign() + " " + String.format("-%.2f", tradeAmount) + "(" + refundBean.getTrans_count() + getString(R.string.print_per) + ")";
					info.setContent(content);
					det.add(info);
				}
			}
		}

		info = new CashPrintDet();
		info.setSize(0);
		info.setContent(PrintConstant.getLineForUsb());
		det.add(info);

		// 各支付方式的收款数据
		for (TradeTotalData tradeTotal : tradeTotalList) {
			for (IncomeBean incomeBean : tradeTotal.getIncomeList()) {
				info = new CashPrintDet();
				info.setSize(0);
				double disAmount = 0;
				try {
					if (incomeBean.getTrade_discout_amount() != null) {
						disAmount = Double.parseDouble(incomeBean.getTrade_discout_amount());
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				double tradeAmount = (Double.parseDouble(incomeBean.getTrade_amount()) - disAmount) / 100d;
				content = tradeTotal.getPmt_name() + ":" + incomeBean.getCurrency_sign() + " " + String.format("%.2f", tradeAmount) + "(" + incomeBean.getTrans_count() + getString(R.string.print_per) + ")";
				info.setContent(content);
				det.add(info);
			}
		}

		info = new CashPrintDet();
		info.setSize(0);
		info.setContent(PrintConstant.getLineForUsb());
		det.add(info);

		// 各支付方式的退款数据
		for (int i = 0; i < tradeTotalList.size(); i++) {
			TradeTotalData tradeTotal = tradeTotalList.get(i);
			for (RefundBean refundBean : tradeTotal.getRefundList()) {
				info = new CashPrintDet();
				info.setSize(0);
				String name = tradeTotal.getPmt_name();
				if (i == 0) {
					name = getString(R.string.total_refund);
				}
				double disAmount = 0;
				try {
					if (refundBean.getTrade_discout_amount() != null) {
						disAmount = Double.parseDouble(refundBean.getTrade_discout_amount());
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				double tradeAmount = (Double.parseDouble(refundBean.getTrade_amount()) - disAmount) / 100d;
				content = name + ":" + refundBean.getCurrency_sign() + " " + String.format("%.2f", tradeAmount) + "(" + refundBean.getTrans_count() + getString(R.string.print_per) + ")";
				info.setContent(content);
				det.add(info);
			}
		}
		model.setContent(det);
		return model;
	}

	/**
	 * Reads printAfterJJB from secure preferences, defaulting to 1. Any other value skips printing
	 * and ends the shift.
	 */
	final void printAfterHandOver() {
		SecurePrefs prefs = new SecurePrefs(getActivity(), "sharedpreferencesName");
		int printAfterHandOver = prefs.getInt("printAfterJJB", 1);
		if (printAfterHandOver == 1) {
			String endTime = ScreenUtil.formatDateTime(AppData.getInstance().getCurrentTime() * 1000L);
			// When the report has income or refunds, the summary is built and printed only on the
			// first call, and later calls return without printing. When the report is empty, the
			// summary is built once but printed on every call. The end time converts the current
			// time from seconds to milliseconds.
			if ((reportModel.getRefund() != null && reportModel.getRefund().size() != 0) || (reportModel.getIncome() != null && reportModel.getIncome().size() != 0)) {
				// 打印列表已存在时直接返回
				if (cashPrintList != null) {
					return;
				}
				cashPrintList = new ArrayList<>();
				CashPrintModel summaryModel = buildSummaryModel(endTime);
				cashPrintList.add(summaryModel);
			} else if (cashPrintList == null) {
				cashPrintList = new ArrayList<>();
				CashPrintModel summaryModel = buildSummaryModel(endTime);
				cashPrintList.add(summaryModel);
			}
			printData(cashPrintList, 1);
		}else {
			returnToMain();
		}
	}


	// 打印交接班的全部订单列表信息
	final void printAllReports() {
		// Logs the start of the run, then sends allPrintList to the printer with mode 0 and a
		// HandOverPrintListener for this fragment.
		Logger.logInfo("startPrintDatareport", "");
		PrinterDeviceManager.getInstance().printAllData(getActivity(), 0, allPrintList, new HandOverPrintListener(this));
	}
}
