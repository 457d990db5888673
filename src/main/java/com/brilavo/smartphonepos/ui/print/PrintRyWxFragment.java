/*
 * Screen that reprints a sale or cancellation receipt for an order number the user types or scans
 * in. On confirm, onClick first looks the number up in the local trade cache, by order id and then
 * by voucher number, both scoped to the stored merchant number. A cache hit is decrypted and
 * turned into print models by printTrade, then handed to the printer manager through Print. A miss
 * shows the waiting dialog and posts a signed, encrypted /order/view request through TaskManager,
 * whose callback reports to messageHandler. The keypad helpers edit amountInput, either as free
 * text or, when amountMode is on, as a cents-based amount with two decimals.
 */
package com.brilavo.smartphonepos.ui.print;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chinaums.paymentapi.userinterface.result.tradition.CancelResult;
import com.chinaums.paymentapi.userinterface.result.tradition.ConsumeResult;
import com.google.gson.JsonSyntaxException;
import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.ParamListFactory;
import com.brilavo.smartphonepos.base.TextAutoSizer;
import com.brilavo.smartphonepos.callback.NetDownloadNotifier;
import com.brilavo.smartphonepos.codec.ServerRequest;
import com.brilavo.smartphonepos.database.TradeCacheDao;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.model.PayCancelModel;
import com.brilavo.smartphonepos.model.PayOrderModel;
import com.brilavo.smartphonepos.model.TradeCacheModel;
import com.brilavo.smartphonepos.net.TaskManager;
import com.brilavo.smartphonepos.client.http.HttpRequestTaskFactory;
import com.brilavo.smartphonepos.scheduler.TaskKey;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ScreenSizes;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.util.ToastUtil;
import com.brilavo.smartphonepos.printer.CashPrintModel;
import com.brilavo.smartphonepos.printer.PrintConstant;
import com.brilavo.smartphonepos.printer.PrinterDeviceManager;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.scan.BarCode;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrintRyWxFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Key under which this screen's network tasks and its order callback are registered; onDestroy
	 * removes tasks by this key.
	 */
	private String tag = "PrintRyWxFragment";
	private android.widget.EditText editText;/**< 订单号文本框 */
	private android.widget.Button okBtn, cancelBtn, scanCodeButton;
	private android.widget.LinearLayout clearLayout;

	private AppData appData;
	private boolean amountMode = false;
	/**
	 * Length cap checked by both keypad append helpers before they add anything.
	 */
	private int maxLength = 15;

	private EditText amountInput;
	private final int modeDefault = 1;
	private final int modeExtra = 1;
	private final int scanRequestCode = 1001;
	private final int scanResultCode = 1001;

	/**
	 * Set to 1 when an order query is sent; cancelRequests only clears by it while it is non-zero.
	 */
	int requestId = 0;
	TaskKey requestTimer = null;

	private NetDownloadNotifier orderCallback;

	/**
	 * Receives the order-query callback and the no-trade message dialog result.
	 */
	Handler messageHandler = new PrintRyWxHandler(this);
	private Handler timerHandler = new PrintRyWxToastHandler(this);
	LoadingDialog2 progressDialog;
	private String fragmentCode;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The host application object is cast to AppData, so the screen only works inside that
		// application.
		appData = (AppData) getActivity().getApplication();
		editText = (EditText) view.findViewById(R.id.editTextView);
		editText.setOnFocusChangeListener(new PrintRyWxFocusListener(this));
		editText.requestFocus();

		editText.setHint(getString(R.string.qsrzqdpzh));

		okBtn = (Button) view.findViewById(R.id.sureButton);
		okBtn.setOnClickListener(this);
		cancelBtn = (Button) view.findViewById(R.id.canButton);
		cancelBtn.setOnClickListener(this);
		clearLayout = (LinearLayout) view.findViewById(R.id.clearLayout);
		clearLayout.setOnClickListener(this);
		scanCodeButton = (Button) view.findViewById(R.id.scanCodeButton);
		scanCodeButton.setOnClickListener(this);
		progressDialog = new LoadingDialog2(getActivity(), R.style.dialogstyle2);
		progressDialog.setOnCancelListener(new PrintRyWxCancelListener(this));
		// Uses the same tag as onDestroy, which ties the network callback to the tasks removed
		// there.
		orderCallback = new NetDownloadNotifier(getActivity(), tag, messageHandler);

		Bundle bundle = getArguments();
		int type = bundle.getInt("type", 0);
		// Argument type 1 selects code "006", and any other value, including a missing one,
		// selects "005".
		fragmentCode = (type == 1 ? "006" : "005");

		if (AppData.typeface != null) {
			editText.setTypeface(AppData.typeface);
		}
		initView(view);

		LogUtil2.log(getActivity(), "PrintRyWxFragment onCreate->");
	}

	@Override
	protected void initView(View parentView) {
		// Button height, text size and top margin are fractions passed to
		// ScreenUtil.scaleTextSize, so they scale with the screen rather than being fixed pixels.
		int height = ScreenUtil.scaleTextSize(getActivity(), 0.078f);
		okBtn.getLayoutParams().height = height;
		okBtn.getLayoutParams().height = height;
		cancelBtn.getLayoutParams().height = height;
		float textSize = ScreenUtil.scaleTextSize(getActivity(), 0.028f);
		okBtn.setTextSize(textSize);
		cancelBtn.setTextSize(textSize);
		TextAutoSizer.apply(editText, ScreenSizes.getSmallSize(getActivity()), ScreenSizes.getLargeSize(getActivity()));
		int top = ScreenUtil.scaleTextSize(getActivity(), 0.0468f);
		((ViewGroup.MarginLayoutParams) okBtn.getLayoutParams()).topMargin = top;
		((ViewGroup.MarginLayoutParams) okBtn.getLayoutParams()).topMargin = top;
		RelativeLayout inputLayout = (RelativeLayout) parentView.findViewById(R.id.inputLayout);
		// The input row gets the same height and top margin as the buttons, so the field and the
		// buttons line up.
		ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) inputLayout.getLayoutParams());
		layoutParams.topMargin = top;
		layoutParams.height = height;
	}

	@Override
	public void refreshData() {
		// 设置标题的名字
		if (titleInterface != null) {
			titleInterface.setTitle(getString(R.string.print_cdryyb));
		}
	}

	/**
	 * Guarded so it is harmless when the dialog was never created or is already closed.
	 */
	final void dismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * While true, onKeyDown consumes every key, including back.
	 */
	private boolean inputBlocked = false;// 键盘事件输入处理开关

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View filterView = inflater.inflate(R.layout.print_ry_fragment, container, false);
		return filterView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (!inputBlocked) { // 所有键盘事件处理开关
			// Only the first back press counts, so a held key does not pop several entries. Back
			// pops the child back stack when it has entries. Otherwise it returns false and leaves
			// the press to the host.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				int count = getChildFragmentManager().getBackStackEntryCount();
				if (count > 0) {
					getChildFragmentManager().popBackStack();
					return true;
				} else {
					return false;
				}
			}
		} else {
			return true;
		}
		return false;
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
		// Stopping polling here means no poll runs while the screen is hidden.
		stopPolling();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Drops any queued or running tasks registered under this screen's tag.
		TaskManager.getInstance().removeByKey(tag);
		super.onDestroy();
	}

	public void stopPolling() {
		try {
			// The running flag is cleared and the thread interrupted together. Any exception is
			// swallowed, so calling this twice or with no thread does nothing.
			if (pollThread != null && !pollThread.isInterrupted()) {
				pollThread.running = false;
				pollThread.interrupt();
			}
		} catch (Exception exception) {
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The scan activity is started from the host activity, so this runs only if the activity
		// passes the result on to this fragment; cancelled scans and null data leave the field
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				switch (requestCode) {
				case scanRequestCode: {
					editText.setText(data.getStringExtra("code"));
					// Moves the cursor to the end of the scanned code so further typing appends.
					editText.setSelection(editText.getText().length());

				}
					break;
				default:
					break;
				}
			}
		}
	}

	private PollThread pollThread;

	public class PollThread extends Thread {
		public boolean running;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.sureButton: {
			String orderText = editText.getText().toString().trim();
			// The number is trimmed first, so input of only spaces counts as empty.
			if (orderText.length() == 0) {
				ToastUtil.show(getActivity(), getString(R.string.order_no_notnull));
				return;
			}

			TradeCacheDao cacheDao = new TradeCacheDao(getActivity());

			// The order-id lookup runs first, and the voucher-number lookup only when it finds
			// nothing; both are filtered by the stored "mct_no" merchant number.
			TradeCacheModel cacheModel = cacheDao.queryTradeByOrderId(orderText,PrefsStore.getString(getActivity(), "mct_no", ""));
			if(cacheModel==null){
				cacheModel=cacheDao.queryTradeByVoucherNo(orderText,PrefsStore.getString(getActivity(), "mct_no", ""));
			}
			// The DAO is closed before printing or querying, so later steps never reuse it.
			cacheDao.close();
			if (cacheModel != null) {
				printTrade(cacheModel);
			} else {// 缓存无数据,联网查询
				// Kind 1 makes queryOrder send the number as "ord_no"; pendingOrderNo keeps it for
				// when the response arrives.
				orderKind = 1;
				pendingOrderNo = orderText;
				showWaitDialog(getString(R.string.waitting));

				queryOrder(orderText);
			}
		}
			break;
		case R.id.scanCodeButton: {
			Intent intent = new Intent(getActivity(), BarCode.class);
			intent.putExtra("type", 5);
			// Type 5 is passed to the scan screen, and the code comes back through
			// onActivityResult under scanRequestCode.
			getActivity().startActivityForResult(intent, scanRequestCode);// 扫一扫
		}
			break;
		case R.id.canButton: {
			getActivity().finish();
			break;
		}
		case R.id.clearLayout:
			editText.setText("");
			break;
		default:
			break;
		}

		// Every click also goes through the keypad dispatcher; the ids handled above match none of
		// its cases.
		onKeypadClick(v);
	}

	private void onKeypadClick(View v) {
		switch (v.getId()) {
		// Each digit key, and the 00 key, goes to appendDigit in amount mode and to appendInput
		// otherwise; delete is the same in both modes.
		case R.id.zero: // 键盘 0
			if (amountMode)
				appendDigit("0");
			else
				appendInput("0");
			break;
		case R.id.one: // 键盘 1
			if (amountMode)
				appendDigit("1");
			else
				appendInput("1");
			break;
		case R.id.two: // 键盘 2
			if (amountMode)
				appendDigit("2");
			else
				appendInput("2");
			break;
		case R.id.three: // 键盘 3
			if (amountMode)
				appendDigit("3");
			else
				appendInput("3");
			break;
		case R.id.four: // 键盘 4
			if (amountMode)
				appendDigit("4");
			else
				appendInput("4");
			break;
		case R.id.five: // 键盘 5
			if (amountMode)
				appendDigit("5");
			else
				appendInput("5");
			break;
		case R.id.six: // 键盘 6
			if (amountMode)
				appendDigit("6");
			else
				appendInput("6");
			break;
		case R.id.seven: // 键盘 7
			if (amountMode)
				appendDigit("7");
			else
				appendInput("7");
			break;
		case R.id.eight: // 键盘 8
			if (amountMode)
				appendDigit("8");
			else
				appendInput("8");
			break;
		case R.id.night: // 键盘 9
			if (amountMode)
				appendDigit("9");
			else
				appendInput("9");
			break;
		case R.id.other: // 键盘 00
			if (amountMode)
				appendDigit("00");
			else
				appendInput("00");
			break;
		case R.id.shanchu: // 键盘 删除
			deleteLastChar();
			break;
		}
	}

	// 删除最后一个字符
	private void deleteLastChar() {
		// In amount mode the text is treated as cents: separators and the decimal point are
		// stripped, the last digit is dropped, and the point is put back before the final two
		// digits. Example: "12.34" becomes "1234", then "123", then "1.23"; "0.05" becomes "5",
		// then "", then "0.00".
		if (amountInput != null) {
			String str = amountInput.getText().toString();
			if (str != null && str.length() > 0) {
				if (amountMode) {
					str = str.replace(",", "");
					if (str.indexOf("0.00") == 0) {
						str = str.replace("0.00", "");
					} else if (str.indexOf("0.0") == 0) {
						str = str.replace("0.0", "");
					} else if (str.indexOf("0.") == 0) {
						str = str.replace("0.", "");
					} else {
						if (str.indexOf(".") >= 0) {
							str = str.replace(".", "");
						}
					}
					if (str.length() > 0) {
						str = str.substring(0, str.length() - 1);
					}
					if (str.length() == 0) {
						str = "0.00";
					} else {
						if (str.length() == 1) {
							str = "0.0" + str;
						} else if (str.length() == 2) {
							str = "0." + str;
						} else if (str.length() > 2) {
							str = str.substring(0, str.length() - 2) + "." + str.substring(str.length() - 2, str.length());
						}
					}
					amountInput.setText(str);
				} else {
					// In text mode, the character before the cursor is removed, and nothing
					// happens at position 0.
					int index = amountInput.getSelectionStart();
					if (index > 0) {
						amountInput.getText().delete(index - 1, index);
					}
				}
			}
		}
	}

	// 键盘追加新值，每输入一个值通知界面变量
	private void appendDigit(String v) {
		if (amountInput != null) {
			String str = amountInput.getText().toString();
			if (str == null) {
				str = "";
			}
			if (str != null) {
				str = str.replace(",", "");
				// The cap is checked against the text with commas removed, before any
				// mode-specific handling.
				if (str.length() >= maxLength) {
					Toast.makeText(getActivity(), String.format(getActivity().getString(R.string.textout), maxLength), 3000).show();
				} else {
					if (amountMode) {
						// Zero keys shift the cents left only when the current value is non-zero,
						// so "0.00" stays as it is. A "0" is refused at 9 digits and "00" at 8,
						// which keeps the total at 9 digits at most. Example: "1.20" plus "00"
						// gives "120" then "12000", shown as "120.00".
						if (v.equals("0") || v.equals("00")) {
							if (str.length() > 0) {
								double d = 0;
								try {
									d = Double.parseDouble(str);
								} catch (Exception e) {
									return;
								}
								if (d != 0) {
									if (str.indexOf("0.00") == 0) {
										str = str.replace("0.00", "");
									} else if (str.indexOf("0.0") == 0) {
										str = str.replace("0.0", "");
									} else if (str.indexOf("0.") == 0) {
										str = str.replace("0.", "");
									} else {
										if (str.indexOf(".") >= 0) {
											str = str.replace(".", "");
										}
									}
									if ((v.equals("0") && str.length() >= 9) || (v.equals("00") && str.length() >= 8)) {
										return;
									}
									str = str + v;
									if (str.length() == 1) {
										str = "0.0" + str;
									} else if (str.length() == 2) {
										str = "0." + str;
									} else if (str.length() > 2) {
										str = str.substring(0, str.length() - 2) + "." + str.substring(str.length() - 2, str.length());
									}
									amountInput.setText(str);
								}
							} else {
								str = "0.00";
								amountInput.setText(str);
							}
							return;
						} else if (v.equals(".")) {
							// The decimal key only starts an empty field at "0.00"; once there is
							// text it is ignored, because the point is always placed by the
							// formatting.
							if (str.length() != 0)
								return;
							amountInput.setText("0.00");
							return;
						}
						// A non-zero digit is appended the same way as a zero. Example: "1.23"
						// plus "4" becomes "123", then "1234", shown as "12.34"; from empty, "5"
						// gives "0.05".
						if (str.length() != 0) {
							if (str.indexOf("0.00") == 0) {
								str = str.replace("0.00", "");
							} else if (str.indexOf("0.0") == 0) {
								str = str.replace("0.0", "");
							} else if (str.indexOf("0.") == 0) {
								str = str.replace("0.", "");
							} else {
								if (str.indexOf(".") >= 0) {
									str = str.replace(".", "");
								}
							}
						}
						if (str.length() >= 9) {
							return;
						}
						str = str + v;
						if (str.length() == 1) {
							str = "0.0" + str;
						} else if (str.length() == 2) {
							str = "0." + str;
						} else if (str.length() > 2) {
							str = str.substring(0, str.length() - 2) + "." + str.substring(str.length() - 2, str.length());
						}
						amountInput.setText(str);
					} else {
						// In text mode the digit goes in at the cursor rather than at the end.
						int index = amountInput.getSelectionStart();
						amountInput.getText().insert(index, v);
					}
				}
			} else {
				amountInput.setText(v);
				amountInput.setSelection(amountInput.getText().toString().length());
			}
		}
	}

	// 键盘追加新值，每输入一个值通知界面变量
	private void appendInput(String v) {

		if (amountInput != null) {
			String str = amountInput.getText().toString();
			if (TextUtils.isEmpty(str)) {
				// The cap counts the key's own length, so "00" is refused one character earlier
				// than a single digit.
				if ((str.length() + v.length()) >= maxLength) {
					Toast.makeText(getActivity(), String.format(getActivity().getString(R.string.textout), maxLength), Toast.LENGTH_SHORT).show();
				} else {
					if (amountMode) {
						boolean bAppend = false;
						// In amount mode, appending is allowed only while the integer part has
						// fewer than 7 characters and fewer than two decimals follow the point; a
						// field holding just "0" or "00" is cleared first.
						int index = str.indexOf(".");
						if (index >= 0) {
							int len = str.length() - (index + 1);
							if (index <= 7 && len < 2)
								bAppend = true;
						} else {
							if (str.length() < 7)
								bAppend = true;
						}
						if (!bAppend)
							return;
						if (str.equals("0") || str.equals("00")) {
							str = "";
							amountInput.setText(str);
						}
					}
					int index = amountInput.getSelectionStart();
					amountInput.getText().insert(index, v);
				}
			} else {
				amountInput.setText(v);
				amountInput.setSelection(amountInput.getText().toString().length());
			}
		}
	}

	// 显示等待对话框
	private void showWaitDialog(String msg) {

		if (progressDialog != null) {
			// The dialog is shown before its text is set; a null message falls back to the default
			// waiting text.
			progressDialog.show();
			if (msg != null) {
				progressDialog.setMessage(msg);
			} else {
				progressDialog.setMessage(getString(R.string.waitting));
			}
		}
	}

	public void showMessage(String tip, boolean cancelable) {

		if (progressDialog != null) {
			progressDialog.show();
			// The cancelable argument decides whether the user can dismiss the tip.
			progressDialog.setMessageColor(tip, R.color.white_bg);
			progressDialog.setCancelable(cancelable);
		}
	}

	private long getDelay(int cmd) {
		// Returns 0 for every command.
		long delay = 0;
		return delay;
	}

	// 查询订单，发起网络请求
	int orderKind;
	String pendingOrderNo;

	final void queryOrder(String orderNo) {
		requestId = 1;

		// 请求列表
		try {
			// The token goes into the request header map, the lookup key into the data map, and
			// ServerRequest turns both into the "sign" and encrypted "data" form fields plus the
			// URL query string.
			List<NameValuePair> nameValuePairs = ParamListFactory.create();
			Map<String, String> reqHeaderMap = new HashMap<String, String>();
			reqHeaderMap.put("token", PrefsStore.getString(getActivity(), "token", ""));

			Map<String, String> reqDataModels = new HashMap<String, String>();
			// Kind 1 looks the order up by "ord_no"; any other value uses "ord_trade_no".
			if (orderKind == 1) {
				reqDataModels.put("ord_no", orderNo);
			} else {
				reqDataModels.put("ord_trade_no", orderNo);
			}
			ServerRequest request = new ServerRequest(getActivity(), reqHeaderMap, reqDataModels);
			nameValuePairs.add(new BasicNameValuePair("sign", request.buildSign()));
			nameValuePairs.add(new BasicNameValuePair("data", request.encryptBody()));
			String url = AppData.serverUrl + "/order/view" + "?" + request.buildQueryString();
			HttpRequestTaskFactory factory = new HttpRequestTaskFactory(nameValuePairs);
			// The response is delivered through orderCallback, which reports to messageHandler.
			TaskManager.getInstance().submit(getActivity(), url, 0, orderCallback, factory);
		} catch (Exception ex) {
			// On a failure while building or submitting, the dialog is closed, but the toast only
			// appears if the dialog was showing.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				Toast.makeText(getActivity(), "err", Toast.LENGTH_SHORT).show();
			}
			ex.printStackTrace();
		}
	}

	// 手动取消所有请求
	final synchronized void cancelRequests() {
		// Both removals go through TaskManager by timestamp. Because getDelay returns 0, the
		// second removal always passes timestamp 0.
		if (requestTimer != null) {
			long cnt = requestTimer.getTimestamp();
			TaskManager.getInstance().removeByTimestamp(cnt);
		}
		if (requestId != 0) {
			long delay = getDelay(requestId);
			TaskManager.getInstance().removeByTimestamp(delay);
		}
	}

	void printTrade(TradeCacheModel tradeCacheModel) {
		if (tradeCacheModel != null) {
			// Type "1" is a stored payment and type "2" a stored cancellation; any other type
			// prints nothing and shows nothing. The stored model is decrypted and then parsed as
			// JSON.
			if ("1".equals(tradeCacheModel.getType())) {
				try {
					PayOrderModel payOrderModel = AppData.gson.fromJson(CryptoUtil.decrypt(tradeCacheModel.getTrade_model()), PayOrderModel.class);

					// Unless the payment tag equals that one constant, receipts come from the
					// local order model. Otherwise they come from the payment result JSON parsed
					// into the payment SDK's ConsumeResult.
					if(!"Chinaums".equals(payOrderModel.getPmt_tag())){
						if (printModels != null) {
							printModels.clear();
						} else {
							printModels = new ArrayList<CashPrintModel>();
						}
						// One model is built per copy index from 0 to printCount minus 1, so a
						// printCount of 0 sends an empty list.
						for (int i = 0; i < AppData.printCount; i++) {
							CashPrintModel info = PrintConstant.getPrintFormat(getActivity(), payOrderModel, payOrderModel.getExtra(), i, payOrderModel.getPmt_tag(), true);
							printModels.add(info);
						}
						Print(printModels, 1);// 自动打印
						return;
					}

					ConsumeResult consumeResult;
					try {
						// Gson gives null for null or empty JSON, and a parse error is also turned
						// into null, so both cases end in the data-error toast.
						consumeResult = AppData.gson.fromJson(payOrderModel.getTrade_result(), ConsumeResult.class);
					} catch (Exception ex) {
						ex.printStackTrace();
						consumeResult = null;
					}

					if (consumeResult == null) {
						ToastUtil.show(getActivity(), getString(R.string.dataerror));
						return;
					}

					// The shared list is cleared rather than replaced, so Print always reads the
					// models just built.
					if (printModels != null) {
						printModels.clear();
					} else {
						printModels = new ArrayList<CashPrintModel>();
					}
					for (int i = 0; i < AppData.printCount; i++) {
						CashPrintModel info = PrintConstant.getPosPrinter(getActivity(),consumeResult, i);
						printModels.add(info);
					}
					Print(printModels, 1);

				} catch (JsonSyntaxException e) {
					Toast.makeText(getActivity(), "json err", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (Exception exception) {
					Toast.makeText(getActivity(), "err", Toast.LENGTH_SHORT).show();
					exception.printStackTrace();
				}
			} else if ("2".equals(tradeCacheModel.getType())) {
				try {
					// Cancellations use the same flow as payments, but with PayCancelModel,
					// CancelResult and the cancel receipt formatters.
					PayCancelModel payOrderModel = AppData.gson.fromJson(CryptoUtil.decrypt(tradeCacheModel.getTrade_model()), PayCancelModel.class);

					if(!"Chinaums".equals(payOrderModel.getPmt_tag())){
						if (printModels != null) {
							printModels.clear();
						} else {
							printModels = new ArrayList<CashPrintModel>();
						}
						for (int i = 0; i < AppData.printCount; i++) {
							CashPrintModel info = PrintConstant.getCancelPrintFormat(getActivity(), payOrderModel, payOrderModel.getPmt_tag(), i);
							printModels.add(info);
						}
						Print(printModels, 1);// 自动打印
						return;
					}

					CancelResult cancelResult;
					try {
						cancelResult = AppData.gson.fromJson(payOrderModel.getTrade_result(), CancelResult.class);
					} catch (Exception ex) {
						ex.printStackTrace();
						cancelResult = null;
					}

					if (cancelResult == null) {
						ToastUtil.show(getActivity(), getString(R.string.dataerror));
						return;
					}

					if (printModels != null) {
						printModels.clear();
					} else {
						printModels = new ArrayList<CashPrintModel>();
					}
					for (int i = 0; i < AppData.printCount; i++) {
						CashPrintModel info = PrintConstant.getCancelPosPrinter(getActivity(), cancelResult, i);
						printModels.add(info);
					}
					Print(printModels, 1);

				} catch (JsonSyntaxException e) {
					Toast.makeText(getActivity(), "json err", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (Exception exception) {
					Toast.makeText(getActivity(), "err", Toast.LENGTH_SHORT).show();
					exception.printStackTrace();
				}

			}
		} else {
			// A null cache entry shows a no-trade dialog whose result goes to messageHandler.
			DialogHelper.showMessageDialog(getString(R.string.no_trade), 2, getActivity(), messageHandler);
		}
	}

	/**
	 * Receipt models reused across prints; each printTrade path refills it before calling Print.
	 */
	List<CashPrintModel> printModels;

	private final int printRequestCode = 1003;
	Handler printHandler = new PrintRyWxPrintHandler(this);

	void Print(List<CashPrintModel> models, int requestType) {
		// Sends the shared printModels list, and printHandler and the listener receive the
		// printer's results.
		PrinterDeviceManager.getInstance().callPrintForData(getActivity(), printModels, requestType, printHandler, new PrintRyWxPrinterListener(this));
	}

}
