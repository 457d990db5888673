/*
 * Filter screen with status and period radio groups plus start and end date fields. Initial
 * selections and dates come from the arguments, and a missing date falls back to today in
 * yyyy-MM-dd. Tapping a date field parses its text with splitToInts and opens a DatePickerDialog
 * at the bottom of the screen, seeded with that date. The listener classes receive selection and
 * date changes. Confirm and cancel are wired into the host's title bar in refreshData.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.base.view.DatePickerDialog;
import com.brilavo.smartphonepos.base.view.FlowRadioGroup;
import com.brilavo.smartphonepos.sxnx.R;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FilterFragment extends BaseFragment implements View.OnClickListener {

	private 	FlowRadioGroup statusGroup;
	private 	FlowRadioGroup typeGroup;
	int statusCheckedId;
	int typeCheckedId;
	TextView startView;
	TextView endView;
	private Format dateFormat;
	private DatePickerDialog datePicker;
	private int screenWidth;
	private int screenHeight;
	String startTime = "";
	String endTime = "";
	String today;
	private String currentDateText;
	private int[] selectedDate;

	/**
	 * Always returns five slots, with zeros for unused parts or for null or empty input. For
	 * example "7-8-9" split on "-" gives {7, 8, 9, 0, 0}. More than five parts throws
	 * ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
	 */
	public static int[] splitToInts(String strParam, String regex) {
		int[] ints = { 0, 0, 0, 0, 0 };
		if (strParam != null && strParam.length() > 0) {
			String[] strings = strParam.split(regex);
			int j = 0;
			for (String s : strings) {
				ints[j++] = Integer.valueOf(s);
			}
		}
		return ints;
	}

	@Override
	public void refreshData() {
		titleInterface.setTitle(getString(R.string.filter));
		titleInterface.setTitleRes(getResources().getColor(R.color.main_color));
		titleInterface.setLeftVisible(true);
		titleInterface.setLeftButton("", null);
		titleInterface.setRightButton(getString(R.string.confirm), new ConfirmClickListener(this));
		titleInterface.setRightClickListener(new CancelClickListener(this));		
	}
	
	@Override
	protected void initView(View view) {
		// Fits three items per row in the screen width minus 40dp. At 1080px and density 3, (1080
		// - 120) / 3 = 320px.
		int itemWidth = (AppData.screenWidth - (int) (40 * AppData.screenDensity)) / 3;
		for (int i = 0; i < statusGroup.getChildCount(); i++) {
			View child = statusGroup.getChildAt(i);
			if (child != null) {
				child.getLayoutParams().width = itemWidth;
			}
		}
		// three items per row, 40dp per row
		statusGroup.getLayoutParams().height = (int) (((statusGroup.getChildCount() - 1) / 3 + 1) * 40 * AppData.screenDensity);
		for (int i = 0; i < typeGroup.getChildCount(); i++) {
			View child = typeGroup.getChildAt(i);
			if (child != null) {
				child.getLayoutParams().width = itemWidth;
				// In an English locale each type item is made 50dp tall.
				if ("en".equals(getResources().getConfiguration().locale.getLanguage())) {
					child.getLayoutParams().height = (int) (50 * AppData.screenDensity);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the start and end views register this listener, so one of these cases always sets
		// datePicker before it is used below.
		switch (v.getId()) {
			case R.id.start: {
				currentDateText = startView.getText().toString();
				selectedDate = splitToInts(this.currentDateText, "-");
				datePicker = new DatePickerDialog(getActivity(), new FilterStartDateListener(this),
						selectedDate[0], selectedDate[1], selectedDate[2], this.screenWidth, this.screenHeight, getString(R.string.starttime));
				break;
			}
			case R.id.end: {
				currentDateText = endView.getText().toString();
				selectedDate = splitToInts(this.currentDateText, "-");
				datePicker = new DatePickerDialog(getActivity(), new FilterEndDateListener(this),
						selectedDate[0], selectedDate[1], selectedDate[2], this.screenWidth, this.screenHeight, getString(R.string.endtime));
				break;
			}
		}
		
		Window dialogWindow = datePicker.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.dialogstyle); 
		if (datePicker.isShowing()) {
			datePicker.dismiss();
		}
		datePicker.setCancelable(true);
		datePicker.show();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_fliter, null, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		statusGroup = (FlowRadioGroup) view.findViewById(R.id.ll_status);
		typeGroup = (FlowRadioGroup) view.findViewById(R.id.ll_type);
		startView = (TextView) view.findViewById(R.id.start);
		endView = (TextView) view.findViewById(R.id.end);
		// This pattern matches the "-" split used in onClick, so the year, month and day land in
		// slots 0 to 2.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		startTime = getArguments().getString("starttime");
		endTime = getArguments().getString("endtime");
		statusGroup.setOnCheckedChangeListener(new FilterStatusListener(this));
		typeGroup.setOnCheckedChangeListener(new FilterPeriodListener(this));
		// A missing "status" or "type" argument makes getInt return 0.
		statusGroup.check(getArguments().getInt("status"));
		typeGroup.check(getArguments().getInt("type"));
		today = dateFormat.format(new Date());
		if (TextUtils.isEmpty(startTime)) {
			startView.setText(today);
		} else {
			startView.setText(startTime);
		}
		if (TextUtils.isEmpty(endTime)) {
			endView.setText(today);
		} else {
			endView.setText(endTime);
		}
		startView.setOnClickListener(this);
		endView.setOnClickListener(this);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// These pixel sizes are passed to the date picker. initView uses AppData's screen values
		// instead.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Runs last because it resizes statusGroup and typeGroup, which are looked up above.
		initView(view);
	}

}
