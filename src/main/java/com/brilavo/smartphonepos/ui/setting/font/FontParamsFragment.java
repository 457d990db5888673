/*
 * Shows a preview of sample order fields and lets the user pick a font size step on a labeled seek
 * bar. onViewCreated looks up the five preview TextViews and the seek bar, then setupViews reads
 * the stored step from SecurePrefs under "font_text_size", scales the previews, sets the seek
 * bar's labels and range, and attaches a FontSeekBarListener. That listener shares this fragment's
 * view fields, the base size and the same prefs object. The fields must therefore be assigned
 * before setupViews runs, since both it and the listener dereference them.
 */
package com.brilavo.smartphonepos.ui.setting.font;

import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.storage.SecurePrefs;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ScreenSizes;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.widget.TextSeekBar;

public class FontParamsFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * FontSeekBarListener reads this field and the five preview texts below directly, so they need
	 * at least package access.
	 */
	TextSeekBar seekBar;

	TextView orderText;
	TextView typeText;
	TextView amountText;
	TextView realAmountText;
	TextView dateText;

	public FontParamsFragment() {
		super();
	}

	// Fills the preview texts and scales them by the stored font size step
	private void setupViews() {

		SecurePrefs prefs = new SecurePrefs(getActivity(),
				"sharedpreferencesName");

		// The ScreenUtil result is divided by AppData.screenDensity and then passed as a dip size
		// below, giving the unscaled base size shared with the listener.
		float originalSize = ScreenUtil.scaleTextSize(getActivity(),
				0.0328F) / AppData.screenDensity;

		orderText.setText("订单编号：115XXXXX");
		typeText.setText("消费");
		amountText.setText("应付:￥0.01");
		realAmountText.setText("实收:￥0.01");
		dateText.setText("2019-10-08 00:00:00");

		// With nothing stored the step is 0, which gives a rate of exactly 1.0, so the previews
		// keep the base size.
		int position = prefs.getInt("font_text_size", 0);

		// The rate grows linearly from 1.0 at step 0 to 1.5 at the last step; with five labels the
		// divisor is 4, so step 2 gives 1 + 0.5 * 2 / 4 = 1.25.
		float rate = 1.0f + 0.5f * position / (ScreenSizes.labels.length - 1);

		orderText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, originalSize * rate);
		typeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, originalSize * rate);
		amountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, originalSize * rate);
		realAmountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, originalSize
				* rate);
		dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, originalSize * rate);

		seekBar.setLabels(ScreenSizes.labels, ScreenSizes.fontSizes);

		// Max is labels.length - 1 so each position maps to one label, and it matches the divisor
		// above, which the listener reads back through getMax().
		seekBar.setMax(ScreenSizes.labels.length - 1);
		seekBar.setProgress(position);

		// The listener is attached only after setProgress, so restoring the stored step here does
		// not go through FontSeekBarListener.
		seekBar.setOnSeekBarChangeListener(new FontSeekBarListener(this,
				originalSize, prefs));
	}

	@Override
	protected void processMessage(Message msg) {

		switch (msg.what) {
		case 4027:
		case 4067: {
			int response = msg.arg1;
			break;
		}

		}
	}

	@Override
	public void refreshData() {
		// The null check lets this run before a title host has been attached.
		if (titleInterface != null) {
			titleInterface.setTitle(getString(R.string.font_text_size));
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_fontsize_params, container,
				false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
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
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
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
	protected void initView(View v) {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		{
			orderText = (TextView) view.findViewById(R.id.orderTextView);
			typeText = (TextView) view.findViewById(R.id.typeTextView);
			amountText = (TextView) view.findViewById(R.id.amtTextView);
			realAmountText = (TextView) view.findViewById(R.id.realAmtTextView);
			dateText = (TextView) view.findViewById(R.id.dateTextView);

			seekBar = (TextSeekBar) view.findViewById(R.id.mSeekBar);
		}

		// titleInterface is dereferenced here without a null check, so the host must have set it
		// before the view is created.
		titleInterface.setLeftVisible(false);

		setupViews();

		titleInterface.setLeftVisible(false);

		initView(view);
	}
}
