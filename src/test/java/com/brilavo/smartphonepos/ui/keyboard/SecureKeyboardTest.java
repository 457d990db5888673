/*
 * Robolectric test of the secure keyboard on the password page of ManageActivity. Touching the
 * EditView shows the SKeyboardView, and a helper finds keys of the layout currently shown by their
 * labels and passes their codes to the field's onKey. Labels are looked up only in the current
 * layout, so the presses must switch layouts before typing their keys.
 */
package com.brilavo.smartphonepos.ui.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.sysmanage.ManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** On the secure keyboard a touched field takes the keys of the number, letter and symbol layouts. */
@RunWith(RobolectricTestRunner.class)
public class SecureKeyboardTest {

    /** Presses the key of the shown layout that carries this label. */
    private static void press(SKeyboardView keyboard, EditView input, String label) {
        for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
            // key.label is a CharSequence and may be null, so it is compared through
            // String.valueOf.
            if (label.equals(String.valueOf(key.label))) {
                // The key is fed straight to the field, as the keyboard would on a press.
                input.onKey(key.codes[0], key.codes);
                return;
            }
        }
        // A label missing from the shown layout fails the test at once.
        throw new AssertionError("no key " + label);
    }

    @Test
    public void touchedPasswordFieldTypesDigitsLettersAndSymbols() {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ManageActivity.class).putExtra("page", 1);
        ManageActivity activity = Robolectric.buildActivity(ManageActivity.class, it).setup().get();
        EditView input = activity.findViewById(R.id.new_pwd);
        SKeyboardView keyboard = activity.findViewById(R.id.keyboard_view);
        long t = SystemClock.uptimeMillis();
        // A down and up on the field is the touch that has to bring up the keyboard.
        input.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        input.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(input.isShowing());

        // Trace: "1" and "2" give "12", 删除 deletes back to "1", ABC switches to letters, "a" gives
        // "1a", 大写 shifts so "B" gives "1aB", 符号 switches to symbols and "%" gives "1aB%".
        for (String label : new String[] {"1", "2", "删除", "ABC", "a", "大写", "B", "符号", "%"}) {
            press(keyboard, input, label);
        }
        assertEquals("1aB%", input.getText().toString());
    }
}
