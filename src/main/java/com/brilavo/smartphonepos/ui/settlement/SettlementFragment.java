/*
 * Settlement confirmation screen. onViewCreated binds the confirm and cancel buttons, optionally
 * rescales them and fetches the DeviceStore singleton. A confirm click shows a MessageDialog wired
 * to settlementHandler when AppData.launchMode equals tradeMode or a default POS device exists;
 * otherwise it shows a message asking for a POS to be configured. SettlementHandler and
 * SettlementTask read and replace the package-private fields progressDialog, posTerminal and
 * settlementManager directly, so these hold state shared by the three classes. runInBackground
 * starts a SettlementTask on a new thread.
 */
package com.brilavo.smartphonepos.ui.settlement;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.cash.TradeManager;
import com.brilavo.smartphonepos.devices.DeviceStore;
import com.brilavo.smartphonepos.dialog.MessageDialog;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ScreenSizes;
import com.brilavo.smartphonepos.util.ScreenUtil;

/**
 * Asks for confirmation, then runs batch settlement. Every result comes back to settlementHandler.
 */
public class SettlementFragment extends BaseFragment implements
		View.OnClickListener {

	private Button sureButton;
	private Button cancelButton;
	/**
	 * Holds the dialog currently on screen; SettlementHandler dismisses it before assigning a new
	 * one, so only the latest dialog is referenced.
	 */
	MessageDialog progressDialog;
	DeviceStore posTerminal;
	private AppData appData;
	/**
	 * Compared with AppData.launchMode; when they match, no configured POS device is required.
	 */
	private final int tradeMode = 1;
	/**
	 * Created during field initialization; SettlementHandler's constructor calls the no-argument
	 * Handler constructor, so messages are handled on the Looper of the thread that constructs
	 * this fragment.
	 */
	Handler settlementHandler = new SettlementHandler(this);
	TradeManager settlementManager;

	public SettlementFragment() {
		super();
	}

	// Scales texts and buttons when the scaled layout is enabled
	private void adjustLayout(View v) {

		if (AppData.scaleLayout) {
			LinearLayout tipLL = (LinearLayout) v
					.findViewById(R.id.tipParentLayout);

			// The scaled value is truncated to int and used as a minimum height in pixels.
			tipLL.setMinimumHeight((int) ScreenUtil.scaleTextSize(getActivity(),
					0.3590f));

			TextView tipView1 = (TextView) v.findViewById(R.id.tipView1);
			TextView amountView = (TextView) v.findViewById(R.id.amountView);

			float normalFontSize = ScreenSizes.getNormalSize(getActivity());

			tipView1.setTextSize(normalFontSize);
			amountView.setTextSize(normalFontSize);

			float buttonFontSize = ScreenSizes.getMediumSize(getActivity());

			sureButton.setTextSize(buttonFontSize);
			cancelButton.setTextSize(buttonFontSize);

			int buttonHeight = (int) ScreenSizes.getHugeSize(getActivity());

			// The heights are changed in place while the view is still being set up in
			// onViewCreated, before its first layout.
			sureButton.getLayoutParams().height = buttonHeight;
			cancelButton.getLayoutParams().height = buttonHeight;
		}
	}

	@Override
	public void refreshData() {
		if (titleInterface != null) {
			titleInterface.setTitle(getString(R.string.settlement));
		}
	}

	/**
	 * Returns at once; the task runs off the calling thread and reports back only through
	 * settlementHandler.
	 */
	final void runInBackground() {
		new Thread(new SettlementTask(this)).start();
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.sureButton:

			// SettlementHandler starts settling only when message 4027 with arg1 == 1 reaches
			// settlementHandler.
			if (AppData.launchMode == tradeMode) {
				progressDialog = new MessageDialog(getActivity(), R.style.dialogstyle2, settlementHandler);
				progressDialog.setTitleWithMode(getString(R.string.notice), 0);
				progressDialog.setSelectedIndex(1);
				progressDialog.setContentSpan(getString(R.string.sfpjs), null, true);
				progressDialog.show();
			} else if (null != posTerminal.getDefaultDevice()) {
				progressDialog = new MessageDialog(getActivity(), R.style.dialogstyle2, settlementHandler);
				progressDialog.setTitleWithMode(getString(R.string.notice), 0);
				progressDialog.setSelectedIndex(1);
				progressDialog.setContentSpan(getString(R.string.sfpjs), null, true);
				progressDialog.show();
			} else {
				DialogHelper.showMessageDialog("请先配置POS机", 2, getActivity(), settlementHandler);
			}

			break;
		case R.id.canButton:// 返回
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout's root layout_* attributes are not resolved
		// against container.
		View view = inflater.inflate(R.layout.settle_fragment_layout, null);
		return view;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		appData = (AppData) getActivity().getApplication();
		sureButton = (Button) view.findViewById(R.id.sureButton);
		cancelButton = (Button) view.findViewById(R.id.canButton);
		adjustLayout(view);
		sureButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		posTerminal = DeviceStore.getInstance();

		super.onViewCreated(view, savedInstanceState);
	}
}
