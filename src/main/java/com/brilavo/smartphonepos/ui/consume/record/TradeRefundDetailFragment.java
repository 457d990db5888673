/*
 * Shows one refund record that arrives as JSON in the fragment arguments, lets the user copy its
 * order number, open the first related order, and print refund receipts. onViewCreated binds the
 * views, builds two loading dialogs and two network notifiers, then runs showDetail and initView
 * in that order. showDetail parses the arguments once into cancelInfo and, when the status
 * argument is "99", shows the failure label and submits a signed pay-status request under
 * requestTag. Both notifiers report to payStatusHandler, which is built with this fragment, and
 * onDestroy removes every task under that tag.
 */
package com.brilavo.smartphonepos.ui.consume.record;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.callback.NetStatusReporter;
import com.brilavo.smartphonepos.codec.ServerRequest;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.PayCancelModel;
import com.brilavo.smartphonepos.model.PayTypeData;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.printer.CashPrintModel;
import com.brilavo.smartphonepos.printer.PrintConstant;
import com.brilavo.smartphonepos.printer.PrinterDeviceManager;
import com.brilavo.smartphonepos.scheduler.TaskKey;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ToastUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 交易退款详情
 */
public class TradeRefundDetailFragment extends BaseFragment implements View.OnClickListener{

	private AppData app;
	private TextView orderNoText;
	private TextView shopNameText;
	private TextView staffNoText;
	private TextView refundWayText;
	private TextView refundAmtText;
	private TextView tradeDateText;
	TextView statusText;
	private LinearLayout checkButton;
	private LinearLayout printButton;

	/**
	 * Parsed from the "payInfo" argument by the first showDetail call and reused afterwards; the
	 * print and check buttons read it.
	 */
	PayCancelModel cancelInfo;
	/**
	 * Taken from the "status" argument; "99" selects the failed-refund display and the pay-status
	 * query.
	 */
	String status;

	private final int modeOne=1;
	private final int modeTwo=2; 
	private final int modeThree=1;
	private LoadingDialog2 refreshDialog;
	/**
	 * Shared by both notifiers as their task tag, so onDestroy can remove all of this screen's
	 * requests with one call.
	 */
	private String requestTag="TradeRefundDetailFragment";
	LoadingDialog2 waitingDialog;
	/**
	 * Set to 1 by queryOrder and to 2 by queryPayStatus just before submitting, recording which
	 * request was sent last.
	 */
	int requestStage=0;
	TaskKey resultCallback=null;
	Handler orderHandler=new TradeRefundDetailHandler(this);
	private NetDownloadNotifier orderViewRequest;
	private NetStatusReporter payStatusRequest;
	/**
	 * Receives results from both payStatusRequest and orderViewRequest, since both are constructed
	 * with it.
	 */
	private Handler payStatusHandler=new TradeRefundPayStatusHandler(this);
	private final int modeFour=1;

	/**
	 * Built on the first print press and kept, so later presses reprint the same formatted
	 * receipts without rebuilding them.
	 */
	List<CashPrintModel> printModels;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.checkButton:
			// Only the first related order is forwarded to TradeDetailActivity, serialized under
			// "payInfo"; a null or empty list shows a toast instead.
			if(cancelInfo.getRelated_order()!=null&&cancelInfo.getRelated_order().size()>0){
				Intent intent = new Intent(getActivity(), TradeDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("payInfo", AppData.gson.toJson(cancelInfo.getRelated_order().get(0)));
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}else{
				ToastUtil.show(getActivity(), getString(R.string.wgltkdd));
			}
			break;

		case R.id.orderNoTextView:
			 ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE); 
			 clip.setText(orderNoText.getText().toString());
			 ToastUtil.show(getActivity(), getString(R.string.order_clip_suc));
			break;
			
		case R.id.printButton:

			// A printType of 0 blocks printing with a toast before any receipt is built.
			if (AppData.printType==0){
				ToastUtil.show(getActivity(), getString(R.string.cannot_print));
				return;
			}

