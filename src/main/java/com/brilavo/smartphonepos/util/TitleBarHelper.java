/*
 * Adjusts the common title bar inside an activity's current layout by looking up its views by
 * fixed ids. Every method returns silently when the activity, argument or view is null, so it does
 * nothing on screens without that title bar. A view that has the id but is of another type causes
 * a ClassCastException at the cast.
 */
package com.brilavo.smartphonepos.util;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.sxnx.R;

/**
 * 默认Title Bar,只限于能被预期的构成的title bar
 * 注意, 此类只属于activity本事的扩展
 */
public class TitleBarHelper {

    /**
     * colorResId is a colour resource id, resolved through getColor, not a raw ARGB value.
     */
    public static void setTitleBarColor(Activity activity, int colorResId) {
        if (activity == null) {
            return;
        }

        LinearLayout layout = (LinearLayout) activity.findViewById(R.id.titleLayout);

        if (layout == null) {
            return;
        }

        if (layout != null) {
            layout.setBackgroundColor(activity.getResources().getColor(colorResId));
        }
    }

    public static void setLeftButtonListener(Activity activity, View.OnClickListener listener) {
        if (activity == null || listener == null) {
            return;
        }

        Button btn = (Button) activity.findViewById(R.id.leftButton);
        if (btn == null) {
            return;
        }

        btn.setOnClickListener(listener);
    }

    public static void setTitleText(Activity activity, String text) {
        if (activity == null || text == null) {
            return;
        }

        TextView tv = (TextView) activity.findViewById(R.id.titleView);
        if (tv == null) {
            return;
        }

        tv.setText(text);
        // Shows the view even if the layout hid it, so setting the text is enough to reveal the
        // title.
        tv.setVisibility(View.VISIBLE);
    }

}
