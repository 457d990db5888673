/*
 * Displays one payment order's details, lets the operator reprint its receipt or start a
 * cancellation, and copies the order or trade number to the clipboard. onViewCreated finds the
 * views, creates the network callbacks and loading dialogs, then calls bindTradeInfo and initView
 * in that order. bindTradeInfo reads the order from the "payInfo" JSON argument and the status
 * from "status", fills every field, and for status "3" or "4" starts an encrypted pay status
 * request to the server. Both network callbacks report to responseHandler under the class-name
 * tag, and onDestroy removes tasks under that tag.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.callback.NetStatusReporter;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.codec.ServerRequest;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.PayAppInfoModel;
import com.brilavo.smartphonepos.model.PayOrderModel;
import com.brilavo.smartphonepos.model.PayTypeData;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.printer.CashPrintModel;
import com.brilavo.smartphonepos.printer.PrintConstant;
import com.brilavo.smartphonepos.printer.PrinterDeviceManager;
import com.brilavo.smartphonepos.scheduler.TaskKey;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.consume.cancel.CancleTradeActivity;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.ToastUtil;
import com.brilavo.smartphonepos.storage.FileUtils;
import com.brilavo.smartphonepos.adapter.RefundInfoAdapter;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 交易详情
 */
public class TradeDetailFragment extends BaseFragment implements View.OnClickListener {
	// 店铺名称
	private TextView shopNameView;
	// 现金费
	private TextView cashFeeView;
	// 实收金额
	private TextView actualAmountView;
	// 订单号
	private TextView orderNoView;
	// 三方订单号(原交易号)
	private TextView tradeNoView;
	// 交易时间
	private TextView tradeDateView;
	// 支付完成时间
	private TextView tradePayDateView;
	// 收银员号
	private TextView staffNoView;
	// 支付方式
	private TextView payWayView;
	// 支付账号
	private TextView accountView;
	// 备注
	private TextView remarkView;
	// 应付金额
	private TextView payableAmountView;
	// 优惠备注
	private TextView couponInfoView;

	/**
	 * Built with a reference to this fragment; its messages are handled in TradeDetailHandler.
	 */
	Handler cancelHandler = new TradeDetailHandler(this);
	/**
	 * Receives results of both the order view request and the pay status request, because
	 * onViewCreated gives it to both callbacks.
	 */
	private Handler responseHandler = new TradeDetailResultHandler(this);

	TextView statusView;
	PayOrderModel payOrder;

	/**
	 * Status code read from the "status" argument, defaulting to "1"; bindTradeInfo treats "1" as
	 * success, "4" as payment error and "3" as pending.
	 */
	String payStatus;
	/**
	 * While false, bindTradeInfo starts a pay status query whenever the status is "3" or "4", so
	 * each rebind can issue another request.
	 */
	boolean queried;
	// 打印按钮
	private LinearLayout printButton;
	// 撤销按钮
	private LinearLayout cancelButton;
	// 底部按钮组
	private LinearLayout buttonLayout;


	private ScrollView scrollLayout;

	// 状态查询类型
	private final int statusQueryType = 0x02;
	// 订单详情请求类型
	private final int orderViewType = 3;
	// 加载框类型
	private final int dialogType = 1;
	// 打印模式
	private final int printMode = 1;

	private TextView refundTitleView;
	private ListView relatedListView;
	private RefundInfoAdapter relatedAdapter;

	// 二维码(以9开头的记录)
	private TextView qrcCodeView;

	/**
	 * Receipt copies built on the first print tap and reused for later reprints of the same order.
	 */
	List<CashPrintModel> printModels;
	LoadingDialog2 loadingDialog;

	// 交易标示号
	int requestType = 0;
	// 请求标签
	private String logTag = TradeDetailFragment.class.getSimpleName();
	/**
	 * Created in onViewCreated, so requestOrderView must not run before the view exists.
	 */
	private NetDownloadNotifier orderViewCallback;
	private NetStatusReporter payStatusCallback;
	// 恢复时关闭的加载框
	private LoadingDialog2 resumeDialog;
	// 外部订单号
	private TextView tradeNoView2;
	TaskKey taskKey = null;
	private View tradeNoLayout;


