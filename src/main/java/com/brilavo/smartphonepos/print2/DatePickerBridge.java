/*
 * Lets page script open a date picker that starts on today's date. The dialog reports its result
 * to a private DatePickHandler, which forwards it to parentHandler.
 */
package com.brilavo.smartphonepos.print2;

import android.app.Activity;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.brilavo.smartphonepos.dialog.DateTimePickerDialog;
import com.brilavo.smartphonepos.sxnx.R;

import java.util.Calendar;

public class DatePickerBridge {
    private Activity activity;
    Handler parentHandler;
    /**
     * Created with the bridge itself, so picked dates route back through this bridge's
     * parentHandler.
     */
    private Handler handler = new DatePickHandler(this);

    public DatePickerBridge(Activity ac, Handler _p) {
        this.activity = ac;
        this.parentHandler = _p;
    }

    @JavascriptInterface
    public void selectDate() {
        if (this.activity != null) {
            Calendar calendar = Calendar.getInstance();
            // Calendar fields 1, 2 and 5 are year, month and day of month; months count from 0, so
            // the third month gives 2 + 1 = 3, and no zero padding is added.
            DateTimePickerDialog dialog = new DateTimePickerDialog(this.activity, R.style.dialogstyle2, calendar.get(1) + "-" + (calendar.get(2) + 1) + "-" + calendar.get(5), 10, 10, 4350, this.handler);
            dialog.show();
        }
    }
}
