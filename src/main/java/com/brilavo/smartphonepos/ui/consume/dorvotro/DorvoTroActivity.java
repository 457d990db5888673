/*
 * Runs a card-payment screen: it signs in, starts a card consume through the payment SDK, shows
 * the PIN pad, and saves the result locally before finishing with RESULT_OK. initViews reads the
 * order, the new order data and the amount from the launching Intent; onCreate then sets a
 * cancelled default result and starts sign-in. SDK callbacks in ConsumeCallback do not touch
 * views; they post numbered messages to messageHandler, and those numbers match the cases in
 * handleMessage, which drives the dialogs, the PIN pad and the ending. A result can also come back
 * through onActivityResult for request code 1000. The transacting flag is shared by all these
 * paths and blocks the Back key while a payment is in progress.
 */
package com.brilavo.smartphonepos.ui.consume.dorvotro;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerix.log.LogUtil;
import com.tormerix.utils.BCDHelper;
import com.google.gson.JsonSyntaxException;
import com.dorvotro.sdk.interfaces.OnConsumeListener;
import com.dorvotro.sdk.models.CardResult;
import com.dorvotro.sdk.transactions.TransService;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.adapter.PayListAdapter;
import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.codes.TransactionMessages;
import com.brilavo.smartphonepos.database.TradeDao;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.model.ConsumeRecordModel;
import com.brilavo.smartphonepos.model.PayBackModel;
import com.brilavo.smartphonepos.model.PayListModel;
import com.brilavo.smartphonepos.model.PayOrderModel;
import com.brilavo.smartphonepos.model.UniTransData;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.ScreenSizes;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.SignHelper2;
import com.brilavo.smartphonepos.ui.main.TitleFragment;
import com.brilavo.smartphonepos.widget.PinInputDialog;
import com.ums.AppHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Implements TitleInterface by passing calls on to the title fragment, and OnClickListener for the
 * submit button that showPage(2) wires up.
 */
public class DorvoTroActivity extends BaseFragmentActivity implements TitleInterface, OnClickListener {
	LinearLayout msgLayout;
	LinearLayout detailLayout; // 订单明细视图层

	private TitleFragment titleFragment; // 标题栏

	private ListView listView; // 订单明细列表视图
	private PayListAdapter listAdapter; // 订单明细列表适配器
	private Button sureButton; // 提交按钮
	private LinearLayout showNumLayout;

	/**
	 * Set by showPage to the page index it was given, so it holds 1 or 2 after a page change; the
	 * step constants give those values names.
	 */
	int step; // 步骤
	private final int stepOne = 0x01;
	private final int stepThree = 0x03;
	private final int stepFive = 0x05;
	private final int stepSix = 0x06;
	ConsumeCallback consumeListener;
	private final String swipActivityName = "swipCardActivity";

	/**
	 * orderModel and payBackModel are both parsed from Intent JSON in initViews and are filled in
	 * again by the finish methods before they are serialized into the result.
	 */
	private PayOrderModel orderModel; // 参与交易的订单
	PayBackModel payBackModel; // 最新生成的订单数据
	List<PayListModel> payList; // 待展示的数据

	DorvoTroActivity context; // 文本上下文
	private String money; // 交易金额(元)

	private TextView amountView; // 交易金额展示

	private LoadingDialog2 tipDialog; // 等待对话框
	/**
	 * These constants match the message numbers that handleMessage switches on: 1 shows the PIN
	 * pad, 2 closes it, 3 refreshes the PIN echo, 4 sets the key layout, 9 offers a retry, 7 ends
	 * the payment and 6 reports an error.
	 */
	private final int codeOne = 1; // 显示密码键盘
	private final int codeTwo = 2; // 关闭密码输入页面
	private final int codeThree = 3; // 显示输入密码
	private final int codeFour = 4; // 设置密码键盘布局
	private final int codeNine = 9;
	public final int codeSeven = 7; // 交易结束
	public final int codeSix = 6; // 交易异常

	/**
	 * dialogHandler is given to the dialogs and to the sign-in helper, while messageHandler
	 * receives the SDK callback messages.
	 */
	Handler dialogHandler = new DorvoTroHandler(this);
	PinInputDialog pinInputDialog = null; // 自定义密码输入框

	private String pinpadInfo = null; // 密码键盘显示信息
	/**
	 * pinpadLayout is allocated here with 96 bytes, but the layout handed to the PIN dialog in
	 * case 4 is the byte array carried by the message.
	 */
	byte[] pinpadLayout = new byte[96]; // 密码键盘显示数据
	byte[] pinpadKey = null;