	/**
	 * 请求指定交易订单详情
	 *
	 * @param ordno
	 *            订单号
	 */
	void requestOrderView(String ordno) {
		// Records which request is pending: 3 here, 2 for the pay status query.
		requestType = orderViewType;
		try {
			List<NameValuePair> paramsList = ParamListFactory.create();
			Map<String, String> headerMap = new HashMap<String, String>();
			// The saved login token goes into the signed header; an empty string is sent when none
			// is stored.
			headerMap.put("token", PrefsStore.getString(getActivity(), "token", ""));
			Map<String, String> serviceMap = new HashMap<String, String>();
			serviceMap.put("ord_no", ordno);

			// The order number is carried in the encrypted body; the signature and the encrypted
			// data are posted as the "sign" and "data" form fields.
			ServerRequest encryptHelper = new ServerRequest(getActivity(), headerMap, serviceMap);
			String requestSign = encryptHelper.buildSign();
			String reqBody = encryptHelper.encryptBody();
			paramsList.add(new BasicNameValuePair("sign", requestSign));
			paramsList.add(new BasicNameValuePair("data", reqBody));

			HttpRequestTaskFactory ht = new HttpRequestTaskFactory(paramsList);

			// The URL also carries a query string built by the same ServerRequest, so header, body
			// and URL come from one request object.
			String requestUrl = AppData.serverUrl + "/order/view?" + encryptHelper.buildQueryString();
			TaskManager.getInstance().submit(getActivity(), requestUrl, 0, orderViewCallback, ht);
		} catch (Exception e) {
			// Only dismisses and toasts when the loading dialog is showing; otherwise the failure
			// is just printed.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				Toast.makeText(getActivity(), "err", Toast.LENGTH_SHORT).show();
			}
			e.printStackTrace();
		}
	}

	/**
	 * 打开加载框
	 *
	 * @param title
	 *            加载框标题
	 * @param cancelable
	 *            是否可以关闭
	 */
	void showLoading(String title, boolean cancelable) {
		// The dialog is shown before it is made cancelable and given its message; a null title
		// keeps the previous message.
		if (loadingDialog != null) {
			loadingDialog.show();
			loadingDialog.setCancelable(cancelable);
			if (title != null)
				loadingDialog.setMessage(title);
		}
	}

	/**
	 * Sends the cached printModels list to the printer manager in the given mode;
	 * TradeDetailPrintListener receives the print outcome.
	 */
	void printReceipts(List<CashPrintModel> ps, int printMode) {
		PrinterDeviceManager printHelper = PrinterDeviceManager.getInstance();

		printHelper.callPrintForData(getActivity(), printModels, printMode, null,
				new TradeDetailPrintListener(this));
	}

	/**
	 * 关闭加载框
	 */
	final void dismissLoading() {
		// Safe to call when nothing is showing, so every result path can call it without checks.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

	}


	/****************************************
	 * 查询指定订单的支付状态
	 * @param ordNo 订单号
	 ****************************************/
	private void queryPayStatus(String ordNo) {
		// The request needs the activity for the token and the ServerRequest, so a detached
		// fragment sends nothing.
		if (getActivity() == null) {
			return;
		}
		try {
			// Marks the pending request as a status query (2) before it is built, so the handler
			// can tell the two responses apart.
			requestType = statusQueryType;
			List<NameValuePair> paramsList = ParamListFactory.create();
			Map<String, String> headerMap = new HashMap<String, String>();
			headerMap.put("token", PrefsStore.getString(getActivity(), "token", ""));
			Map<String, String> bodyMap = new HashMap<String, String>();
			bodyMap.put("ord_no", ordNo);

			ServerRequest encryptHelper = new ServerRequest(getActivity(), headerMap, bodyMap);
			String reqBody = encryptHelper.encryptBody();
			String reqSign = encryptHelper.buildSign();

			paramsList.add(new BasicNameValuePair("data", reqBody));
			paramsList.add(new BasicNameValuePair("sign", reqSign));

			// Posted to "/paystatus" with the same token, encrypted body and signature scheme as
			// the order view request.
			String requestUrl = AppData.serverUrl + "/paystatus?" + encryptHelper.buildQueryString();
			HttpRequestTaskFactory ht = new HttpRequestTaskFactory(paramsList);

			TaskManager.getInstance().submit(getActivity(), requestUrl, 0, payStatusCallback,ht);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * 设置交易信息
	 */
	final void bindTradeInfo() {
		// Any exception, such as a missing amount field, is printed and stops the rest of the
		// binding, leaving later views as they were.
		try {
			// The order is parsed only once; later calls reuse payOrder and payStatus, so a rebind
			// shows the same order again.
			if (payOrder == null) {
				payOrder = AppData.gson.fromJson(
						getArguments().getString("payInfo"),
						PayOrderModel.class);
				payStatus = getArguments().getString("status", "1");
			}

			// The raw order JSON is logged only when the build is not a release build.
			if(!AppData.isRelease)Logger.logInfo("tradeAmtInfo", getArguments().getString("payInfo"));

			StringBuffer shopNameBuffer = new StringBuffer("");
			// Uses the order's shop name and falls back to the logged-in user's shop when it is
			// null or empty.
			if (payOrder.getShop_full_name() != null
					&& payOrder.getShop_full_name().length() > 0) {
				shopNameBuffer.append(payOrder.getShop_full_name());
			} else {
				shopNameBuffer.append(AppData.getInstance().userInfo.getShop_full_name());
			}
            //预存码
			if (payOrder.getOrd_no().startsWith("9")
					&& !TextUtils.isEmpty(payOrder.getQrc_id())
					&& !TextUtils.equals(payOrder.getQrc_id(), "0")) {
				// For orders whose number starts with "9" and have a real code id, shows
				// "remark（id）", or just the id when the remark is empty; an id of "0" shows the
				// preset code text instead.
				qrcCodeView.setText(TextUtils.isEmpty(payOrder.getQrc_remark())?
						payOrder.getQrc_id():(payOrder.getQrc_remark() + "（" + payOrder.getQrc_id() + "）"));
			} else if (payOrder.getOrd_no().startsWith("9")
					&& TextUtils.equals(payOrder.getQrc_id(), "0")) {
				qrcCodeView.setText(getString(R.string.preset_code));
			} else {
				qrcCodeView.setText("无");
			}

			// Each app entry of type "1" appends "(app name + order)" to the shop name; an order
			// with no app entries appends the common-consume text.
			if (payOrder.getApp_para() != null
					&& payOrder.getApp_para().size() > 0) {
				for (PayAppInfoModel ai : payOrder.getApp_para()) {
					if ("1".equals(ai.getType())) {
						shopNameBuffer.append("("+ ai.getApp_name()+getString(R.string.order)+")");
					}
				}
			} else {
				shopNameBuffer.append(getString(R.string.comm_consume));
			}

			shopNameView.setText(shopNameBuffer.toString());

			// Refund or related orders are shown in the list under its title; with none, both are
			// hidden.
			if (payOrder.getRelated_order() != null
					&& payOrder.getRelated_order().size() > 0) {
				relatedListView.setVisibility(View.VISIBLE);
				refundTitleView.setVisibility(View.VISIBLE);

				relatedAdapter = new RefundInfoAdapter(getActivity(),
						payOrder.getRelated_order());
				relatedListView.setAdapter(relatedAdapter);
				ScreenUtil.setListViewHeight(getActivity(), relatedListView);
			} else {
				relatedListView.setVisibility(View.GONE);
				refundTitleView.setVisibility(View.GONE);
			}

			// Error ("4") and pending ("3") orders hide the bottom buttons and drop the scroll
			// view's bottom margin so the content fills the space.
			if ("1".equals(payStatus)) {
				statusView.setText(getString(R.string.trade_success));
			} else if ("4".equals(payStatus)) {
				statusView.setText(getString(R.string.pay_err));
				buttonLayout.setVisibility(View.GONE);
				ViewGroup.MarginLayoutParams scrollParams = (ViewGroup.MarginLayoutParams) scrollLayout
						.getLayoutParams();
				scrollParams.bottomMargin = 0;

				/****************************************
				 * 查询支付结果
				 ***************************************/
				if (!queried) {
					// Finds the configured pay type whose tag matches the order's tag, takes its
					// type string and copies its display name into the order, which payWayView
					// shows later.
					String pmt_tag = payOrder.getPmt_tag();
					String pmtTag = null;
					if (AppData.getInstance().payTypes != null) {
						for (PayTypeData item : AppData.getInstance().payTypes) {
							if (pmt_tag != null && pmt_tag.equals(item.getPmt_tag())) {
								pmtTag = item.getPmt_type();
								payOrder.setPmt_name(item.getPmt_name());
							}
						}
					}
					// Both branches show a cancelable loading dialog and query the pay status,
					// whatever the pay type string contains.
					if (pmtTag != null && (pmtTag.indexOf("2") != -1 || pmtTag.indexOf("3") != -1)) {
						showLoading(getString(R.string.waitting),true);
						queryPayStatus(payOrder.getOrd_no());
					} else {
						showLoading(getString(R.string.waitting),true);
						queryPayStatus(payOrder.getOrd_no());
					}
				}
			} else if ("3".equals(payStatus)) {
				statusView.setText(getString(R.string.pay_wait));
				buttonLayout.setVisibility(View.GONE);
				ViewGroup.MarginLayoutParams scrollParams = (ViewGroup.MarginLayoutParams) scrollLayout
						.getLayoutParams();
				scrollParams.bottomMargin = 0;

				/****************************************
				 * 查询支付结果
				 ***************************************/
				if (!queried) {
					// Same lookup and query as in the error branch, done for pending orders.
					String pmt_tag = payOrder.getPmt_tag();
					String pmtTag = null;
					if (AppData.getInstance().payTypes != null) {
						for (PayTypeData item : AppData.getInstance().payTypes) {

							if (pmt_tag != null && pmt_tag.equals(item.getPmt_tag())) {
								pmtTag = item.getPmt_type();
								payOrder.setPmt_name(item.getPmt_name());
							}
						}
					}
					if (pmtTag != null && (pmtTag.indexOf("2") != -1 || pmtTag.indexOf("3") != -1)) {
						showLoading(getString(R.string.waitting),true);
						queryPayStatus(payOrder.getOrd_no());
					} else {
						showLoading(getString(R.string.waitting),true);
						queryPayStatus(payOrder.getOrd_no());
					}
				}
			}

			// Amounts arrive in cents as strings; for example an original amount of "1280" is
			// shown as the currency sign followed by " 12.80".
			cashFeeView.setText(String.format(payOrder.getCurrency_sign() + " %.2f",
							Double.parseDouble(payOrder.getOriginal_amount()) / 100));
			// The trade discount is optional; an empty or unparsable value counts as zero.
			double trd = 0;
			if (payOrder.getTrade_discout_amount() != null
					&& payOrder.getTrade_discout_amount().length() > 0) {
				try{
					trd = Double.parseDouble(payOrder.getTrade_discout_amount());
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
				}
			}

			// Payable here is discount plus ignored amount plus trade discount, in cents; for
			// example 500 + 20 + 0 shows 5.20, and the value is computed again further down.
			payableAmountView.setText(String.format(payOrder.getCurrency_sign() + " %.2f",
							(Double.parseDouble(payOrder.getDiscount_amount())
							+ Double.parseDouble(payOrder.getIgnore_amount())
							+ trd)/ 100));


			// Actual amount is trade amount minus trade discount; for example 1280 - 100 shows
			// 11.80.
			actualAmountView.setText(String.format(payOrder.getCurrency_sign() + " %.2f",
							(Double.parseDouble(payOrder.getTrade_amount()) - trd)/ 100));

			orderNoView.setText(payOrder.getOrd_no());
			tradeNoView.setText(payOrder.getTrade_no());
			// In the Diy build, Diy-paid orders show the external order number in the trade number
			// view instead of the trade number.
			if (AppData.isDiyPayVersion
					&& "Diy".equals(payOrder.getPmt_tag())) {
				tradeNoView.setText(payOrder.getOut_no());

			}

			// Creation time is preferred; the trade time is shown only when it is null or empty.
			if (payOrder.getCreate_time() != null
					&& payOrder.getCreate_time().length() > 0) {
				tradeDateView.setText(payOrder.getCreate_time());
			} else {
				tradeDateView.setText(payOrder.getTrade_time());
			}

			tradePayDateView.setText(payOrder.getTrade_pay_time());
			Logger.logInfo("shouyinyuan:", payOrder.getScr_id() + "");
			// An scr_id of "1" shows the pay-in-code text whichever version flag is set; otherwise
			// the cashier's real name, or blank when that is null.
			if (payOrder.getScr_id() != null
					&& "1".equals(payOrder.getScr_id())) {
				if (AppData.isScanCodeVersion) {
					staffNoView.setText(getString(R.string.pay_in_code));
				} else {
					if (AppData.isMerchantCodeVersion) {
						staffNoView.setText(getString(R.string.pay_in_code));
					} else {
						staffNoView.setText(getString(R.string.pay_in_code));
					}
				}

			} else if (payOrder.getScr_true_name() != null) {
				staffNoView.setText(payOrder.getScr_true_name());
			} else {
				staffNoView.setText("");
			}
			payWayView.setText(payOrder.getPmt_name());

			// Accounts longer than 6 characters are shortened; for example "6222021234567890"
			// becomes "622202****7890", while 6 characters or fewer are shown whole and null shows
			// the no-value text.
			if (payOrder.getTrade_account() != null
					&& payOrder.getTrade_account().length() > 6) {
				// 支付宝付款显示括号内的账号
				if (payOrder.getPmt_tag() != null && payOrder.getPmt_tag().indexOf("Alipay") != -1) {
					try {
						// For Alipay the text between the first "(" and the last ")" is shown;
						// with no ")" the substring throws and the catch falls back to the same
						// first-6, last-4 mask.
						String accountNo = payOrder.getTrade_account()
								.substring(
										payOrder.getTrade_account().indexOf("(") + 1,
										payOrder.getTrade_account().lastIndexOf(")"));

						Logger.logInfo("accountNo", accountNo);
						accountView.setText(accountNo);
					} catch (Exception e) {
						accountView.setText(payOrder.getTrade_account()
								.substring(0, 6)
								+ "****"
								+ payOrder
								.getTrade_account()
								.substring(
										payOrder.getTrade_account().length() - 4,
										payOrder.getTrade_account().length()));
						e.printStackTrace();
					}

				} else {
					//获取卡号前面6位和后面4位
					accountView.setText(payOrder.getTrade_account().substring(0, 6)
							+ "****"
							+ payOrder
								.getTrade_account()
								.substring(
									payOrder.getTrade_account().length() - 4,
									payOrder.getTrade_account().length()));
				}
			} else {
				if (payOrder.getTrade_account() != null) {
					accountView.setText(payOrder.getTrade_account());
				} else {
					accountView.setText(getString(R.string.hasno));
				}
			}

			remarkView.setText(payOrder.getRemark());

			// 先重置应付金额和优惠信息
			payableAmountView.setText(payOrder.getCurrency_sign() + " 0.00");
			// Coupon text defaults to the no-value text and is replaced only when a discount line
			// or other-discount total is built below.
			couponInfoView.setText(getString(R.string.hasno));

			// 应用优惠总额
			long appDisc = 0;
			// Each app entry whose type is not "1" adds its discount in cents to appDisc and a
			// line with its name, amount and remark; a non-numeric discount throws and ends the
			// binding.
			if (payOrder.getApp_para() != null
					&& payOrder.getApp_para().size() > 0) {
				StringBuffer couponBuffer = new StringBuffer();
				boolean jy = true;
				for (PayAppInfoModel info : payOrder.getApp_para()) {
					// Starts a new line before every entry after the first, so entries are
					// separated, not prefixed.
					if (jy) {
						jy = false;
					} else {
						couponBuffer.append("\n");
					}

					if (!"1".equals(info.getType())) {
						long disc = Long.parseLong(info.getDiscount());
						appDisc += disc;
						couponBuffer.append(String.format("%s" + getString(R.string.yhdk) + "：%s %.2f\n", info.getApp_name(),
										payOrder.getCurrency_sign(),
										disc / 100.0));
						couponBuffer.append("("+info.getRemark()+")");

					}
				}

				if (couponBuffer.length() > 0) {
					couponInfoView.setText(couponBuffer.toString());
				}
			}

			// 无应用优惠时显示其余优惠合计
			long otherDisc = Long.parseLong(payOrder.getDiscount_amount()) - appDisc
					+ Long.parseLong(payOrder.getIgnore_amount());
			// The other-discount total appears only when no app discount was counted; for example
			// discount 300 plus ignore 0 with no app entries shows 3.00.
			if (otherDisc > 0 && appDisc == 0) {
				couponInfoView.setText(String.format(getString(R.string.yhgj) + ":%s %.2f",
						payOrder.getCurrency_sign(), otherDisc / 100.0));
			}

			// Final payable value overwrites the earlier ones: discount plus ignored amount plus
			// trade discount, divided as a double so cents are kept.
			long ordDisc = Long.parseLong(payOrder.getDiscount_amount()) + Long.parseLong(payOrder.getIgnore_amount());
			payableAmountView.setText(String.format("%s %.2f",
					payOrder.getCurrency_sign(), (ordDisc + trd)/ 100));

			// The external order number row is shown only when that number is non-empty.
			if (payOrder.getOut_no() != null && payOrder.getOut_no().length()>0) {
				tradeNoLayout.setVisibility(View.VISIBLE);
				tradeNoView2.setText(payOrder.getOut_no());
			} else {
				tradeNoLayout.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void refreshData() {
		 // Sets the screen title only when a title holder is attached.
		 if(titleInterface!=null )
		 titleInterface.setTitle(getString(R.string.trade_detail));
	}

	@Override
	protected void initView(View view) {
		// 重新测量标签宽度，设置各内容的边距
		TextView statusAdapterText = (TextView) view
				.findViewById(R.id.statusTextView);
		// Measuring with 0, 0 asks for the label's natural size with no limits, so
		// getMeasuredWidth is valid before layout.
		statusAdapterText.measure(0, 0);
		ViewGroup.MarginLayoutParams statusLayoutParams = (ViewGroup.MarginLayoutParams) shopNameView
				.getLayoutParams();
		// Reserves room for the status label plus 10 dp; for example a 120 px label at density 2
		// gives a 140 px right margin for the shop name.
		statusLayoutParams.rightMargin = statusAdapterText.getMeasuredWidth()
				+ (int) (AppData.screenDensity * 10);

		TextView orderItemText = (TextView) view
				.findViewById(R.id.orderNoItemText);
		orderItemText.measure(0, 0);
		ViewGroup.MarginLayoutParams orderNoLayoutParams = (ViewGroup.MarginLayoutParams) orderNoView
				.getLayoutParams();
		orderNoLayoutParams.leftMargin = orderItemText.getMeasuredWidth()
				+ (int) (AppData.screenDensity * 10);

		TextView remarkItemText = (TextView) view
				.findViewById(R.id.remarkItemText);
		remarkItemText.measure(0, 0);
		ViewGroup.MarginLayoutParams remarkLayoutParams = (ViewGroup.MarginLayoutParams) remarkView
				.getLayoutParams();
		// The remark and coupon values are offset by their label widths only, without the 10 dp
		// gap used above.
		remarkLayoutParams.leftMargin = remarkItemText.getMeasuredWidth();

		TextView couponInfoItemText = (TextView) view
				.findViewById(R.id.couponInfoItemText);
		couponInfoItemText.measure(0, 0);
		ViewGroup.MarginLayoutParams couponLayoutParams = (ViewGroup.MarginLayoutParams) couponInfoView
				.getLayoutParams();
		couponLayoutParams.leftMargin = couponInfoItemText.getMeasuredWidth();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.printButton:
			// A print type of 0 means no printer is available, so only a message is shown.
			if( AppData.printType == 0){
				ToastUtil.show(getActivity(), getString(R.string.cannot_print));
				return;
			}

			if (payOrder != null) {
				LogUtil2.log(getActivity(),"准备重打印->"+payOrder.getOrd_no());
				try {
					// Builds AppData.printCount copies, passing each copy index to the print
					// format; the list is kept, so later taps reprint the same copies.
					if (printModels == null) {
						printModels = new ArrayList<CashPrintModel>();

						// ----------------打印参数开始-----------------
						for (int i = 0; i < AppData.printCount; i++) {
							CashPrintModel item = PrintConstant
									.getPrintFormat(getActivity(), payOrder,
											payOrder.getExtra(), i,
											payOrder.getPmt_tag(),
											true);
							
							printModels.add(item);
						}
						// ----------------打印参数结束-----------------
					}

					// The mode passed is the fixed printMode field of 1.
					printReceipts(printModels, printMode);

				} catch (JsonSyntaxException e1) {
					Toast.makeText(getActivity(), "json err", Toast.LENGTH_SHORT)
							.show();
					e1.printStackTrace();
				} catch (Exception e) {
					Toast.makeText(getActivity(), "err", Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getActivity(), "err", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.cancelButton:
			if (payOrder != null) {
				Intent detailIntent = new Intent(getActivity(), CancleTradeActivity.class);
				Bundle paras = new Bundle();
				// The cancel screen gets the trade number, or the order number when the trade
				// number is empty.
				if (payOrder.getTrade_no() != null
						&& payOrder.getTrade_no().length() > 0) {
					paras.putString("tradeNo", payOrder.getTrade_no());
				} else {
					paras.putString("tradeNo", payOrder.getOrd_no());
				}

				// Diy-paid orders in the Diy build also pass the external number and the "Diy"
				// tag.
				if (AppData.isDiyPayVersion&& "Diy".equals(payOrder.getPmt_tag())) {

					paras.putString("out_no",payOrder.getOut_no());
					paras.putString("pmt_tag", "Diy");

				}

				// Passes on whether this record came from the history database, as given in this
				// fragment's arguments.
				paras.putBoolean("isHistoryDb", getArguments()
						.getBoolean("isHistoryDb"));


				detailIntent.putExtras(paras);

				// A nonzero fence status restarts location, shows the matching message and does
				// not open the cancel screen.
				int locationState = AppData.getInstance().checkFenceStatus();
				if (locationState != 0) {
					AppData.getInstance().startLocation();
					ToastUtil.show(getActivity(),
							FileUtils.getLocationErrorMessage(locationState));
					return;
				}

				getActivity().startActivity(detailIntent);
			} else {
				Toast.makeText(getActivity(), "err", Toast.LENGTH_SHORT).show();
			}
			break;

			case R.id.orderNoTextView:
				// Tapping the order or trade number copies the text currently shown, so a Diy
				// order copies its external number.
				ClipboardManager orderClip = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				orderClip.setText(orderNoView.getText().toString());
				ToastUtil.show(getActivity(), getString(R.string.order_clip_suc));
				break;
			case R.id.tradeNoTextView:
				ClipboardManager tradeClip = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				tradeClip.setText(tradeNoView.getText().toString());
				ToastUtil.show(getActivity(), getString(R.string.order_clip_suc));
				break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {



		// Inflated without attaching to the container, as the fragment manager adds the view
		// itself.
		return inflater.inflate(R.layout.fragment_trade_detail, container,false);
	}

	@Override
	public void onDestroy() {
		// Both network callbacks were created with logTag, so removing by it drops this screen's
		// pending requests.
		TaskManager.getInstance().removeByKey(logTag);
		PrinterDeviceManager.getInstance().clearCache();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press with child fragments on the stack pops one; otherwise false
		// lets the host handle the key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0
				&& getChildFragmentManager().getBackStackEntryCount() > 0) {
			getChildFragmentManager().popBackStack();
			return true;
		}

		return false;
	}



	@Override
	public void onResume() {
		super.onResume();

		// resumeDialog is created in onViewCreated, which runs before onResume, so it is not null
		// here.
		if (resumeDialog.isShowing()) {
			resumeDialog.dismiss();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		shopNameView = (TextView) view.findViewById(R.id.shopNameView);
		cashFeeView = (TextView) view.findViewById(R.id.xjfeTextView);
		actualAmountView = (TextView) view.findViewById(R.id.ssjeTextView);
		orderNoView = (TextView) view.findViewById(R.id.orderNoTextView);
		tradeNoView = (TextView) view.findViewById(R.id.tradeNoTextView);
		tradeDateView = (TextView) view.findViewById(R.id.tradeDateTextView);
		staffNoView = (TextView) view.findViewById(R.id.staffNoTextView);
		payWayView = (TextView) view.findViewById(R.id.payWayTextView);
		accountView = (TextView) view.findViewById(R.id.accountInfoTextView);
		remarkView = (TextView) view.findViewById(R.id.remarkTextView);
		payableAmountView = (TextView) view.findViewById(R.id.yffeTextView);
		tradePayDateView = (TextView) view.findViewById(R.id.tradePayDateTextView);
		statusView = (TextView) view.findViewById((R.id.statusTextView));
		qrcCodeView = (TextView) view.findViewById(R.id.qrcCodeTextView);
		printButton = (LinearLayout) view.findViewById(R.id.printButton);
		cancelButton = (LinearLayout) view.findViewById(R.id.cancelButton);

		relatedListView = (ListView) view.findViewById(R.id.mListView);
		refundTitleView = (TextView) view.findViewById(R.id.refundTitleTxtView);

		// Restricted or Diy builds hide the cancel button when the hide flag is set.
		if ((AppData.isRestrictedVersion || AppData.isDiyPayVersion)
				&& AppData.hideCancelButton) {
			cancelButton.setVisibility(View.GONE);
		}

		couponInfoView = (TextView) view.findViewById(R.id.couponInfoTextView);
		buttonLayout = (LinearLayout) view.findViewById(R.id.buttonLayout);

		scrollLayout = (ScrollView) view.findViewById(R.id.mScrollContentLayout);

		tradeNoLayout = view.findViewById(R.id.tradeNoLayout2);
		tradeNoView2 = (TextView) view.findViewById(R.id.tradeNoTextView2);

		// This dialog is only ever dismissed in onResume; cancelling it runs
		// TradeDetailCancelListener.
		resumeDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
		resumeDialog.setOnCancelListener(new TradeDetailCancelListener(this));

		// The two callbacks share logTag and responseHandler, tying both requests to this screen's
		// lifetime and one result handler.
		payStatusCallback = new NetStatusReporter(getActivity(), logTag, responseHandler);
		orderViewCallback = new NetDownloadNotifier(getActivity(), logTag, responseHandler);

		printButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
        orderNoView.setOnClickListener(this);
        tradeNoView.setOnClickListener(this);
		// Created before bindTradeInfo, which may show it for a status query; it is not cancelable
		// until showLoading sets it.
		loadingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
		loadingDialog.setOnCancelListener(new TradeDetailLoadingCancelListener(this));
		loadingDialog.setCancelable(false);
		// Binding runs after every view and dialog exists, and initView runs last because it reads
		// layout params of views found above.
		bindTradeInfo();
		initView(view);
	}

}
