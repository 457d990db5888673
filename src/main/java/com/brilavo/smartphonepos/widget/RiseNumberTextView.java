/*
 * TextView holding the state that the rise-number update listeners read and write: the
 * DecimalFormat, an animating flag those listeners set to 0 when an animation finishes, and an
 * optional end listener.
 */
package com.brilavo.smartphonepos.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

public class RiseNumberTextView extends TextView implements RiseNumberBase {
    static final int[] thresholds = new int[]{9, 99, 999, 9999, 99999, 999999, 9999999, 99999999, 999999999, Integer.MAX_VALUE};

    DecimalFormat format;
    int animating = 0;
    private long duration = 1500;
    private int decimals = 2;
    EndListener endListener = null;

    public RiseNumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Two decimals with at least one integer digit, so 3.5 shows as 3.50. Only set after
        // inflation.
        format = new DecimalFormat("##0.00");
    }

    public void setOnEnd(EndListener listener) {
        endListener = listener;
    }

    public interface EndListener {
        void onEnd();
    }
}
