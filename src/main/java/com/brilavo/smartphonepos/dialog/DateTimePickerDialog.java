/*
 * Full-screen picker built from year, month and day wheels, plus an hour wheel when time is
 * enabled. It starts at a date parsed from a string and, on confirm, hands the chosen value to a
 * Handler as a message. onCreate builds every wheel and attaches listeners; those listeners read
 * the package-private wheels, adapters and dayItems directly, so these fields are shared state. A
 * year change rebuilds dayItems in place for the new month length, and scroll listeners
 * re-highlight the selected row through ListWheelAdapter. ConfirmClickListener formats and sends
 * the result, and CancelClickListener only closes the dialog.
 */
package com.brilavo.smartphonepos.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.dialog.base.BaseDialog;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ScreenSizes;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.widget.wheelview.AbstractWheelTextAdapter;
import com.brilavo.smartphonepos.widget.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class DateTimePickerDialog extends BaseDialog {
    private int hourIndex;
    private TextView titleView;
    private boolean hourEnabled = false;
    private int xValue;
    private int yValue;
    /**
     * Receives the formatted date string, under the code in what, when the user confirms.
     */
    Handler handler;
    private String title;
    String[] days;
    private String initialValue;
    private int yearIndex;
    private int monthIndex;
    private int dayIndex;
    private Button cancelButton;
    private List<String> monthNames;
    /**
     * Day labels shown by dayAdapter. The adapter holds this same list, so listeners clear and
     * refill it rather than replace it.
     */
    List<String> dayItems;
    private ListWheelAdapter hourAdapter;
    WheelView hourWheel;
    /**
     * When set, adds the hour wheel and expects the initial string as a date, a space and
     * hour:minute. The result then ends in HH:00.
     */
    boolean showTime = false;
    int what;
    ListWheelAdapter yearAdapter;
    ListWheelAdapter dayAdapter;
    WheelView yearWheel;
    ListWheelAdapter monthAdapter;
    WheelView dayWheel;
    WheelView monthWheel;
    private View hourLine;
    private Button sureButton;

    /**
     * Date-only picker. The initial string is expected as year/month/day, with slashes or dashes.
     */
    public DateTimePickerDialog(Context context, int theme, String s, int x, int y, int what, Handler handler) {
        super(context, theme);
        this.handler = handler;
        this.what = what;
        initialValue = s;
        xValue = x;
        yValue = y;
    }

    /**
     * The last flag sets showTime, which adds the hour wheel and changes both the parsed and the
     * produced format.
     */
    public DateTimePickerDialog(Context context, int theme, String s, int x, int y, int what, Handler handler, boolean s2) {
        super(context, theme);
        this.handler = handler;
        this.what = what;
        initialValue = s;
        xValue = x;
        yValue = y;
        showTime = s2;
    }

    /**
     * Stores hourEnabled only; showTime stays false, so this form shows a date-only picker.
     */
    public DateTimePickerDialog(Context context, int theme, String s, int x, int y, int what, boolean hourEnabled, Handler handler) {
        super(context, theme);
        this.handler = handler;
        this.what = what;
        initialValue = s;
        xValue = x;
        yValue = y;
        this.hourEnabled = hourEnabled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_time_dialog);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // -1 is MATCH_PARENT, so the dialog window fills the screen in both directions.
        params.width = -1;
        params.height = -1;
        getWindow().setAttributes(params);
        titleView = (TextView) findViewById(R.id.titleTextView);
        sureButton = (Button) findViewById(R.id.sureButton);
        cancelButton = (Button) findViewById(R.id.canButton);
        yearWheel = (WheelView) findViewById(R.id.hoursView);
        monthWheel = (WheelView) findViewById(R.id.minuteView);
        dayWheel = (WheelView) findViewById(R.id.secondView);
        hourWheel = (WheelView) findViewById(R.id.fourthView);
        hourLine = findViewById(R.id.fourthLine);
        // The hour wheel and its divider start hidden and are shown only when showTime is set.
        hourWheel.setVisibility(View.GONE);
        hourLine.setVisibility(View.GONE);
        if (title != null) titleView.setText(title);
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        // DAY_OF_MONTH is 1-based while wheel indexes are 0-based. Calendar.MONTH is already
        // 0-based, so it needs no change.
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH) - 1;
        // One entry per year from 2016 through the current year, oldest first. For example, a
        // current year ten past 2015 gives ten entries, and the last one is the current year.
        String[] yearItems = new String[currentYear - 2015];
        for (int i = 0; i < yearItems.length; i++) {
            yearItems[i] = (currentYear - yearItems.length + 1 + i) + "";
        }
        String[] dateParts;
        // Maps the initial string to wheel indexes: the year as an offset from the first list
        // entry, month and day minus one, and the hour as written. Example: an initial year two
        // past the first entry gives year index 2.
        try {
            if (showTime) {
                String[] parts = initialValue.split(" ");
                dateParts = parts[0].replace("-", "/").split("/");
                Log.e("haha", "year = " + Integer.parseInt(dateParts[0]) + " : " + Integer.parseInt(yearItems[0]));
                yearIndex = Integer.parseInt(dateParts[0]) - Integer.parseInt(yearItems[0]);
                monthIndex = Integer.parseInt(dateParts[1]) - 1;
                dayIndex = Integer.parseInt(dateParts[2]) - 1;
                hourIndex = Integer.parseInt(parts[1].split(":")[0]);
            } else {
                dateParts = initialValue.replace("-", "/").split("/");
                yearIndex = Integer.parseInt(dateParts[0]) - Integer.parseInt(yearItems[0]);
                monthIndex = Integer.parseInt(dateParts[1]) - 1;
                dayIndex = Integer.parseInt(dateParts[2]) - 1;
            }
        } catch (Exception e) {
            yearIndex = yearItems.length - 1;
            monthIndex = currentMonth;
            dayIndex = currentDay;
            hourIndex = 0;
            e.printStackTrace();
        }
        if (showTime) {
            hourWheel.setVisibility(View.VISIBLE);
            hourLine.setVisibility(View.VISIBLE);
            List<String> hours = new ArrayList<>();
            // Builds 24 labels, each an hour number plus a one-character suffix, so the wheel
            // index equals the hour sent on confirm.
            for (int i = 0; i < 24; i++) hours.add(i + "\u65f6");
            hourAdapter = new ListWheelAdapter(getContext(), hours);
            hourWheel.setViewAdapter(hourAdapter);
            hourWheel.setCurrentItem(hourIndex);
            hourAdapter.setSelectedIndex(hourIndex);
            hourAdapter.setTextSize(18);
        }
        yearAdapter = new ListWheelAdapter(getContext(), Arrays.asList(yearItems));
        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setCurrentItem(yearIndex);
        yearAdapter.setSelectedIndex(yearIndex);
        yearAdapter.setTextSize(18);
        // Month labels come from a string resource array; the month wheel index plus one is the
        // month number used elsewhere.
        String[] monthArray = getContext().getResources().getStringArray(R.array.month_num);
        monthNames = new ArrayList<>();
        monthNames.addAll(Arrays.asList(monthArray));
        monthAdapter = new ListWheelAdapter(getContext(), monthNames);
        monthWheel.setViewAdapter(monthAdapter);
        monthWheel.setCurrentItem(monthIndex);
        monthAdapter.setSelectedIndex(monthIndex);
        monthAdapter.setTextSize(18);
        // The initial day count uses the chosen year and month. Later year or month
        // changes rebuild dayItems.
        days = new String[ScreenUtil.getDaysInMonth(Integer.parseInt(yearItems[0]) + yearIndex, monthIndex + 1)];
        // Labels are day numbers followed by a one-character suffix, which ConfirmClickListener
        // strips before parsing.
        for (int i = 0; i < days.length; i++) {
            days[i] = (i + 1) + "\u65e5";
        }
        dayItems = new ArrayList<>();
        dayItems.addAll(Arrays.asList(days));
        dayAdapter = new ListWheelAdapter(getContext(), dayItems);
        dayAdapter.setTextSize(18);
        dayWheel.setViewAdapter(dayAdapter);
        dayWheel.setCurrentItem(dayIndex);
        dayAdapter.setSelectedIndex(dayIndex);
        // Year changes rebuild dayItems through DayListUpdateListener. When a year scroll ends,
        // YearWheelScrollListener re-highlights the year and recentres the day wheel. Each of the
        // other listeners gets this dialog to act on.
        dayWheel.addScrollingListener(new WheelScrollListener(this));
        monthWheel.addChangingListener(new DayCountWheelChangedListener(this, yearItems));
        monthWheel.addScrollingListener(new DualWheelScrollListener(this));
        yearWheel.addScrollingListener(new YearWheelScrollListener(this));
        yearWheel.addChangingListener(new DayListUpdateListener(this, yearItems));
        sureButton.setOnClickListener(new ConfirmClickListener(this, yearItems));
        cancelButton.setOnClickListener(new CancelClickListener(this));
        // Measures one freshly built row at its natural size (0 is an unspecified measure spec).
        // lineView1's bottom margin and lineView2's top margin are then set to half of that row's
        // height.
        View item = yearAdapter.getItem(0, null, null);
        item.measure(0, 0);
        View line1 = findViewById(R.id.lineView1);
        View line2 = findViewById(R.id.lineView2);
        ((ViewGroup.MarginLayoutParams) line1.getLayoutParams()).bottomMargin = item.getMeasuredHeight() / 2;
        ((ViewGroup.MarginLayoutParams) line2.getLayoutParams()).topMargin = item.getMeasuredHeight() / 2;
    }

    /**
     * Wheel adapter over a list of labels. The row at selectedIndex is drawn in blue at normal
     * size and the others in dark grey at small size. It keeps the list reference it was given, so
     * changes to that list show up once the caches are cleared.
     */
    class ListWheelAdapter extends AbstractWheelTextAdapter {
        private int selectedIndex;
        private List<String> items;

        private ListWheelAdapter(Context context, List<String> items) {
            super(context, R.layout.month_item, 0);
            this.items = items;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        public View getItem(int position, View coverView, ViewGroup viewGroup) {
            View convertView = super.getItem(position, coverView, viewGroup);
            TextView item = (TextView) convertView.findViewById(R.id.textView1);
            item.setText(items.get(position));
            // Measures the height at the normal (selected) size and pins it, so every row keeps
            // one height even when drawn at the smaller size.
            if (coverView == null) {
                item.setTypeface(AppData.typeface);
                float size = ScreenSizes.getNormalSize(DateTimePickerDialog.this.getContext());
                item.setTextSize(size);
                item.measure(0, 0);
                item.getLayoutParams().height = item.getMeasuredHeight();
            }
            // The selected row is highlighted and drawn larger
            float size;
            if (selectedIndex == position) {
                item.setTextColor(Color.rgb(0, 161, 238));
                size = ScreenSizes.getNormalSize(DateTimePickerDialog.this.getContext());
            } else {
                item.setTextColor(Color.rgb(34, 34, 34));
                size = ScreenSizes.getSmallSize(DateTimePickerDialog.this.getContext());
            }
            item.setTextSize(size);
            return convertView;
        }

        /**
         * Returns empty because getItem writes each row's text itself.
         */
        @Override
        protected CharSequence getItemText(int index) {
            return "";
        }

        @Override
        protected void clearCaches() {
            super.clearCaches();
        }

        /**
         * Drops cached row views so they are rebuilt with the current selection and list contents.
         */
        public void refresh() {
            clearCaches();
        }

        /**
         * Only stores the index; rows already built keep their old colour and size until the
         * caches are cleared.
         */
        public void setSelectedIndex(int index) {
            selectedIndex = index;
        }
    }
}