	/**
	 * startConsume sets this to 60 before the per-second CountdownTask is scheduled.
	 */
	int countdownSeconds; // 交易倒计数
	private int retryCount = 0;
	private final int flagOne = 1; // 标记1
	private final int flagTwo = 2; // 标记2
	private final int flagThree = 3; // 标记3
	private LoadingDialog2 waitDialog; // 数据处理对话框
	private MessageDialog resultDialog; // 结果展示文本框
	private MessageDialog pinDialog; // 查询结果对话框
	private final int requestCode = 1001;
	Timer countdownTimer;

	private Animation.AnimationListener animationListener = new HideAnimationListener(this);
	private Handler messageHandler = new MessageForwardHandler(this);
	/**
	 * True from sign-in until a failure resets it; while it is true, onKeyDown swallows Back so a
	 * payment in progress cannot be left that way.
	 */
	boolean transacting = false;

	/**
	 * Acts only on pinDialog: if it is showing, it is dismissed and the reference is cleared.
	 * resultDialog is not touched here.
	 */
	final void dismissResultDialog() {
		if (pinDialog != null && pinDialog.isShowing()) {
			pinDialog.dismiss();
			pinDialog = null;
		}
	}

	/**
	 * Hides waitDialog but keeps the instance, so showWaitDialog can show it again.
	 */
	final void dismissWaitDialog() {
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
	}

	/**
	 * Starts a consume for the amount in money, shows the swipe prompt, and starts a 1 s timer
	 * beginning at once. If anything throws, including a bad money string, the flag is reset and
	 * an error dialog is shown on dialogHandler.
	 */
	final void startConsume() {
		countdownSeconds = 60;
		try {
			this.consumeListener = new ConsumeCallback();
			this.consumeListener.setContext(this);
			// Converts yuan to fen and rounds with %.0f, so "0.29" gives 28.999999999999996 before
			// formatting and still becomes "29".
			String strAmount = String.format("%.0f", 100 * Double.parseDouble(money));
			TransService.doConsume(context, strAmount, consumeListener);
			showWaitDialog("请刷卡", false);
			countdownTimer = new Timer();
			// The timer is cancelled when code 6 or 7 arrives, in showPinpad, and in onDestroy.
			countdownTimer.schedule(new CountdownTask(this), 0, 1000);
		} catch (Exception e) {
			// Resetting the flag lets Back leave the screen again after the failure.
			transacting = false;
			dismissResultDialog();
			DialogHelper.showMessageDialog("交易异常", 2, context, dialogHandler);
			e.printStackTrace();
		}
	}

	/**
	 * Ends a payment that came back through onActivityResult: it updates payBackModel, stores an
	 * encrypted record, adds the voucher row to payList, and returns the order and result as JSON.
	 */
	private void finishWithUniTransData(UniTransData transData) {
		// transData holds fen; multiplying by 0.01f and formatting to two places turns "1234" into
		// about 12.3399997 and then "12.34".
		payBackModel.setAmount(String.format("%.2f", Double.parseDouble(transData.getAmount()) * 0.01f));
		payBackModel.setCardno(transData.getCardNo());
		payBackModel.setBillid(transData.getSerialNo());

		ConsumeRecordModel recordModel = new ConsumeRecordModel();

		// Reformats only values longer than 12 characters, so yyyyMMddHHmmss becomes yyyy.MM.dd
		// HH:mm:ss; everything from index 12 on becomes the seconds. Shorter or null values leave
		// the consume date unset.
		String cuur_time = transData.getDate();
		if (cuur_time != null && cuur_time.length() > 12) {
			String dateString = cuur_time.substring(0, 4) + ".";
			dateString += cuur_time.substring(4, 6) + ".";
			dateString += cuur_time.substring(6, 8) + " ";
			dateString += cuur_time.substring(8, 10) + ":";
			dateString += cuur_time.substring(10, 12) + ":";
			dateString += cuur_time.substring(12, cuur_time.length());
			recordModel.setConsumedate(dateString);
		}

		recordModel.setCardno(transData.getCardNo());
		recordModel.setOrderid(this.orderModel.getOrd_no());
		recordModel.setRealamount(payBackModel.getAmount());
		recordModel.setVocherno(transData.getSerialNo());
		TradeDao dao = new TradeDao(context);
		Calendar calendar = Calendar.getInstance();
		// The record is stored as encrypted JSON, together with the amount, the serial number and
		// today's date. Calendar.MONTH counts from 0, which is why 1 is added.
		dao.insertTrade(CryptoUtil.encrypt(AppData.gson.toJson(recordModel)), payBackModel.getAmount(),
				transData.getSerialNo(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH));
		dao.close();
		PayListModel model_jysj = new PayListModel();
		model_jysj.setListname("凭证号");
		model_jysj.setListcontent(transData.getSerialNo());
		model_jysj.setListcolor("0");
		payList.add(model_jysj);
		updateListContent("应付金额", payBackModel.getAmount());

		Intent data = new Intent();
		data.putExtra("end", 1);
		data.putExtra("listmodel", AppData.gson.toJson(this.orderModel));
		data.putExtra("resultinfo", AppData.gson.toJson(transData));
		// "end" = 1, together with the order and result JSON, is what the caller receives.
		this.setResult(RESULT_OK, data);

		finish();
	}

