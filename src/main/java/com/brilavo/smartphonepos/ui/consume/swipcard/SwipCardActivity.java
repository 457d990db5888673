/*
 * Card-swipe payment screen: it reads the order and amount from the launching intent, then signs
 * in to the default POS device and runs the consume, showing progress as notice dialogs. Device
 * callbacks arrive on handler, a PayResultHandler, which calls back into startPayment, showNotice,
 * showDialog and dismissNotice. The helper classes in this package read and write the activity's
 * package-private fields directly. onCreate must run initViews first, because it sets context and
 * payOrder, which startPayment and the dialogs use. The result starts as RESULT_CANCELED, and the
 * back key is consumed so it can't close the screen.
 */
package com.brilavo.smartphonepos.ui.consume.swipcard;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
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

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.adapter.PayListAdapter;
import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.base.TitleInterface;
import com.brilavo.smartphonepos.callback.NetSyncNotifier;
import com.brilavo.smartphonepos.cash.DeviceManager;
import com.brilavo.smartphonepos.devices.DeviceStore;
import com.brilavo.smartphonepos.dialog.LoadingDialog2;
import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.model.PayListModel;
import com.brilavo.smartphonepos.model.PayOrderModel;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ImageFileUtil;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.ScreenSizes;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.TitleFragment;

import java.util.ArrayList;
import java.util.List;

