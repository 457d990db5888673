/*
 * Checks a start date picked in the date dialog against the fragment's today string. A date later
 * than today is refused with a toast. Otherwise the date is written to startView and copied into
 * startTime.
 */
package com.brilavo.smartphonepos.ui.taccount;

import com.brilavo.smartphonepos.base.view.DatePickerDialog;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ToastUtil;

// 选择起始日期
class FilterStartDateListener implements DatePickerDialog.DateSelectListener {

	final FilterFragment fragment;
	
	FilterStartDateListener(FilterFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onDateSelected(String year, String month, String day) {
		// Joining the year, month and day parts of both dates into one digit string lets a numeric
		// comparison order them. This relies on today using '-' separators and on both dates
		// padding month and day the same way.
		String today = fragment.today.split("-")[0] + fragment.today.split("-")[1] + fragment.today.split("-")[2];
		Long now = Long.parseLong(year + month + day);
		if (now > Long.parseLong(today)) {
			// 起始日期晚于当前日期
			ToastUtil.show(fragment.getActivity(), fragment.getString(R.string.start_less_now));
			return;
		}
		
		fragment.startView.setText(year + "-" + month
				+ "-" + day);
		// 起始日期变化
		fragment.startTime = fragment.startView.getText().toString();
	}

}