	/**
	 * Ends a payment that the SDK reported through onFinish with code "00". It does the same
	 * saving and result setting as finishWithUniTransData, but takes its fields from CardResult
	 * and adds no list row.
	 */
	private void finishWithCardResult(CardResult cardResult) {
		// Here the fen amount is divided by 100 as a double, so "1234" gives "12.34".
		String amount = String.format("%.2f", Double.parseDouble(cardResult.getAmount()) / 100);
		payBackModel.setAmount(amount);
		payBackModel.setCardno(cardResult.getCard_number());
		payBackModel.setBillid(cardResult.getTrace());

		ConsumeRecordModel recordModel = new ConsumeRecordModel();
		Calendar calendar = Calendar.getInstance();
		// date_time carries no year, so the device's current year is put in front. MMddHHmmss
		// becomes yyyy.MM.dd HH:mm:ss, and the substrings need at least 8 characters.
		String cuur_time = cardResult.getDate_time();
		if (cuur_time != null) {
			String dateString = String.valueOf(calendar.get(Calendar.YEAR)) + ".";
			dateString += cuur_time.substring(0, 2) + ".";
			dateString += cuur_time.substring(2, 4) + " ";
			dateString += cuur_time.substring(4, 6) + ":";
			dateString += cuur_time.substring(6, 8) + ":";
			dateString += cuur_time.substring(8, cuur_time.length());
			recordModel.setConsumedate(dateString);
		}
		recordModel.setCardno(cardResult.getCard_number());
		recordModel.setOrderid(this.orderModel.getOrd_no());
		recordModel.setRealamount(amount);
		recordModel.setVocherno(cardResult.getTrace());
		TradeDao dao = new TradeDao(context);
		// The same calendar instance supplies both the prefixed year above and the stored year,
		// month and day.
		dao.insertTrade(CryptoUtil.encrypt(AppData.gson.toJson(recordModel)), amount, cardResult.getTrace(),
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
		dao.close();
		Intent data = new Intent();
		data.putExtra("end", 1);
		data.putExtra("listmodel", AppData.gson.toJson(this.orderModel));
		data.putExtra("resultinfo", AppData.gson.toJson(cardResult));
		this.setResult(RESULT_OK, data);

		finish();
	}

	/**
	 * Changes only the first row whose name contains listname as a substring; rows with a null
	 * name are skipped, and nothing happens if no row matches.
	 */
	private void updateListContent(String listname, String content) {
		for (PayListModel payListModel : payList) {
			if (payListModel.getListname() == null || payListModel.getListname().indexOf(listname) == -1) {
				continue;
			}
			payListModel.setListcontent(content);
			break;
		}
	}

	/**
	 * Replaces any result dialog that is showing with a new, non-cancelable one on dialogHandler.
	 * The requestCode parameter hides the field of the same name and is used as the dialog's
	 * selected index.
	 */
	private void showResultDialog(String msg, int requestCode, int dialogType) {
		if (resultDialog != null && resultDialog.isShowing()) {
			resultDialog.dismiss();
			resultDialog = null;
		}

		resultDialog = new MessageDialog(context, R.style.dialogstyle2, dialogHandler);
		resultDialog.setSelectedIndex(requestCode);
		resultDialog.setIconType(dialogType);
		resultDialog.setCancelable(false);
		resultDialog.setContentSpan(msg, null, true);
		resultDialog.show();
	}

	// 显示等待对话框
	void showWaitDialog(String title, boolean hasCancel) {
		// Does nothing until initViews has created waitDialog. A null title keeps the message that
		// was set before.
		if (waitDialog != null) {
			waitDialog.show();
			waitDialog.setCancelable(hasCancel);
			if (title != null) {
				waitDialog.setMessage(title);
			}
		}
	}

	/**
	 * Runs the UI side of the payment. The SDK callbacks post codes 2, 3, 4, 6, 7 and 9 and code 1
	 * or 9 from showPinpad; codes 4027 and 4028 are handled here as well.
	 */
	void handleMessage(Message msg) {
		switch (msg.what) {

		case 1: // 显示键盘

			showWaitDialog("请稍后", false);
			Log.e("AIDL", "显示PINPAD界面");
			// waitDialog is shown before the PIN dialog is built; code 2 dismisses both.
			pinInputDialog = new PinInputDialog(this, pinpadInfo, "请输入银行卡密码", money, new PinpadDialogListener(this));
			break;
		case 2: // 关闭键盘
			Log.e("AIDL", "关闭PINPAD界面");
			if (pinInputDialog != null) {
				pinInputDialog.dismiss();
				pinInputDialog = null;
			}
			dismissWaitDialog();
			LogUtil2.log(getApplicationContext(), "密码输入完成");
			break;

		// Echoes PIN progress: len and key come from the refreshPin callback. The message is
		// ignored if no PIN dialog exists.
		case 3:
			Log.e("AIDL", "显示密码");
			if (pinInputDialog == null) {
				break;
			}
			Bundle data = msg.getData();
			int len = data.getInt("len");
			int ucKey = data.getInt("key");
			pinInputDialog.refreshPin(len, ucKey);
			break;
		// msg.obj is the raw layout bytes; it is logged as BCD and passed to the PIN dialog.
		case 4: // 设置密码键盘
			Log.e("AIDL", "设置PINPAD布局了" + BCDHelper.bcdToString((byte[]) msg.obj, 0, ((byte[]) msg.obj).length));
			pinInputDialog.setPinpadLayout((byte[]) msg.obj, new PinpadLayoutListener(this));
			break;
		// Reached when showPinpad got empty info. The retry dialog posts its answer to
		// messageHandler.
		case 9: // 键盘加载失败，重试
			DialogHelper.createMessageDialog(context, "刷卡失败，请重试", 2, 0, "确定", "取消", messageHandler);
			break;
		// The timer is stopped first. Then the JSON from the Bundle is turned back into a
		// CardResult; if parsing fails it stays null.
		case 7:
			if (countdownTimer != null) {
				countdownTimer.cancel();
				countdownTimer = null;
			}
			Bundle respBundle = msg.getData();
			String resultCode = respBundle.getString("resultCode");
			String resultMsg = respBundle.getString("resultMsg");
			String cardResultString = respBundle.getString("cardResult");
			CardResult cardResult = null;
			try {
				cardResult = AppData.gson.fromJson(cardResultString, CardResult.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// Success needs both the code "00" and a parsed CardResult; if the code is "00" but
			// there is no result, a generic return-error dialog is shown instead.
			if ("00".equals(resultCode)) {
				if (cardResult != null) {
					finishWithCardResult(cardResult);
				} else {
					showResultDialog(getString(R.string.returnerror), 6, 2);
				}
			} else {
				// Any other code is turned into a text by TransactionMessages. Clearing
				// transacting lets the user leave with Back.
				DialogHelper.showMessageDialog(
						TransactionMessages.buildResultMessage(context, resultCode),
						2,
						context,
						dialogHandler);
				transacting = false;
			}
			break;
		// Code 4027 starts the consume and 4028 closes the activity.
		case 4027:
			startConsume();
			break;
		case 4028:
			finish();
			break;
		// Error cleanup: the timer, waitDialog and the PIN dialog are all closed before a message
		// is chosen.
		case 6: // 异常处理
			if (countdownTimer != null) {
				countdownTimer.cancel();
				countdownTimer = null;
			}
			dismissWaitDialog();
			if (pinInputDialog != null) {
				pinInputDialog.dismiss();
				pinInputDialog = null;
			}
			transacting = false;
			// arg1 holds the SDK error code. This one value gets the PIN-timeout text; otherwise
			// the SDK's message is used, or a generic one if it is null.
			if (msg.arg1 == 0xFC0D) {
				DialogHelper.showMessageDialog("输入密码超时", 2, context, dialogHandler);
			} else if (msg.obj != null) {
				String errMsg = (String) msg.obj;
				DialogHelper.showMessageDialog(errMsg, 2, context, dialogHandler);
			} else {
				DialogHelper.showMessageDialog("交易异常", 2, context, dialogHandler);
			}
			break;
		}
	}

	/**
	 * 概述:设置页面层
	 *
	 */
	void showPage(int pageIndex) {
		// Page 1 shows the message layer. Page 2 shows the order details, removes the order-number
		// rows, and limits the list height so the submit button still fits.
		switch (pageIndex) {
		case 1: // 设置提示层
			// The detail layer slides out to the left while the message layer
			// slides in from the right, both over 300 ms.
			msgLayout.setVisibility(View.VISIBLE);
			TranslateAnimation detailAnima = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			detailAnima.setDuration(300);
			detailAnima.setInterpolator(
					AnimationUtils.loadInterpolator(context, android.R.anim.accelerate_decelerate_interpolator));
			detailLayout.startAnimation(detailAnima);

			TranslateAnimation msgInAnima = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			msgInAnima.setDuration(300);
			msgInAnima.setInterpolator(
					AnimationUtils.loadInterpolator(context, android.R.anim.accelerate_decelerate_interpolator));
			msgInAnima.setAnimationListener(animationListener);
			msgLayout.startAnimation(msgInAnima);
			break;
		// Page 2 slides the message layer out to the left and slides the detail layer in from the
		// right over 300 ms; it also attaches the submit button's click handler.
		case 2: // 设置订单明细层
			detailLayout.setVisibility(View.VISIBLE);
			TranslateAnimation msgAnima = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			msgAnima.setDuration(300);
			msgAnima
					.setInterpolator(AnimationUtils.loadInterpolator(context, android.R.anim.accelerate_decelerate_interpolator));
			msgLayout.startAnimation(msgAnima);

			TranslateAnimation anima = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			anima.setDuration(300);
			anima.setInterpolator(AnimationUtils.loadInterpolator(context, android.R.anim.accelerate_decelerate_interpolator));
			anima.setAnimationListener(animationListener);
			detailLayout.startAnimation(anima);

			sureButton.setOnClickListener(this);

			// Removes every row whose name contains the order-number label. h is decreased after
			// each removal so the row that moves into slot h is checked too.
			for (int h = 0; h < payList.size(); h++) {
				PayListModel model = payList.get(h);
				if (model.getListname() == null || model.getListname().indexOf("订单编号") == -1) {
					continue;
				}
				payList.remove(h);
				h--;
				continue;
			}
			listAdapter = new PayListAdapter(context, payList, 0, null);
			listView.setAdapter(listAdapter);
			ScreenUtil.adjustListView(DorvoTroActivity.this, listView, AppData.screenWidth);

			// Adding EXACTLY to a size builds a measure spec, because the mode sits in the top two
			// bits; that matches makeMeasureSpec for sizes below 2^30.
			findViewById(R.id.parentLayout).measure(AppData.screenWidth + MeasureSpec.EXACTLY,
					getWindowManager().getDefaultDisplay().getHeight() + MeasureSpec.EXACTLY);

			ViewGroup.MarginLayoutParams sureButLp = (ViewGroup.MarginLayoutParams) sureButton.getLayoutParams();
			sureButLp.bottomMargin = (int) (15 * AppData.screenDensity);
			Logger.logInfo("measureRes:",
					detailLayout.getMeasuredHeight() + "  " + sureButton.getMeasuredHeight() + "  "
							+ listView.getLayoutParams().height + "  " + sureButLp.topMargin);
			// Shrinks the list if the list, button and margins together are taller than the detail
			// layer. For example, a layer of 800, a button of 100, a top margin of 20 and a bottom
			// margin of 45 make a list of 700 too tall, so it is set to 635.
			if (listView.getLayoutParams().height + sureButton.getMeasuredHeight() + sureButLp.topMargin
					+ sureButLp.bottomMargin > detailLayout.getMeasuredHeight()) {
				listView.getLayoutParams().height = detailLayout.getMeasuredHeight() - sureButton.getMeasuredHeight()
						- sureButLp.topMargin - sureButLp.bottomMargin;
			}
			listAdapter.setRowCount(4);
			listAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
		// The page is recorded after the switch, so an unknown index is still stored here.
		step = pageIndex;
	}

	/**
	 * The SDK listener given to doConsume. Each callback logs, then hands its data on as a
	 * numbered message; onStatus instead runs a TradingRunnable on the UI thread.
	 */
	class ConsumeCallback extends OnConsumeListener {
		final DorvoTroActivity activity = DorvoTroActivity.this;
		@Override
		public void onError(int errorCode, String errorMsg) {
			LogUtil2.log(DorvoTroActivity.this, "TRANS_ERROR:errorCode = " + errorCode + " " + errorMsg);
			Logger.logInfo("", "TRANS_ERROR:errorCode = " + errorCode + " " + errorMsg);
			// The error code goes into arg1 and the message into obj; both are read back by case 6
			// of handleMessage.
			Message message = new Message();
			message.what = 6;
			message.obj = errorMsg;
			message.arg1 = errorCode;
			messageHandler.sendMessage(message);
		}

		@Override
		public void onStatus(int statusCode, String statusMsg) {
			Logger.logInfo("", "onStatus:statusCode = " + statusCode + " " + statusMsg);
			LogUtil2.log(DorvoTroActivity.this, "nailpayonStatus:statusCode = " + statusCode + " " + statusMsg);
			ImageFileUtil.writeLog("", "nailpayonStatus:statusCode = " + statusCode + " " + statusMsg);
			// The status value is only logged; TradingRunnable receives this listener.
			DorvoTroActivity.this.runOnUiThread(new TradingRunnable(this));
		}

		@Override
		public void showCardNo(String cardNo) {
			Logger.logInfo("", "showCardNo:cardno = " + cardNo);
			try {
				showCardNoOver();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void showApplist(List<String> list) {
			try {
				setApplist(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish(String errCode, String errMsg, CardResult cardResult) {
			// On success the swipe is saved before the UI message is posted. The order id falls
			// back from ord_no to out_no and then to an empty string, and the time is the app's
			// current time in seconds, multiplied by 1000.
			if ("00".equals(errCode) && DorvoTroActivity.this.context != null) {
				TradeDao dao = new TradeDao(DorvoTroActivity.this.context);
				String ydOrderID = orderModel.getOrd_no() != null ? orderModel.getOrd_no()
						: orderModel.getOut_no() != null ? orderModel.getOut_no() : "";
				try {
					dao.insertTradeSwipSuc(ydOrderID, AppData.gson.toJson(orderModel), AppData.gson.toJson(cardResult),
							ScreenUtil.formatDateTime(AppData.getInstance().getCurrentTime() * 1000L));
				} catch (Exception e) {
					e.printStackTrace();
				}
				dao.close();
			}

			LogUtil2.log(DorvoTroActivity.this.getApplicationContext(), "TRANS_FINISH:交易结果为 = " + errCode + " " + errMsg + " " + cardResult.toString());
			Logger.logInfo("", "TRANS_FINISH:交易结果为 = " + errCode + " " + errMsg + " " + cardResult.toString());
			// The CardResult goes over as JSON in the Bundle, and case 7 parses it back.
			Message message = new Message();
			message.what = 7;
			Bundle bundle = new Bundle();
			bundle.putString("resultCode", errCode);
			bundle.putString("resultMsg", errMsg);
			bundle.putString("cardResult", AppData.gson.toJson(cardResult));
			message.setData(bundle);
			messageHandler.sendMessage(message);
		}

		@Override
		public void refreshPin(int pinCount, int type) {
			LogUtil.i(ConsumeCallback.class, "refreshPin :  len " + pinCount + " key" + type);
			Message msg = new Message();
			msg.what = 3;
			Bundle bundle_Refresh = new Bundle();
			bundle_Refresh.putInt("len", pinCount);
			bundle_Refresh.putInt("key", type);
			msg.setData(bundle_Refresh);
			messageHandler.sendMessage(msg);
		}

		@Override
		public void dismissPinpad() {
			LogUtil.i(ConsumeCallback.class, "dismissPinpad:");
			messageHandler.sendEmptyMessage(2); // 关闭密码键盘
		}

		@Override
		public void showPinpad(String info) {
			LogUtil.i(ConsumeCallback.class, "showPinpad : " + info);
			pinpadInfo = info;
			// Empty pinpad info leads to the retry message (9); otherwise the PIN pad is shown
			// (1). Either way, the swipe countdown stops here.
			messageHandler.sendEmptyMessage(TextUtils.isEmpty(pinpadInfo) ? codeNine : codeOne);
			if (countdownTimer != null) {
				countdownTimer.cancel();
				countdownTimer = null;
			}
		}

		@Override
		public void refreshPinpadLayout(byte[] layout) {
			String layoutStr = layout.toString();
			LogUtil.i(ConsumeCallback.class, "refreshPinpadLayout " + layoutStr);
			Message msg = new Message();
			msg.obj = layout;
			msg.what = 4;
			messageHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {

		// Handles the result of an external activity started with request code 1000; other request
		// codes are ignored.
		Logger.logInfo("", "SwipCardActivity onActivityResult " + reqCode + "   " + resCode + "  " + data);

		// -1 is RESULT_OK. A cancelled or empty result shows a system-error dialog.
		if (1000 == reqCode) {
			if (-1 == resCode && data != null) {
				StringBuffer sb = new StringBuffer();
				Map<String, String> bundle = AppHelper.filterTransResult(data);

				// 打印
				Logger.logInfo("onactivityResult",
						sb.append("appName:" + bundle.get("appName") + "\r\n")
								.append("transId:" + bundle.get("transId") + "\r\n")
								.append("resultCode:" + bundle.get("resultCode") + "\r\n")
								.append("resultMsg:" + bundle.get("resultMsg") + "\r\n")
								.append("transData:" + bundle.get("transData") + "\r\n")
								.toString());

				String handleResult = getString(R.string.returnerror);

				String resultCode = bundle.get("resultCode");
				String transInfo = bundle.get("transData");
				// A code of "FF" shows the returned message. A code of "0" succeeds only if
				// transData parses and its own code is "00"; otherwise the text stays the
				// return-error string or becomes resultMsg.
				if ("FF".equals(resultCode)) {
					handleResult = bundle.get("resultMsg");
				} else if ("0".equals(resultCode)) {
					if (transInfo != null && transInfo.length() > 0) {
						UniTransData transData = null;
						try {
							transData = AppData.gson.fromJson(transInfo, UniTransData.class);
							Logger.logDebug("testFile", transData.getF57());
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						// On success the method returns right away, so the result dialog below is
						// never shown.
						if (transData != null) {
							if ("00".equals(transData.getResCode())) {
								ImageFileUtil.writeLog("", "Recv data:" + AppData.gson.toJson(transData));
								finishWithUniTransData(transData);
								return;
							} else {
								handleResult = bundle.get("resultMsg");
							}
						}
					}
				} else {
					// Any other code uses resultMsg, or a fixed fallback text if that is null or
					// empty.
					handleResult = bundle.get("resultMsg");
					if (handleResult == null || handleResult.length() <= 0) {
						handleResult = "数据返回异常";
					}
				}
				showResultDialog(handleResult, 6, 2);
			} else {
				showResultDialog("系统异常", 6, 2);
			}
		}
	}

	private void adjustLayoutForScreen() {
		int tipLayoutHeight;

		// Runs only when AppData.adaptScreen is set. tipLayoutHeight is reused as a scratch value
		// for several different sizes.
		if (AppData.adaptScreen) {
			// The amount area is given 24.5% of the display height, so a 1920 px display gives 470
			// px.
			tipLayoutHeight = (int) (0.245f * (float) context.getWindowManager().getDefaultDisplay().getHeight());
			showNumLayout.getLayoutParams().height = tipLayoutHeight;
			sureButton.setTextSize(ScreenUtil.scaleTextSize(context, 0.028f));
			tipLayoutHeight = (int) ScreenUtil.scaleTextSize(context, 0.081f);
			findViewById(R.id.tipLayout).getLayoutParams().height = tipLayoutHeight;
			((TextView) findViewById(R.id.tipTxtView)).setTextSize(ScreenUtil.scaleTextSize(context, 0.028f));

			amountView.setTextSize(ScreenUtil.scaleTextSize(context, 0.062f));

			tipLayoutHeight = (int) ScreenSizes.getHugeSize(context);
			sureButton.getLayoutParams().height = tipLayoutHeight;

			tipLayoutHeight = (int) ScreenSizes.getTinySize(context);
			detailLayout.setPadding(tipLayoutHeight, 0, tipLayoutHeight, 0);
		}
	}

	private void initViews() {
		// context must be set first, because the dialogs and later methods use it.
		context = this;

		titleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title);
		titleFragment.setTitleText(getString(R.string.syt));
		titleFragment.setTitleBackgroundColor(Color.rgb(0, 0, 0));
		titleFragment.setLeftButtonClickListener(new CloseClickListener(this));
		titleFragment.setExtraViewsVisible(false);
		tipDialog = new LoadingDialog2(this, R.style.dialogstyle2);
		tipDialog.setCancelable(false);
		waitDialog = new LoadingDialog2(context, R.style.dialogstyle2);
		tipDialog.setCancelable(false);

		msgLayout = (LinearLayout) findViewById(R.id.msgLayout);
		detailLayout = (LinearLayout) findViewById(R.id.detailLayout);

		listView = (ListView) findViewById(R.id.mListView);
		sureButton = (Button) findViewById(R.id.sureButton);
		showNumLayout = (LinearLayout) findViewById(R.id.showNumLayout);
		amountView = (TextView) findViewById(R.id.moneyView); // 交易金额文本框
		Bundle bundle = getIntent().getExtras();
		// Missing or empty extras close the screen, and onCreate checks isFinishing so it stops
		// too. The money value must parse as a number, or the formatting below throws.
		if (bundle != null && bundle.size() > 0) {
			payBackModel = AppData.gson.fromJson(bundle.getString("model"), PayBackModel.class); // 刚生成的订单
			orderModel = AppData.gson.fromJson(bundle.getString("listmodel"), PayOrderModel.class); // 上一级的订单
			money = bundle.getString("money");
		} else {
			finish();
			return;
		}
		// The amount is shown in yuan with two decimal places.
		amountView.setText(String.format("%.2f", Double.parseDouble(money)));

		payList = new ArrayList<PayListModel>();
		// The detail layer stays hidden until showPage(2).
		detailLayout.setVisibility(View.GONE);

		adjustLayoutForScreen();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// On KitKat and later the status bar is made translucent before the layout is set.
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		setContentView(R.layout.fragment_swip_card);

		initViews();
		if (isFinishing()) {
			return;
		}

		// Result code 0 is RESULT_CANCELED, which the caller gets unless a finish method later
		// sets RESULT_OK.
		setResult(0);

		showWaitDialog("签到中", false);
		try {
			// transacting is raised before sign-in, so Back is blocked from this point on; sign-in
			// reports back through dialogHandler.
			transacting = true;
			SignHelper2.startSign(this, dialogHandler);
		} catch (Exception e) {
			dismissResultDialog();
			DialogHelper.showMessageDialog("签到异常", 2, this, dialogHandler);
			e.printStackTrace();
		}
	}

	@Override
	public void setTitleRes(int resId) {
		if (titleFragment != null) {
			titleFragment.setTitleBackgroundColor(resId);
		}
	}

	/**
	 * Each of these title methods does nothing when the fragment is null. Several of them send the
	 * call to a different fragment method than their name says, for example this right-listener
	 * call sets the left button.
	 */
	@Override
	public void setRightClickListener(OnClickListener listener) {
		if (titleFragment != null) {
			titleFragment.setLeftButtonClickListener(listener);
		}
	}

	@Override
	public void setTitle(String titleString) {
		if (titleFragment != null) {
			titleFragment.setTitleText(titleString);
		}
	}

	@Override
	public void setLeftVisible(boolean visible) {
		if (titleFragment != null) {
			titleFragment.setExtraViewsVisible(visible);
		}
	}

	@Override
	public void setRightVisible(boolean visible) {
		if (titleFragment != null) {
			titleFragment.setLeftButtonVisible(visible);
		}
	}

	@Override
	public void setBackVisible(boolean visible) {
		if (titleFragment != null) {
			titleFragment.setTitleVisible(visible);
		}
	}

	@Override
	public void setLeftButton(String string, OnClickListener listener) {
		if (titleFragment != null) {
			titleFragment.addIconButton(string, listener);
		}
	}

	@Override
	public void setRightButton(String string, OnClickListener listener) {
		if (titleFragment != null && string != null) {
			// Text that contains ".png" anywhere becomes an icon button; any other text becomes a
			// white text button.
			if (string.indexOf(".png") != -1) {
				titleFragment.addIconButton(string, listener);
			} else {
				titleFragment.addWhiteTextButton(string, listener);
			}
		}
	}

	@Override
	public void setRightIconRes(int rightIconRes) {
	}

	@Override
	protected void onDestroy() {
		dismissWaitDialog();
		// The timer is cancelled so that no countdown tick runs after the activity is destroyed.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is used up while transacting is true; other keys and an idle Back go to the default
		// handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (transacting) {
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sureButton:
			// A trade amount of zero does nothing; trade_amount must parse as a double, or this
			// throws.
			if (Double.parseDouble(orderModel.getTrade_amount()) == 0.0) {
				break;
			}
			showPage(1);
			break;
		}
	}
}
