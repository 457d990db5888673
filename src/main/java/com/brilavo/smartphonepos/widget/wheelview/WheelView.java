/*
 * Keeps one current index into an AbstractWheelTextAdapter and shows five rows centred on it,
 * building every row anew from the adapter after each change. The wheel takes all touches itself.
 * A vertical drag past the touch slop becomes whole-row calls to setCurrentItem, and a release
 * with no drag is a tap mapped to the row under the finger. An observer registered by
 * setViewAdapter clamps the index and rebuilds when the adapter's clearCaches runs.
 */
package com.brilavo.smartphonepos.widget.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: it shows the current item of its adapter in the middle row with the
 * items before and after it above and below. Dragging moves the current item one step for each row
 * height dragged (down shows earlier items); a tap on a row reports that row's index to the
 * clicking listeners. The current item always lies within the adapter's items.
 */
public class WheelView extends LinearLayout {
    /**
     * This is odd, so row 2 is the middle row showing currentItem, with two rows on each side.
     */
    private static final int VISIBLE_ITEMS = 5;

    private AbstractWheelTextAdapter viewAdapter;
    private int currentItem = 0;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();

    private final int touchSlop;
    private float downY;
    private float lastY;
    private boolean scrolling;

    /**
     * Runs on the adapter's clearCaches. The count may have shrunk, so the index is clamped again,
     * without telling the changing listeners.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            currentItem = clamp(currentItem);
            rebuildItems();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        // Unregistering keeps the old adapter's clearCaches from rebuilding this wheel.
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        currentItem = clamp(currentItem);
        rebuildItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves to index, held within the adapter's items; the changing listeners hear of a move.
     * With no items the wheel stays at 0.
     */
    public void setCurrentItem(int index) {
        int newItem = clamp(index);
        // Only a real change is reported: setCurrentItem(-5) while at 0 clamps to 0 and tells no
        // one.
        if (newItem != currentItem) {
            int old = currentItem;
            currentItem = newItem;
            // Iterating over a copy lets a listener add listeners during the callback.
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, newItem);
            }
        }
        rebuildItems();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    private int clamp(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count <= 0) {
            return 0;
        }
        // With 10 items, index 12 gives 9 and index -3 gives 0.
        return Math.max(0, Math.min(index, count - 1));
    }

    /** The adapter index shown in row position (0 at the top), or -1 for an empty row. */
    private int indexOfRow(int position) {
        // With currentItem 0, rows 0 to 4 ask for indices -2 to 2, so the top two rows are empty;
        // with 10 items and currentItem 9, the bottom two are.
        int index = currentItem - VISIBLE_ITEMS / 2 + position;
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        return index >= 0 && index < count ? index : -1;
    }

    private void rebuildItems() {
        removeAllViews();
        if (viewAdapter == null) {
            return;
        }
        // The current item's row is inflated only to learn a row height. It is measured with
        // unspecified specs (0) and never added.
        View sample = viewAdapter.getItemsCount() > 0 ? viewAdapter.getItem(currentItem, null, this) : null;
        int rowHeight = 0;
        if (sample != null) {
            sample.measure(0, 0);
            rowHeight = sample.getMeasuredHeight();
        }
        for (int position = 0; position < VISIBLE_ITEMS; position++) {
            int index = indexOfRow(position);
            View row = index >= 0 ? viewAdapter.getItem(index, null, this) : null;
            if (row == null) {
                row = new View(getContext());
                // Blank rows get the sample's height, so the current item stays in the middle row
                // near either end of the list. With no items, that height is 0.
                row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
            }
            addView(row);
        }
    }

    private float rowHeight() {
        if (getChildCount() > 0 && getChildAt(0).getHeight() > 0) {
            return getChildAt(0).getHeight();
        }
        // Before layout, the wheel's height is split five ways. The value 1 keeps the division in
        // onTouchEvent off zero when neither height is known.
        return getHeight() > 0 ? (float) getHeight() / VISIBLE_ITEMS : 1f;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Every touch goes to onTouchEvent, so the rows themselves never receive touches.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return false;
        }
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                lastY = y;
                scrolling = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling && Math.abs(y - downY) > touchSlop) {
                    scrolling = true;
                    for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                        listener.onScrollingStarted(this);
                    }
                }
                if (scrolling) {
                    float height = rowHeight();
                    // Steps are whole rows measured from lastY, truncated toward zero. With 40 px
                    // rows, moving 95 px down gives 2 steps; lastY advances 80, and the 15 px left
                    // over counts toward the next step.
                    int steps = (int) ((y - lastY) / height);
                    if (steps != 0) {
                        lastY += steps * height;
                        // A downward move (positive steps) lowers the index; at either end,
                        // setCurrentItem's clamp holds it still.
                        setCurrentItem(currentItem - steps);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (scrolling) {
                    finishScrolling();
                } else {
                    // A release without a drag is a tap. performClick runs first, then the row
                    // under the finger becomes an adapter index, and an empty row (-1) reaches no
                    // clicking listener.
                    performClick();
                    int index = indexOfRow(rowAt(y));
                    if (index >= 0) {
                        for (OnWheelClickedListener listener : new ArrayList<>(clickingListeners)) {
                            listener.onItemClicked(this, index);
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    finishScrolling();
                }
                return true;
            default:
                return true;
        }
    }

    private void finishScrolling() {
        scrolling = false;
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    /** The row position under y, by the rows' bounds or, before layout, by equal row heights. */
    private int rowAt(float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getHeight() > 0 && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        // When no row's bounds contain y, y is divided by rowHeight and clamped to rows 0 to 4.
        // With 40 px rows, y 130 gives row 3 and y 500 gives row 4.
        int position = (int) (y / rowHeight());
        return Math.max(0, Math.min(position, VISIBLE_ITEMS - 1));
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
