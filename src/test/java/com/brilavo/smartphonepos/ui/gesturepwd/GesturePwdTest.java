/*
 * Robolectric tests of the gesture password screen, driven through SetGesturePwdActivity. A helper
 * sweeps the pattern view with synthetic touch events, covering a chosen part of its width and
 * height, and another reads the warning text. One test sets a gesture over two matching drawings
 * and then closes it by drawing it again; the other checks that a correct drawing after four wrong
 * ones still closes the gesture and leaves the stored password in place. Results are read from
 * PrefsStore keys "gesture_status" and "gesture".
 */
package com.brilavo.smartphonepos.ui.gesturepwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A gesture password is set by drawing it twice, then verified to close it. */
@RunWith(RobolectricTestRunner.class)
public class GesturePwdTest {

    /** Sweeps the pattern view line by line over the given shares of its height and width, as a finger would. */
    private static void draw(Activity activity, float share, float widthShare) {
        View view = activity.findViewById(R.id.mPointLineView);
        long t = SystemClock.uptimeMillis();
        // Every event reuses the same timestamp t; the sweep starts with a press at the top-left
        // corner.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        int w = (int) (view.getWidth() * widthShare);
        int h = (int) (view.getHeight() * share);
        boolean right = true;
        // Rows 3 px apart, the direction flipping each row like a zigzag: with w = 100, row 0 runs
        // x = 0..99 and row 3 runs x = 100..1 (w - i). A share of 1 on both axes passes over the
        // whole view; smaller shares cover fewer of its points.
        for (int y = 0; y < h; y += 3) {
            for (int i = 0; i < w; i += 3) {
                int x = right ? i : w - i;
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
            }
            right = !right;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, h, 0));
        // Lets the activity react to the finished drawing before the caller reads the warning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String warning(Activity activity) {
        return ((TextView) activity.findViewById(R.id.warmTxtView1)).getText().toString();
    }

    @Test
    public void setByDrawingTwiceThenVerifiedToClose() {
        Activity set = Robolectric.buildActivity(SetGesturePwdActivity.class).setup().get();
        // A sweep over only 40% of the width is expected to show warm_pwd_tip1.
        draw(set, 1f, 0.4f);
        assertEquals(set.getString(R.string.warm_pwd_tip1), warning(set));
        draw(set, 1f, 1f);
        // A second drawing that covers only 60% of the height differs from the first full one and
        // is expected to show warm_pwd_tip2.
        draw(set, 0.6f, 1f);
        assertEquals(set.getString(R.string.warm_pwd_tip2), warning(set));
        // Setting ends on this full sweep, the same as the first accepted drawing.
        draw(set, 1f, 1f);
        assertTrue(set.isFinishing());
        assertTrue(PrefsStore.getBoolean(set, "gesture_status", false));
        assertTrue(PrefsStore.getString(set, "gesture", "").length() >= 4);

        // These extras open the same activity to verify the stored gesture and close it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetGesturePwdActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("change", true);
        intent.putExtra("close", true);
        Activity close = Robolectric.buildActivity(SetGesturePwdActivity.class, intent).setup().get();
        draw(close, 1f, 1f);
        assertTrue(close.isFinishing());
        // Default true, so false can only come from the stored value.
        assertFalse(PrefsStore.getBoolean(close, "gesture_status", true));
    }

    /** After four wrong patterns the last try still takes the right one: the gesture closes, no one is logged out. */
    @Test
    public void rightPatternOnTheLastTryClosesWithoutLogout() {
        Activity set = Robolectric.buildActivity(SetGesturePwdActivity.class).setup().get();
        draw(set, 1f, 1f);
        draw(set, 1f, 1f);
        assertTrue(PrefsStore.getBoolean(set, "gesture_status", false));
        // A stored login password, checked later to see that nothing cleared it.
        PrefsStore.putString(set, "password", "123456");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetGesturePwdActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("change", true);
        intent.putExtra("close", true);
        Activity close = Robolectric.buildActivity(SetGesturePwdActivity.class, intent).setup().get();
        // Four partial sweeps, each differing from the stored full gesture.
        for (int i = 0; i < 4; i++) {
            draw(close, 0.6f, 1f);
        }
        assertFalse(close.isFinishing());
        draw(close, 1f, 1f);
        assertTrue(close.isFinishing());
        // No screen was started, so no login page opened, and the password is still stored.
        assertEquals(null, shadowOf(close).getNextStartedActivity());
        assertEquals("123456", PrefsStore.getString(close, "password", ""));
        assertFalse(PrefsStore.getBoolean(close, "gesture_status", true));
    }
}
