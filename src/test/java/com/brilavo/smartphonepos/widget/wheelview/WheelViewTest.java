/*
 * Drives a WheelView over a ten-item text adapter and records every changing, scrolling and
 * clicking callback in one list. Each test therefore checks both the current item and the exact
 * order of events. Dragging needs a real layout, so that test measures the wheel 400 pixels wide
 * and sends touch events straight to it.
 */
package com.brilavo.smartphonepos.widget.wheelview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brilavo.smartphonepos.sxnx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The wheel's index rules: held within the items, moved one step a row dragged, taps by row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WheelViewTest {
    WheelView wheel;
    final List<String> events = new ArrayList<>();

    static class Items extends AbstractWheelTextAdapter {
        Items(Activity activity) {
            super(activity, R.layout.month_item, R.id.textView1);
        }

        @Override
        public int getItemsCount() {
            // Ten items, so the valid indexes are 0 to 9.
            return 10;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return "item" + index;
        }
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        wheel = new WheelView(activity);
        wheel.setViewAdapter(new Items(activity));
        wheel.addChangingListener((w, oldValue, newValue) -> events.add("changed " + oldValue + ">" + newValue));
        wheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView w) {
                events.add("started");
            }

            @Override
            public void onScrollingFinished(WheelView w) {
                events.add("finished at " + w.getCurrentItem());
            }
        });
        wheel.addClickingListener((w, index) -> events.add("clicked " + index));
    }

    private void layOut() {
        // Fixes the width at 400 and lets the wheel choose its own height, then lays it out at
        // that measured size.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, 400, wheel.getMeasuredHeight());
    }

    private void touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, at x 10 with no meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        wheel.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void currentItemStaysWithinTheItems() {
        wheel.setCurrentItem(3);
        // 25 is held to the last index, 9, and -4 to 0, each firing one change event.
        wheel.setCurrentItem(25);
        wheel.setCurrentItem(-4);
        assertEquals(0, wheel.getCurrentItem());
        assertEquals("[changed 0>3, changed 3>9, changed 9>0]", events.toString());
    }

    @Test
    public void draggingMovesOneStepPerRowAndTapReportsTheRow() {
        wheel.setCurrentItem(5);
        layOut();
        // Row height is read from the first child, which exists only after layout.
        int row = wheel.getChildAt(0).getHeight();
        events.clear();
        // Dragging down two and a half rows shows earlier items: 5 becomes 3.
        touch(MotionEvent.ACTION_DOWN, row * 2.5f);
        touch(MotionEvent.ACTION_MOVE, row * 4f);
        touch(MotionEvent.ACTION_MOVE, row * 5f);
        touch(MotionEvent.ACTION_UP, row * 5f);
        assertEquals(3, wheel.getCurrentItem());
        assertEquals("[started, changed 5>4, changed 4>3, finished at 3]", events.toString());
        events.clear();
        // A tap on the bottom row (two below the middle) reports item 5 and leaves the wheel where it is.
        layOut();
        touch(MotionEvent.ACTION_DOWN, row * 4.5f);
        // Down and up at one point with no move count as a tap, so no started or finished event
        // appears.
        touch(MotionEvent.ACTION_UP, row * 4.5f);
        assertEquals("[clicked 5]", events.toString());
        assertEquals(3, wheel.getCurrentItem());
    }
}
