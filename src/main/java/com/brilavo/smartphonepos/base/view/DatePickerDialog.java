/*
 * Builds the whole dialog in code as a white vertical column holding a centred title, a DatePicker
 * started at the given date and a confirm button. Callers pass and receive a 1-12 month. The
 * constructor converts it to the picker's 0-11 month, and the click converts it back, so the
 * 0-based form never leaves this class. Nothing reaches the listener unless confirm is pressed.
 */
package com.brilavo.smartphonepos.base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.sxnx.R;

import java.util.Locale;

/**
 * A bottom date picker: a title, the date wheels and a confirm button that hands the date to
 * the listener as "yyyy", "MM", "dd" (month 1-12, both zero-padded) and closes.
 */
public class DatePickerDialog extends Dialog {

    public interface DateSelectListener {
        void onDateSelected(String year, String month, String day);
    }

    private final DatePicker picker;

    /**
     * month is 1-12; the dialog is as wide as screenWidth.
     */
    public DatePickerDialog(Context context, final DateSelectListener listener, int year, int month, int day,
                            int screenWidth, int screenHeight, String title) {
        super(context, R.style.dialogstyle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(0xFF333333);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, 20, 0, 20);
        root.addView(titleView);

        picker = new DatePicker(context);
        // DatePicker months are 0-based, so a month of 3 is set as 2.
        picker.init(year, month - 1, day, null);
        root.addView(picker);

        Button ok = new Button(context);
        ok.setText(R.string.sure);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus first makes the picker take a value still being typed into one of
                // its fields before the getters read it.
                picker.clearFocus();
                // Locale.ROOT keeps ASCII digits whatever the device language. For example, picker
                // month 2 goes out as "03" and day 7 as "07".
                listener.onDateSelected(String.format(Locale.ROOT, "%04d", picker.getYear()),
                        String.format(Locale.ROOT, "%02d", picker.getMonth() + 1),
                        String.format(Locale.ROOT, "%02d", picker.getDayOfMonth()));
                dismiss();
            }
        });
        root.addView(ok);

        // A screenWidth of 0 or less falls back to MATCH_PARENT, and the height always wraps the
        // content.
        setContentView(root, new ViewGroup.LayoutParams(screenWidth > 0 ? screenWidth
                : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