public class SwipCardActivity extends BaseFragmentActivity implements
		TitleInterface, View.OnClickListener {

	/**
	 * Set to this in initViews and used as the Context for dialogs, the DAO and device calls, so
	 * it is null until initViews runs.
	 */
	SwipCardActivity context;
	private TitleFragment titleFragment;
	private TextView moneyText;

	private ListView listView;
	private List<PayListModel> payList;
	private PayListAdapter listAdapter;

	LoadingDialog2 waitDialog;
	private MessageDialog dialog;
	MessageDialog noticeDialog;

	LinearLayout msgLayout;
	LinearLayout detailLayout;

	private LinearLayout showNumLayout;
	private Button sureButton;

	private NetSyncNotifier requester;
	private final String tag = "swipCardActivity";
	private final int dialogTypeError = 1;// 错误提示
	private final int dialogTypeConfirm = 1;
	private final int dialogTypeWarning = 3;// 警告提示

	private final int dialogTypeRetry = 5;// 重试提示
	private final int dialogTypeNoPos = 6;// 未配置POS机
	private int pageState = 0;
	/**
	 * Last type passed to switchPanel (1 message, 2 detail); PanelAnimationListener reads it when
	 * the slide ends to decide which panel to hide.
	 */
	int animState;
	private final int animTypeMessage = 1;
	private final int animTypeDetail = 2;// 详情页动画
	private final int animTypeOther = 3;

	PayOrderModel payOrder;
	private String amount;
	DeviceStore posManager;
	private boolean canSubmit;

	/**
	 * 弹出框
	 * 
	 * @param message
	 * @param type
	 */
	final void showDialog(String message, int buttonType, int type) {

		// Only one such dialog is kept: a visible earlier one is dismissed before the new one is
		// built.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		// buttonType selects the dialog's button set and type its icon; the dialog's events are
		// routed through handler.
		dialog = new MessageDialog(context, R.style.dialogstyle2, handler);
		dialog.setSelectedIndex(buttonType);
		dialog.setIconType(type);
		dialog.setCancelable(false);
		dialog.setContentSpan(message, null, true);
		dialog.show();
	}

	/**
	 * 显示提示
	 * 
	 * @param message
	 */
	void showNotice(String message, String title) {
		// runOnUiThread lets handler callbacks and code on other threads show notices;
		// ShowDialogTask builds the dialog on the UI thread.
		runOnUiThread(new ShowDialogTask(this, message, title));
	}

	void showMessage(String message) {
		showNotice(message, null);
	}

	/**
	 * 显示设备状态
	 * 
	 * @param status
	 */
	void showStatusDialog(int status) {
		// Status 0 asks for a device to be configured (button set 3), and status 1 offers to
		// reconnect (button set 5); any other status shows nothing.
		int buttonType = 0;
		String message = "";
		switch (status) {
		case 0:// 没有配置POS设备
			buttonType = 3;
			message = "未配置设备，请先配置设备";

			break;

		case 1:// 没有连接上设备
			buttonType = 5;
			message = "未找到设备，是否要重新连接";
			break;

		default:
			return;
		}

		showDialog(message, buttonType, 2);
	}

	/**
	 * 滑屏切换
	 * 
	 * @param type
	 */
	private void switchPanel(int type) {

		// In both cases the current panel slides left by one parent width while the other enters
		// from the right, each over 300 ms.
		switch (type) {
		case animTypeMessage:
			msgLayout.setVisibility(View.VISIBLE);
			TranslateAnimation disAnim = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT,
					-1, Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 0);
			disAnim.setDuration(300);
			disAnim.setInterpolator(AnimationUtils.loadInterpolator(context,
					android.R.anim.accelerate_decelerate_interpolator));

			detailLayout.startAnimation(disAnim);
			TranslateAnimation msgAnim = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT,
					0, Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 0);
			msgAnim.setDuration(300);
			msgAnim.setInterpolator(AnimationUtils.loadInterpolator(context,
					android.R.anim.accelerate_decelerate_interpolator));
			// Only the incoming animation carries the listener, so the outgoing panel is hidden
			// once, after the incoming one has arrived.
			msgAnim.setAnimationListener(animationListener);
			msgLayout.startAnimation(msgAnim);
			break;

		// 详情页
		case animTypeDetail:
			List<PayListModel> infos = null;

			detailLayout.setVisibility(View.VISIBLE);
			disAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, -1,
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 0);
			disAnim.setDuration(300);
			disAnim.setInterpolator(AnimationUtils.loadInterpolator(context,
					android.R.anim.accelerate_decelerate_interpolator));
			msgLayout.startAnimation(disAnim);
			msgAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1,
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 0);
			msgAnim.setDuration(300);
			msgAnim.setInterpolator(AnimationUtils.loadInterpolator(context,
					android.R.anim.accelerate_decelerate_interpolator));
			msgAnim.setAnimationListener(animationListener);
			detailLayout.startAnimation(msgAnim);

			sureButton.setOnClickListener(this);

			// 去掉订单编号项
			for (int i = 0; i < payList.size(); i++) {
				PayListModel temp = payList.get(i);

				if (temp.getListname() != null) {
					if (temp.getListname().indexOf("订单编号") != -1) {
						payList.remove(i);
						i--;
					}
				}
			}

			listAdapter = new PayListAdapter(context, payList, 0, null);

			listView.setAdapter(listAdapter);

			ScreenUtil.adjustListView(context, listView, AppData.screenWidth);
			// Measures the root with the screen width and display height as exact specs so that
			// detailLayout's measured height is known before layout; adding EXACTLY to a size
			// builds the same spec as makeMeasureSpec for in-range sizes.
			this.findViewById(R.id.parentLayout).measure(
					AppData.screenWidth + View.MeasureSpec.EXACTLY,
					getWindowManager().getDefaultDisplay().getHeight()
							+ View.MeasureSpec.EXACTLY);

			ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) sureButton
					.getLayoutParams();
			// 15 density-independent pixels converted to pixels.
			layout.bottomMargin = (int) (AppData.screenDensity * 15);
			Logger.logInfo(
					"measureRes:",
					detailLayout.getMeasuredHeight() + "  "
							+ sureButton.getMeasuredHeight() + "  "
							+ listView.getLayoutParams().height + "  "
							+ layout.topMargin);
			// 列表过高时压缩到详情页剩余高度内
			if (listView.getLayoutParams().height
					+ sureButton.getMeasuredHeight() + layout.topMargin
					+ layout.bottomMargin > detailLayout.getMeasuredHeight()) {
				// For example, a detail height of 1000, a button of 120 and margins of 0 and 45
				// cap the list at 835 pixels.
				listView.getLayoutParams().height = detailLayout
						.getMeasuredHeight() - sureButton.getMeasuredHeight()
						- layout.topMargin - layout.bottomMargin;
			}
			listAdapter.setRowCount(4);
			listAdapter.notifyDataSetChanged();
			break;
		}
		// Stored after the animations start; the listener reads it only when they end, so it sees
		// this new type.
		animState = type;
	}

	/**
	 * 关闭提示框
	 */
	final void dismissNotice() {
		Logger.logInfo("test", "closeDialog");
		if (noticeDialog != null && noticeDialog.isShowing()) {
			noticeDialog.dismiss();
			noticeDialog = null;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ImageFileUtil.writeLog("", "SwipCardActivity onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sureButton:
			// A nonzero amount switches to the message panel, and zero only clears canSubmit;
			// parseDouble throws if the amount isn't numeric.
			if (Double.parseDouble(payOrder.getTrade_amount()) != 0) {
				switchPanel(animTypeMessage);
			} else {
				canSubmit = false;
			}

			break;
		}
	}

	Animation.AnimationListener animationListener = new PanelAnimationListener(this);

	private Runnable dismissWaitTask = new DismissWaitTask(this);

	@Override
	public void setTitle(String title) {

	}

	@Override
	public void setTitleRes(int titleRes) {

	}

	@Override
	public void setBackVisible(boolean isShow) {

	}

	@Override
	public void setRightButton(String text, View.OnClickListener listener) {

	}

	@Override
	public void setLeftButton(String text, View.OnClickListener listener) {
		// Adds an icon button only when the title fragment exists; the other TitleInterface
		// methods here do nothing.
		if (titleFragment != null) {
			titleFragment.addIconButton(text, listener);
		}
	}

	@Override
	public void setRightIconRes(int iconResId) {
	}

	@Override
	public void setRightClickListener(View.OnClickListener l) {
	}

	@Override
	public void setRightVisible(final boolean b) {
	}

	@Override
	public void setLeftVisible(final boolean b) {
	}

	final void startPayment() {
		// With no default device nothing happens and no notice appears; otherwise sign-in for the
		// order amount starts, results arrive on handler, and an initializing notice is shown.
		if (posManager.getDefaultDevice() != null) {
			DeviceManager.getInstance().connectAndSign(context,
					posManager.getDefaultDevice(), 1,
					payOrder.getTrade_amount(), handler);
			showMessage("初始化");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		ImageFileUtil.writeLog("", "SwipCardActivity onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Translucent status bar is requested only on KitKat and later, where the flag exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		super.setContentView(R.layout.fragment_swip_card);

		initViews();
		// initViews finishes when the money or listmodel extra is missing; returning here avoids
		// starting a payment without an order.
		if (isFinishing()) {
			return;
		}

		posManager = DeviceStore.getInstance();

		setResult(RESULT_CANCELED);

		if (posManager.getDefaultDevice() != null) {
			// An exception thrown while starting is caught, any notice is closed, and a sign-in
			// error dialog is shown instead.
			try {
				startPayment();
			} catch (Exception e) {
				dismissNotice();
				DialogHelper.showMessageDialog("签到异常", 2, context, handler);
				e.printStackTrace();
			}
		} else {
			showDialog("请先配置POS机", dialogTypeNoPos, 2);
		}

		ImageFileUtil.writeLog("", "SwipCardActivity onCreate");
	}

	@Override
	protected void onDestroy() {
		// posManager stays null when onCreate returned early, hence the check before closing it.
		if (posManager != null) {
			posManager.close();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes the back key, so it never closes the screen; other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控返回键
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void adjustLayoutForScreen() {
		// Applies only when AppData.scaleLayout is set, sizing views from screen fractions; on a
		// 1920-pixel-high display, for example, the amount panel gets 470 pixels (1920 × 0.245).
		if (AppData.scaleLayout) {
			showNumLayout.getLayoutParams().height = (int) (((SwipCardActivity) context)
					.getWindowManager().getDefaultDisplay().getHeight() * 0.245f);
			sureButton.setTextSize(ScreenUtil.scaleTextSize(context, 0.028f));
			
			findViewById(R.id.tipLayout).getLayoutParams().height=(int)ScreenUtil.scaleTextSize(context, 0.081f);
			((TextView) findViewById(R.id.tipTxtView)).setTextSize(ScreenUtil.scaleTextSize(
					context, 0.028f));
			moneyText.setTextSize(ScreenUtil.scaleTextSize(context, 0.062f));
			int audjustH = (int) ScreenSizes.getHugeSize(context);

			sureButton.getLayoutParams().height = audjustH;
			audjustH = (int) ScreenSizes.getTinySize(context);
			detailLayout.setPadding(audjustH, 0, audjustH, 0);
		}
	}

	/**
	 * Created during field initialization, so it exists before onCreate passes it to dialogs,
	 * NetSyncNotifier and device calls.
	 */
	Handler handler = new PayResultHandler(this);

	private void initViews() {
		context = this;
		titleFragment = (TitleFragment) getSupportFragmentManager()
				.findFragmentById(R.id.title);
		titleFragment.setTitleText(getString(R.string.syt));

		titleFragment.setTitleBackgroundColor(Color.rgb(0, 0, 0));
		// The left title button gets ConfirmClickListener, whose click handler does nothing.
		titleFragment
				.setLeftButtonClickListener(new ConfirmClickListener(this));
		titleFragment.setExtraViewsVisible(false);
		waitDialog = new LoadingDialog2(this, R.style.dialogstyle2);
		waitDialog.setCancelable(false);

		Bundle bundle = getIntent().getExtras();

		// Both extras are required: listmodel holds a PayOrderModel as JSON, and money the amount
		// to display; without them the activity finishes with no views bound.
		if (bundle != null && bundle.getString("money") != null && bundle.getString("listmodel") != null) {

			payOrder = AppData.gson.fromJson(bundle.getString("listmodel"),
					PayOrderModel.class);

			amount = bundle.getString("money");

		} else {
			finish();
			return;
		}

		msgLayout = (LinearLayout) findViewById(R.id.msgLayout);

		detailLayout = (LinearLayout) findViewById(R.id.detailLayout);

		listView = (ListView) findViewById(R.id.mListView);

		sureButton = (Button) findViewById(R.id.sureButton);

		showNumLayout = (LinearLayout) findViewById(R.id.showNumLayout);

		moneyText = (TextView) findViewById(R.id.moneyView);

		// The amount must parse as a number; "12.5", for example, is shown as 12.50.
		moneyText.setText(String.format("%.2f", Double.parseDouble(amount)));

		payList = new ArrayList<PayListModel>();

		// The screen starts on the message panel, with the detail panel hidden until
		// switchPanel(2) reveals it.
		detailLayout.setVisibility(View.GONE);

		requester = new NetSyncNotifier(context, tag, handler);
		// Assigned here and again in onCreate; both take the same DeviceStore.getInstance() call.
		posManager = DeviceStore.getInstance();
		adjustLayoutForScreen();
	}

}
