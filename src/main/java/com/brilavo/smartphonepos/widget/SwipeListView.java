package com.brilavo.smartphonepos.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows slide left under a horizontal drag to show a button strip of
 * rightViewWidth at their right end. A row let go past half that width stays open, else it closes;
 * starting a drag on another row closes the open one. setSwipeState(false) turns sliding off.
 */
public class SwipeListView extends ListView {
    private int rightViewWidth;
    private boolean swipeEnabled = true;
    private final int touchSlop;
    private float downX;
    private float downY;
    private int startScroll;
    private boolean swiping;
    private View touchedRow;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRightViewWidth(int width) {
        this.rightViewWidth = width;
    }

    public void setSwipeState(boolean enabled) {
        this.swipeEnabled = enabled;
        if (!enabled) {
            closeAllSwipes();
        }
    }

    /** Slides every shown row back closed. */
    public void closeAllSwipes() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).scrollTo(0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (swipeEnabled) {
            trackSwipe(ev);
            if (swiping) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipeEnabled && (trackSwipe(ev) || swiping)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Follows a horizontal drag on a row; true while the drag belongs to the row. */
    private boolean trackSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                int position = pointToPosition((int) downX, (int) downY);
                View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                if (row != touchedRow) {
                    closeAllSwipes();
                }
                touchedRow = row;
                startScroll = row == null ? 0 : row.getScrollX();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!swiping && touchedRow != null && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                }
                if (swiping) {
                    int scroll = Math.max(0, Math.min(rightViewWidth, startScroll - (int) dx));
                    touchedRow.scrollTo(scroll, 0);
                }
                return swiping;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    touchedRow.scrollTo(touchedRow.getScrollX() > rightViewWidth / 2 ? rightViewWidth : 0, 0);
                    return true;
                }
                return false;
            default:
                return swiping;
        }
    }
}