			if (cancelInfo != null) {
                try {
                    // One receipt per copy: with printCount 2 the loop formats receipts for
                    // indexes 0 and 1, passing the index so each copy's format can differ.
                    if (printModels == null) {
                        printModels = new ArrayList<CashPrintModel>();
                        for (int i = 0; i < AppData.printCount; i++) {
                            CashPrintModel cashPrintModel = PrintConstant.getCancelPrintFormat(getActivity(), cancelInfo, cancelInfo.getPmt_tag(), i);
                            printModels.add(cashPrintModel);
                        }
                    }
                    printCashReceipts(printModels, 1);
                } catch (JsonSyntaxException e) {
                    Toast.makeText(getActivity(), "json err", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "err", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
			}else
				Toast.makeText(getActivity(), "err", Toast.LENGTH_SHORT).show();

			break;

		default:
			break;
		}

	}



	/**
	 * 开始打印
	 * @param printModels
	 * @param type
	 */
	void printCashReceipts(List<CashPrintModel> printModels, int type) {
		// Hands the receipts and the type to the printer manager; TradeRefundPrintListener, built
		// with this fragment, receives the outcome.
		PrinterDeviceManager.getInstance().callPrintForData(getActivity(), this.printModels, type, null, new TradeRefundPrintListener(this));
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_trade_refund_detail, container, false);
	}


	@Override
	public void onDestroy() {
		// Removes every task submitted under requestTag, covering both the order-view and
		// pay-status requests.
		TaskManager.getInstance().removeByKey(requestTag);
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first pops this fragment's own child back stack; returning false leaves the key to
		// the caller.
		if (keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0) {
			if (getChildFragmentManager().getBackStackEntryCount() > 0) {
				getChildFragmentManager().popBackStack();
				return true;
			}
		}
		return false;
    }

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// refreshDialog is created in onViewCreated, which runs before onResume, so it exists
		// here.
		if (refreshDialog.isShowing())
			refreshDialog.dismiss();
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
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views must be bound before showDetail, which writes into them, and before initView,
		// which needs shopNameText.
		app = (AppData)getActivity().getApplication();
		shopNameText = (TextView) view.findViewById(R.id.shopNameView);
		orderNoText = (TextView) view.findViewById(R.id.orderNoTextView);
		tradeDateText=(TextView) view.findViewById(R.id.tradeDateTextView);
		staffNoText = (TextView) view.findViewById(R.id.staffNoTextView);
		refundAmtText = (TextView) view.findViewById(R.id.refundAmtTextView);
		refundWayText = (TextView) view.findViewById(R.id.refundWayTextView);
		statusText = (TextView) view.findViewById(R.id.statusTextView);
		printButton = (LinearLayout) view.findViewById(R.id.printButton);
		checkButton = (LinearLayout) view.findViewById(R.id.checkButton);
		int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();

		
		refreshDialog=new LoadingDialog2(getActivity(), R.style.dialogstyle2);
		refreshDialog.setOnCancelListener(new TradeRefundDetailCancelListener(this));
		payStatusRequest=new NetStatusReporter(getActivity(),requestTag,payStatusHandler);
		orderViewRequest=new NetDownloadNotifier(getActivity(),requestTag, payStatusHandler);
		printButton.setOnClickListener(this);
		checkButton.setOnClickListener(this);
		orderNoText.setOnClickListener(this);

		waitingDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
		waitingDialog.setOnCancelListener(new TradeRefundDetailDialogCancelListener(this));
		// The waiting dialog starts non-cancelable; showWaitingDialog sets cancelability each time
		// it is shown.
		waitingDialog.setCancelable(false);
		showDetail();
		initView(view);
	}



	/**
	 * Builds a signed, encrypted request: token header from preferences (empty string if absent),
	 * ord_no in the body, then "sign" and "data" form parameters and a query string from
	 * ServerRequest, submitted to /order/view through orderViewRequest.
	 */
	void queryOrder(String paycode) {
		requestStage=modeOne;
		try {
			List<NameValuePair> params = ParamListFactory.create();
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("token", PrefsStore.getString(getActivity(), "token", ""));
			Map<String, String> bodys = new HashMap<String, String>();
			bodys.put("ord_no",paycode);
			ServerRequest serverRequest = new ServerRequest(getActivity(), headers, bodys);
			String sign = serverRequest.buildSign();
			NameValuePair nameValuePair = new BasicNameValuePair("sign", sign);
			String body = serverRequest.encryptBody();
			NameValuePair nameValuePair1 = new BasicNameValuePair("data", body);
			params.add(nameValuePair);
			params.add(nameValuePair1);
			HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(params);
			String url = AppData.serverUrl + "/order/view?" + serverRequest.buildQueryString();

			TaskManager.getInstance().submit(getActivity(), url,
					0, orderViewRequest, taskFactory);
		} catch (Exception e) {
			// On failure the waiting dialog is dismissed, and the error toast appears only when
			// that dialog was showing.
			if (waitingDialog != null && waitingDialog.isShowing()) {
				waitingDialog.dismiss();
				Toast.makeText(getActivity(), "err", Toast.LENGTH_SHORT).show();
			}
			e.printStackTrace();
		}
	}


	/**
	 * A null text keeps whatever message the dialog already had.
	 */
	void showWaitingDialog(String text, boolean cancelable) {
		if (waitingDialog != null) {
			waitingDialog.show();
			waitingDialog.setCancelable(cancelable);
			if (text != null) {
				waitingDialog.setMessage(text);
			}
		}
	}

	final void hideWaitingDialog() {
		if (waitingDialog != null && waitingDialog.isShowing())
			waitingDialog.dismiss();
	}


	/**
	 * Same signed request shape as queryOrder but sent to /paystatus through payStatusRequest; it
	 * does nothing when the fragment is detached, and exceptions are only printed, leaving any
	 * waiting dialog as it is.
	 */
	private void queryPayStatus(String paycode) {
		if (getActivity() != null) {
			try {
				requestStage = modeTwo;
				List<NameValuePair> params = ParamListFactory.create();
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("token", PrefsStore.getString(getActivity(), "token", ""));
				Map<String, String> bodys = new HashMap<String, String>();
				bodys.put("ord_no", paycode);
				ServerRequest serverRequest = new ServerRequest(getActivity(), headers, bodys);
				String body = serverRequest.encryptBody();
				NameValuePair nameValuePair1 = new BasicNameValuePair("data", body);
				String sign = serverRequest.buildSign();
				NameValuePair nameValuePair = new BasicNameValuePair("sign", sign);
				params.add(nameValuePair1);
				params.add(nameValuePair);
				HttpRequestTaskFactory taskFactory = new HttpRequestTaskFactory(params);
				String url = AppData.serverUrl + "/paystatus?" + serverRequest.buildQueryString();

				TaskManager.getInstance().submit(getActivity(), url,
						0, payStatusRequest, taskFactory);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Arguments are parsed only while cancelInfo is null, so later calls redisplay the same
	 * record.
	 */
	final void showDetail(){
		try {
			String justType=null;
			if (cancelInfo == null) {
				cancelInfo = AppData.gson.fromJson(getArguments().getString("payInfo"), PayCancelModel.class);
				Logger.logInfo("tradeAmtInfo",getArguments().getString("payInfo"));
				status = getArguments().getString("status");
			}

			if ("99".equals(status)) {
				 statusText.setText(getString(R.string.refund_err));
				String paytag = cancelInfo.getPmt_tag();
				List<PayTypeData> payType=AppData.getInstance().payTypes;
				if (payType!=null){
					for (PayTypeData pt:payType){
						// When several pay types share the tag, the last match decides both
						// justType and the name copied into cancelInfo.
						if (paytag!=null&&paytag.equals(pt.getPmt_tag())){
							justType=pt.getPmt_type();
							cancelInfo.setPmt_name(pt.getPmt_name());
						}
					}
				}

				if (justType!=null&&(justType.indexOf("2") != -1 || justType.indexOf("3") != -1)) {
					showWaitingDialog(getString(R.string.waitting), true);
					queryPayStatus(cancelInfo.getOrd_no());
				}else{
					showWaitingDialog(getString(R.string.waitting), true);
					queryPayStatus(cancelInfo.getOrd_no());
				}
				if (justType!=null&&(justType.indexOf("2") != -1 || justType.indexOf("3") != -1)) {
					showWaitingDialog(getString(R.string.waitting), true);
					queryPayStatus(cancelInfo.getOrd_no());
				}else{
					showWaitingDialog(getString(R.string.waitting), true);
					queryPayStatus(cancelInfo.getOrd_no());
				}
			}else{
				statusText.setText(getString(R.string.refund_success));
			}
			// A null shop name is shown as an empty string.
			String shop_full_name = cancelInfo.getShop_full_name();	
			if (shop_full_name != null)
				shopNameText.setText(cancelInfo.getShop_full_name());
			else
				shopNameText.setText("");
			List<PayTypeData> payType=AppData.getInstance().payTypes;
			if (payType!=null){
				for (PayTypeData pt:payType){
					// The refund way label is the name of the pay type whose tag matches the
					// record's tag; with no match the label stays unchanged.
					if (pt.getPmt_tag().equals(cancelInfo.getPmt_tag()))
						refundWayText.setText(pt.getPmt_name());
				}
			}

			orderNoText.setText(cancelInfo.getOrd_no());
			tradeDateText.setText(cancelInfo.getRefund_time());
			String scrid=cancelInfo.getScr_id();
			// A scr_id of "1" shows the pay_in_code label instead of a staff name; otherwise the
			// staff's true name, or empty when absent.
			if(scrid!=null&&"1".equals(scrid)){
				if (AppData.customStaffLabel){
					staffNoText.setText(getString(R.string.pay_in_code));
				}else if (AppData.altStaffLabel){
					staffNoText.setText(getString(R.string.pay_in_code));
				}else{
					staffNoText.setText(getString(R.string.pay_in_code));
				}
			}else if(cancelInfo.getScr_true_name()!=null)
				staffNoText.setText(cancelInfo.getScr_true_name());
			else
				staffNoText.setText("");
			// Discount stays 0 when the field is null, empty or unparseable.
			double disamt=0.00d;
			if(cancelInfo.getTrade_discout_amount()!=null&&cancelInfo.getTrade_discout_amount().length()>0){
				try{
					disamt=Double.parseDouble(cancelInfo.getTrade_discout_amount());
				}catch(NumberFormatException nf){
					nf.printStackTrace();
				}
			}
			// Net amount is (trade_amount - discount) / 100 to two decimals: trade_amount "1500"
			// with discount "200" gives "13.00", shown after the currency sign, with a minus
			// before it unless positiveRefundAmount is set.
			if (AppData.positiveRefundAmount){
				refundAmtText.setText(String.format(cancelInfo.getCurrency_sign() + " %.2f",(Double.parseDouble(cancelInfo.getTrade_amount())-disamt)/100));
			}else{
				refundAmtText.setText(String.format(cancelInfo.getCurrency_sign() + " -%.2f",(Double.parseDouble(cancelInfo.getTrade_amount())-disamt)/100));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void refreshData() {
		// The title is set only when a TitleInterface host is attached.
		if (titleInterface!=null)
			titleInterface.setTitle(getString(R.string.refund_detail));

	}
	/**
	 * 按状态文字宽度设置店名右边距
	 */
	@Override
	protected void initView(View view) {
		TextView statusTextView = (TextView) view.findViewById(R.id.statusTextView);
		// measure(0,0) uses unspecified specs, giving the natural width of the current text; since
		// showDetail runs first, this is the width of the success or failure label.
		statusTextView.measure(0,0);
		int statusWidth = statusTextView.getMeasuredWidth();

		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) shopNameText.getLayoutParams();
		layoutParams.rightMargin = statusWidth;
	}
	


}
