/*
 * Runs a card balance query. onCreate shows a wait dialog and starts a sign-in through SignHelper2
 * with dialogHandler; message 4027 then starts the query and 4028 finishes the activity.
 * startQuery gives a QueryListener to TransService.doQuery, asks for a card swipe and schedules
 * CountdownTask every second. Listener callbacks post Messages to queryHandler, and handleMessage
 * then updates the PIN dialog, wait dialog and result dialog. inProgress and timer are shared
 * state; the error path, the done path and the PIN pad request each cancel the timer.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.tormerix.log.LogUtil;
import com.dorvotro.sdk.interfaces.OnQueryListener;
import com.dorvotro.sdk.models.QueryResult;
import com.dorvotro.sdk.transactions.TransService;
import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.codes.TransactionMessages;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.SignHelper2;
import com.brilavo.smartphonepos.widget.PinInputDialog;

import java.util.List;
import java.util.Timer;

public class CheckAmtActivity extends BaseFragmentActivity implements TitleInterface {

	/**
	 * Cleared after dismissal, so a second dismissProgress is a no-op.
	 */
	private MessageDialog loadingDialog;
	/**
	 * Created once in onCreate and reused for every stage message; dismissed but never nulled.
	 */
	private LoadingDialog2 waitDialog;
	private MessageDialog resultDialog;
	CheckAmtActivity context;
	/**
	 * Same value as msgPinLength, so messages sent by refreshPin are handled in the msgPinLength
	 * case.
	 */
	private final int msgRefreshPin = 3;
	private final int msgSpare = 5;
	private final int msgQueryError = 6;
	private final int msgShowPinpad = 1;
	private final int msgDismissPinpad = 2;
	private final int msgPinLength = 3;
	private final int msgPinpadLayout = 4;
	private final int msgPinError = 9;
	public final int msgQueryDone = 7;
	/**
	 * Shares value 6 with msgQueryError, so either name reaches the same error case.
	 */
	public final int msgQueryFailed = 6;
	boolean inProgress = false;
	PinInputDialog pinInputDialog = null;
	private String pinpadText = null;
	byte[] pinBuffer = new byte[96];
	byte[] keyBuffer = null;
	private int state = 0;
	private final int requestCode = 1001;
	QueryListener queryListener = null;
	/**
	 * Handles sign-in results and most message dialog results; the PIN retry dialog reports to
	 * queryHandler instead.
	 */
	Handler dialogHandler = new CheckAmtHandler(this);

	/**
	 * 查询handler
	 */
	private Handler queryHandler = new CheckAmtMessageHandler(this);
	/**
	 * Non-null only while a swipe is awaited; cancelled and nulled on query error, query done, or
	 * when the PIN pad is requested.
	 */
	Timer timer;
	/**
	 * Reset to 60 at the start of each query.
	 */
	int countdown;

	/**
	 * Dismisses only a showing dialog; one that exists but is hidden is kept.
	 */
	void dismissProgress() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		}
	}

	void dismissWaitDialog() {
		if (waitDialog != null) {
			if (waitDialog.isShowing()) {
				waitDialog.dismiss();
			}
		}
	}

	/**
	 * Run for message 4027. The listener is registered with doQuery before the swipe prompt and
	 * timer start, so if doQuery throws, both are skipped and the catch reports the error.
	 */
	void startQuery() {

		countdown = 60;
		try {
			queryListener = new QueryListener();

			queryListener.setContext(this);

			TransService.doQuery(this, queryListener);
			showWaitDialog("请刷卡", false);
			timer = new Timer();
			timer.schedule(new CountdownTask(this), 0, 1000);

		} catch (Exception e) {
			// A failed start clears inProgress and shows the exception text.
			inProgress = false;
			dismissProgress();
			String msg1 = "查询异常" + e.getMessage();
			DialogHelper.showMessageDialog(msg1, 2, context, dialogHandler);
			e.printStackTrace();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// FLAG_TRANSLUCENT_STATUS exists only from API 19.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_check_amt);

		context = this;
		// Must exist before showWaitDialog, which does nothing while waitDialog is null.
		waitDialog = new LoadingDialog2(this, R.style.dialogstyle2);
		showWaitDialog("签到中", false);

		try {

			// Set before the sign-in starts; the catch resets it if startSign throws.
			inProgress = true;
			SignHelper2.startSign(CheckAmtActivity.this, dialogHandler);

		} catch (Exception e1) {
			inProgress = false;
			dismissProgress();
			dismissWaitDialog();
			DialogHelper.showMessageDialog("签到异常", 2, this, dialogHandler);
			e1.printStackTrace();
		}

		super.onCreate(savedInstanceState);
	}

	/**
	 * UI side of the query; the pad, PIN, error and done codes come from QueryListener posting to
	 * queryHandler.
	 */
	void handleMessage(Message msg) {
		int what = msg.what;
		switch (what) {
		case msgShowPinpad:// 显示密码界面
			showWaitDialog("请稍后", false);
			Log.e("AIDL", "显示PINPAD界面");

			// The amount shown is the fixed "0.01"; pinpadText was saved by showPinpad.
			pinInputDialog = new PinInputDialog(CheckAmtActivity.this, pinpadText, "请输入银行卡密码", "0.01",
					new PinDialogListener(this));
			break;
		case msgDismissPinpad:// 关闭密码界面
			if (pinInputDialog != null) {
				pinInputDialog.dismiss();
				pinInputDialog = null;
			}
			dismissWaitDialog();
			LogUtil2.log(this.getApplicationContext(), "密码输入完成");
			break;
		case msgPinError:
			DialogHelper.createMessageDialog(context, "刷卡失败，请重试",

					2, 0, "确定", "取消",
					queryHandler);
			break;
		// len and key come from the Bundle built in refreshPin; ignored when no PIN dialog is
		// open.
		case msgPinLength: // 输入密码，刷新密码长度和随机键
			if (pinInputDialog != null) {
				Bundle bundle = msg.getData();
				int length = bundle.getInt("len");
				int randomKey = bundle.getInt("key");
				pinInputDialog.refreshPin(length, randomKey);
			}
			break;
		case msgPinpadLayout: // 回调布局结构
			byte[] pinParam = (byte[]) msg.obj;
			// Assumes an earlier msgShowPinpad created the PIN dialog.
			pinInputDialog.setPinpadLayout(pinParam, new PinLayoutListener(this));
			break;
		case msgQueryError: // 查询失败
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			dismissWaitDialog();
			if (pinInputDialog != null) {
				pinInputDialog.dismiss();
				pinInputDialog = null;
			}
			inProgress = false;
			// Code 64525 gets the fixed PIN timeout text; other codes show the SDK message, or a
			// generic text when it is null.
			if (msg.arg1 == 64525) {
				String msg1 = "输入密码超时";
				DialogHelper.showMessageDialog(msg1, 2, context, dialogHandler);
			} else {
				if (msg.obj != null) {
					String msg1 = (String) msg.obj;
					DialogHelper.showMessageDialog(msg1, 2, context, dialogHandler);
				} else {
					String msg1 = "查询异常";
					DialogHelper.showMessageDialog(msg1, 2, context, dialogHandler);
				}
				
			}
			break;
		case msgQueryDone:
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			Bundle result = (Bundle) msg.obj;
			String resultCode1 = result.getString("resultCode");
			String resultMsg1 = result.getString("resultMsg");
			String queryResult = result.getString("queryResult");
			// Only "00" counts as success. Example: amount "12.34" becomes 当前余额：￥12.34; an empty
			// amount shows returnerror instead. Success leaves inProgress set; only the failure
			// branch clears it.
			if ("00".equals(resultCode1)) {
				if (!TextUtils.isEmpty(queryResult)) {
					queryResult = "当前余额：￥" + queryResult;
				} else {
					queryResult = getString(R.string.returnerror);
				}
				showProgress(queryResult, 6, 2);
			} else {
				String info = TransactionMessages
						.buildResultMessage(context, resultCode1);
				DialogHelper.showMessageDialog(info,
						2, context, dialogHandler);
				inProgress = false;
			}

			break;
		case 4027:
			startQuery();
			break;
		case 4028:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Replaces any showing result dialog so only one is on screen; it cannot be cancelled with
	 * back.
	 */
	private void showProgress(final String text, final int selectedIndex, final int iconType) {
		if (resultDialog != null && resultDialog.isShowing()) {
			resultDialog.dismiss();
			resultDialog = null;
		}
		resultDialog = new MessageDialog(context,
				R.style.dialogstyle2, dialogHandler);
		resultDialog.setSelectedIndex(selectedIndex);
		resultDialog.setIconType(iconType);
		resultDialog.setCancelable(false);
		resultDialog.setContentSpan(text, null, true);
		resultDialog.show();
	}

	/**
	 * show() runs before setMessage, so the text changes on a visible dialog; a null msg keeps the
	 * previous text.
	 */
	void showWaitDialog(String msg, boolean cancel) {
		if (waitDialog != null) {
			waitDialog.show();
			waitDialog.setCancelable(cancel);
			if (msg != null) {
				waitDialog.setMessage(msg);
			}
		}
	}

	/**
	 * SDK callback bridge: every callback except showApplist, showCardNo and onStatus posts its
	 * data to queryHandler as a Message instead of touching views.
	 */
	class QueryListener extends OnQueryListener {
		final CheckAmtActivity activity = CheckAmtActivity.this;

		@Override
		public void dismissPinpad() {
			queryHandler.sendEmptyMessage(msgDismissPinpad);

		}

		@Override
		public void onError(int errorCode, String errorMsg) {
			LogUtil2.log(CheckAmtActivity.this, "TRANS_ERROR:errorCode = " + errorCode + " " + errorMsg);
			Logger.logInfo("", "TRANS_ERROR:errorCode = " + errorCode + " " + errorMsg);
			Message msg = new Message();
			msg.what = msgQueryError;
			msg.obj = errorMsg;
			msg.arg1 = errorCode;
			queryHandler.sendMessage(msg);
		}

		@Override
		public void onFinish(String resultCode, String resultMsg, QueryResult queryResult) {
			Message msg = new Message();
			msg.what = msgQueryDone;
			Bundle bundle = new Bundle();
			bundle.putString("resultCode", resultCode);
			bundle.putString("resultMsg", resultMsg);
			// queryResult is dereferenced without a check; getAmount is read once for the Bundle
			// and again for the log.
			bundle.putString("queryResult", queryResult.getAmount());
			msg.obj = bundle;
			queryHandler.sendMessage(msg);
			String balance = queryResult.getAmount();
			LogUtil.i(QueryListener.class, "余额查询成功:" + balance);
		}

		@Override
		public void onStatus(int statusCode, String statusMsg) {
			Logger.logInfo("", "onStatus:statusCode = " + statusCode + " " + statusMsg);
			LogUtil2.log(CheckAmtActivity.this, "nailpayonStatus:statusCode = " + statusCode + " " + statusMsg);
			ImageFileUtil.writeLog("", "nailpayonStatus:statusCode = " + statusCode + " " + statusMsg);
			// The status is logged three ways, then QueryRunnable is posted to the UI thread.
			runOnUiThread(new QueryRunnable(this));	

		}

		@Override
		public void refreshPin(int len, int key) {
			Message msg = new Message();
			msg.what = msgRefreshPin;
			Bundle bundle = new Bundle();
			bundle.putInt("len", len);
			bundle.putInt("key", key);
			msg.setData(bundle);
			queryHandler.sendMessage(msg);

		}

		@Override
		public void refreshPinpadLayout(byte[] bytes) {
			Message msg = new Message();
			msg.what = msgPinpadLayout;
			msg.obj = bytes;
			queryHandler.sendMessage(msg);
		}

		@Override
		public void showApplist(List<String> list) {
			try {
				// Passes 1 to setApplist whatever the offered list holds; a failure is only
				// printed.
				setApplist(1);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void showCardNo(String cardno) {
			// only the last four digits of the card number are logged
			String maskedCardNo = cardno != null && cardno.length() > 4
					? "****" + cardno.substring(cardno.length() - 4) : "****";
			LogUtil.i(QueryListener.class, "showCardNo:cardno = " + maskedCardNo);
			try {
				showCardNoOver();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void showPinpad(String initPinpad) {
			// 保存密码输入的参数
			pinpadText = initPinpad;
			// An empty pad parameter routes to the msgPinError retry dialog instead of opening the
			// pad.
			if (TextUtils.isEmpty(pinpadText)) {
				queryHandler.sendEmptyMessage(msgPinError);
			} else {
				queryHandler.sendEmptyMessage(msgShowPinpad);
			}
			// The countdown stops once the pad is requested, so it does not run during PIN entry.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}

		}



	}

}
