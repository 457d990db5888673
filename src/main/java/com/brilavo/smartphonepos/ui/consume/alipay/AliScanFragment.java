/*
 * Lets the user type a payment code and hands it back to the hosting activity as its result.
 * onViewCreated binds the views, applies the app typeface and screen-proportional sizes, registers
 * this fragment as the click listener for the confirm and clear controls, and presets the result
 * to canceled. Confirming with a trimmed code of at least 13 characters sets RESULT_OK with the
 * code under the extra key "code" and finishes the activity. Shorter input shows a toast and keeps
 * the screen open. refreshData puts the title text through titleInterface when one is set.
 */
package com.brilavo.smartphonepos.ui.consume.alipay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ScreenSizes;
import com.brilavo.smartphonepos.util.ScreenUtil;

public class AliScanFragment extends BaseFragment implements View.OnClickListener {

	private AppData appData;

	private RelativeLayout inputLayout;

	private TextView tipText;

	private EditText editText;

	private LinearLayout clearLayout;

	private ImageView tipImage;

	private Button sureButton;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clearLayout:
			// Clearing only empties the text; it does not change the preset result.
			editText.setText("");
			break;
		case R.id.sureButton:
			String code = editText.getText().toString().trim();
			// Length is checked after trimming, so " 1234567890123 " (13 digits) passes, while 12
			// digits or spaces alone show the toast.
			if (code.length() < 13) {
				showToast(getString(R.string.please_enter_right_code), 3000);
			} else {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The caller reads the code back from the result intent under the key "code".
				bundle.putString("code", code);
				intent.putExtras(bundle);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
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
		return inflater.inflate(R.layout.alipay_scan_input_fragment, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Consumes only the first back press (repeat count 0), and only when a child fragment is on
	 * the back stack, popping one entry. Returning false lets the activity handle back normally.
	 */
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
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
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

		appData = (AppData) getActivity().getApplication();

		tipImage = (ImageView) view.findViewById(R.id.tipImageView);
		inputLayout = (RelativeLayout) view.findViewById(R.id.inputLayout);
		sureButton = (Button) view.findViewById(R.id.sureButton);
		editText = (EditText) view.findViewById(R.id.editTextView);
		tipText = (TextView) view.findViewById(R.id.tipTxtView1);
		clearLayout = (LinearLayout) view.findViewById(R.id.clearLayout);

		applyTypeface();
		applyLayoutSizes();

		sureButton.setOnClickListener(this);
		clearLayout.setOnClickListener(this);

		// Presetting RESULT_CANCELED means that leaving by back or by the title button reports
		// cancellation unless confirm succeeded.
		getActivity().setResult(Activity.RESULT_CANCELED);
	}

	/**
	 * The tip image is 59.2% of screen width, and its height is 1.282 times that width; with
	 * screenWidth 1080 the width is (int)639.36 = 639 and the height is (int)819.198 = 819.
	 * Tablets also get a scaled button height and scaled text sizes.
	 */
	private void applyLayoutSizes() {
		ViewGroup.LayoutParams layoutParams = tipImage.getLayoutParams();
		layoutParams.width = (int) (AppData.screenWidth * 0.592f);
		layoutParams.height = (int) (layoutParams.width * 1.282f);

		/* 平板处理 */
		if (ScreenUtil.isTablet(getActivity())) {
			layoutParams = sureButton.getLayoutParams();
			layoutParams.height = (int) ScreenUtil.scaleTextSize(getActivity(), 0.078f);

			tipText.setTextSize(ScreenUtil.scaleTextSize(getActivity(), 0.021f));
			editText.setTextSize(ScreenUtil.scaleTextSize(getActivity(), 0.04f));
			float size = ScreenSizes.getMediumSize(getActivity());
			sureButton.setTextSize(size);
		}
	}

	private void applyTypeface() {
		Typeface typeface = AppData.typeface;
		// The input keeps its default font when no app typeface is loaded.
		if (typeface != null) {
			editText.setTypeface(typeface);
		}
	}

	@Override
	public void refreshData() {
		if (titleInterface != null) {
			titleInterface.setTitle(getString(R.string.smbcg));
		}
	}
}
