/*
 * A HorizontalScrollView that adds no behaviour: both constructors hand their arguments straight
 * to the platform class, so it scrolls exactly like a plain HorizontalScrollView.
 */
package com.brilavo.smartphonepos.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The horizontal scroller of CircleLayout's row of items (circle_widget_layout).
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
