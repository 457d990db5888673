package com.brilavo.smartphonepos.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar with a label over each step: labels[i] is drawn above step i in a text size of
 * sizes[i] (in sp), so a font-size picker shows a small "A" at one end and a large one at the other.
 */
public class TextSeekBar extends SeekBar {
    private String[] labels = new String[0];
    private int[] sizes = new int[0];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextSeekBar(Context context) {
        this(context, null);
    }

    public TextSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLabels(String[] labels, int[] sizes) {
        this.labels = labels == null ? new String[0] : labels;
        this.sizes = sizes == null ? new int[0] : sizes;
        int top = 0;
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        for (int size : this.sizes) {
            top = Math.max(top, (int) (size * scaled));
        }
        setPadding(getPaddingLeft(), top + getPaddingBottom(), getPaddingRight(), getPaddingBottom());
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int steps = labels.length - 1;
        if (steps < 0) {
            return;
        }
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < labels.length; i++) {
            float x = getPaddingLeft() + (steps == 0 ? width / 2 : width * i / steps);
            paint.setTextSize((i < sizes.length ? sizes[i] : 16) * scaled);
            canvas.drawText(labels[i], x, getPaddingTop() - paint.descent(), paint);
        }
    }
}
