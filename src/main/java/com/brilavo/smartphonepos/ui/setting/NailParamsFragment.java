/*
 * Lets the user edit the terminal's merchant name, merchant ID, terminal ID and TPDU, which are
 * held in the GlobalTransData singleton. onViewCreated binds the views, then loadSettings fills
 * the fields and initView aligns the labels. The save button validates the fields, writes them
 * back to GlobalTransData, advances the trace number and clears the firstSetTpdu preference. The
 * other button pushes CommSettingFragment onto the back stack.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvotro.sdk.tools.GlobalTransData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.storage.FileUtils;
import com.brilavo.smartphonepos.util.PrefsStore;

public class NailParamsFragment extends BaseFragment implements View.OnClickListener {
	EditText merchantNameEditText;
	EditText merchantIdEditText;
	EditText terminalIdEditText;
	EditText tpduEditText;
	private Button settingButton;
	private Button commSettingButton;
	private SharedPreferences sharedPreferences;
	private final int stateOne = 1;
	private final int stateThree = 3;
	private final int stateFive = 5;
	private final int stateSix = 6;

	private Handler handler = new NailParamsPrintTypeHandler(this);

	/**
	 * While firstSetTpdu is true, which is also what a missing key reads as, the TPDU in
	 * GlobalTransData is overwritten with a fixed default before being read. So a first visit
	 * shows that default instead of the held value.
	 */
	private void loadSettings() {
		String merchanName = GlobalTransData.getInstance().getMerchanName();
		String merchantId = GlobalTransData.getInstance().getMerchantId();
		String terminalId = GlobalTransData.getInstance().getTerminalId();
		boolean needSetTpdu = PrefsStore.getBoolean(getActivity(), "firstSetTpdu", true);

		if(needSetTpdu){
			GlobalTransData.getInstance().setTpdu("6000030000");
		}
		String tpdu = GlobalTransData.getInstance().getTpdu();
		merchantNameEditText.setText(merchanName);
		merchantIdEditText.setText(merchantId);
		terminalIdEditText.setText(terminalId);
		tpduEditText.setText(tpdu);

	}

	@Override
	public void refreshData() {
		// Runs only when a title bar is attached. It sets the settings title and a right-click
		// listener built around this fragment.
		if (this.titleInterface != null) {
			this.titleInterface.setTitle(getString(R.string.setting));
			this.titleInterface.setRightClickListener(new FinishClickListener(this));
		}
	}

	@Override
	protected void initView(View view) {
		TextView view1 = (TextView) view.findViewById(R.id.merchanNameTextItem);
		TextView view2 = (TextView) view.findViewById(R.id.merchantIdTextItem);
		TextView view3 = (TextView) view.findViewById(R.id.terminalIdTextItem);
		TextView view4 = (TextView) view.findViewById(R.id.tpduTextItem);
		view3.measure(0, 0);
		ViewGroup.LayoutParams likeView1 = view1.getLayoutParams();
		ViewGroup.LayoutParams likeView2 = view2.getLayoutParams();
		ViewGroup.LayoutParams likeView4 = view4.getLayoutParams();
		likeView1.width = view3.getMeasuredWidth();
		likeView2.width = view3.getMeasuredWidth();
		likeView4.width = view3.getMeasuredWidth();

		this.settingButton.setBackgroundResource(FileUtils.getButtonStyleRes());
		this.commSettingButton.setBackgroundResource(FileUtils.getButtonStyleRes());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settingButton:
			String merchantName = merchantNameEditText.getText().toString().trim();
			String merchantId = merchantIdEditText.getText().toString().trim();
			String terminalId = terminalIdEditText.getText().toString().trim();
			String tpdu = tpduEditText.getText().toString().trim();

			// A blank field stops the save with a toast and nothing is written. This includes a
			// field holding only spaces, since trim turns it into an empty string.
			if (TextUtils.isEmpty(merchantName) || TextUtils.isEmpty(merchantId) || TextUtils.isEmpty(terminalId)
					|| TextUtils.isEmpty(tpdu)) {
				showToast("参数不能为空", Toast.LENGTH_SHORT);
				return;
			}

			GlobalTransData.getInstance().setMerchantName(merchantName);
			GlobalTransData.getInstance().setMerchantId(merchantId);
			GlobalTransData.getInstance().setTerminalId(terminalId);
			GlobalTransData.getInstance().setTpdu(tpdu);
			// The trace number advances on every successful save. Clearing the flag makes later
			// loadSettings calls keep the TPDU just saved instead of resetting it to the default.
			GlobalTransData.getInstance().increaseTrace();	
			PrefsStore.putBoolean(getActivity(), "firstSetTpdu", false);

			showToast("设置成功", Toast.LENGTH_SHORT);
			getActivity().finish();
			break;
		case R.id.commSettingButton:
			CommSettingFragment commSetting = new CommSettingFragment();
			Bundle bundle = new Bundle();
			commSetting.setArguments(bundle);
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

			// Replaces whatever fills R.id.main and records the change under this fragment's name,
			// so Back returns here. commitAllowingStateLoss commits even after the activity saved
			// its state, and then the change may be lost on restore.
			transaction.replace(R.id.main, commSetting);
			transaction.addToBackStack("NailParamsFragment");
			transaction.commitAllowingStateLoss();
			break;
		default:
			break;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		view = inflater.inflate(R.layout.nail_params_fragment, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		this.merchantNameEditText = (EditText) view.findViewById(R.id.merchanNameTypeView);
		this.merchantIdEditText = (EditText) view.findViewById(R.id.merchantIdEditText);
		this.terminalIdEditText = (EditText) view.findViewById(R.id.terminalIdEditText);
		this.tpduEditText = (EditText) view.findViewById(R.id.tpduEditText);

		this.settingButton = (Button) view.findViewById(R.id.settingButton);// 终端设置
		this.settingButton.setOnClickListener(this);
		this.commSettingButton = (Button) view.findViewById(R.id.commSettingButton);// 通讯参数
		this.commSettingButton.setOnClickListener(this);
		this.sharedPreferences = getActivity().getSharedPreferences("mySharepreferenceName", Context.MODE_PRIVATE);

		this.titleInterface.setRightButton("下一步", new SaveParamsClickListener(this));
		int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		int screenEight = getActivity().getWindowManager().getDefaultDisplay().getHeight();

		// loadSettings writes into the EditTexts and initView styles the buttons, so both must
		// stay after the findViewById calls above.
		loadSettings();
		initView(view);
	}
}
