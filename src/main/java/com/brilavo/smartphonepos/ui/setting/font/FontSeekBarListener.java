/*
 * Reacts to moves of the font size seek bar: it recomputes the scale rate from the new progress,
 * resizes the five preview texts of the owning FontParamsFragment, saves the step and publishes
 * the rate to AppData.fontScale.
 */
package com.brilavo.smartphonepos.ui.setting.font;

import android.util.TypedValue;
import android.widget.SeekBar;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.storage.SecurePrefs;

class FontSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final float orignalSize;
	final FontParamsFragment fragment;
	final SecurePrefs prefs;
	FontSeekBarListener(FontParamsFragment fragment, float orignalSize,
			SecurePrefs prefs) {
		this.fragment = fragment;
		this.orignalSize = orignalSize;
		this.prefs = prefs;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		// Same formula as setupViews; with max 4, progress 4 gives 1 + 0.5 * 4 / 4 = 1.5.
		float rate = 1.0f + 0.5f * progress / fragment.seekBar.getMax();

		fragment.orderText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, orignalSize
				* rate);
		fragment.typeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, orignalSize
				* rate);
		fragment.amountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				orignalSize * rate);
		fragment.realAmountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, orignalSize
				* rate);
		fragment.dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				orignalSize * rate);

		// Saved on every change, whether or not fromUser is set, so the last position reached is
		// what gets stored.
		prefs.putInt("font_text_size", progress);

		AppData.fontScale = rate;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
