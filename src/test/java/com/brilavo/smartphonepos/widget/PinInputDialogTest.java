/*
 * Builds a PinInputDialog on a Robolectric activity, hands it the twelve key values a PIN pad
 * sends, and reads back a byte layout of where each key button lies. The listener records events
 * in one list, so the test can check their order: creation, then the layout callback, then a key
 * press. Buttons are found by walking the dialog's view tree.
 */
package com.brilavo.smartphonepos.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dorvotro.sdk.interfaces.OnPinDialogListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The PIN pad dialog lays out the keys the PIN pad hands it and reports where each one lies. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PinInputDialogTest {

    /**
     * Reads one 16-bit big-endian field: eight bytes per key, two per field. For key 3, field 1
     * that is bytes 26 and 27, since 3 * 8 + 1 * 2 = 26. The assertions treat fields 0 to 3 as
     * left, top, right and bottom.
     */
    private static int at(byte[] layout, int key, int field) {
        int i = key * 8 + field * 2;
        return ((layout[i] & 0xff) << 8) | (layout[i + 1] & 0xff);
    }

    @Test
    public void laysOutTheKeysAndReportsTheirBounds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();
        PinInputDialog dialog = new PinInputDialog(activity, "6222****1234", "PIN", "0.01", new OnPinDialogListener() {
            @Override
            public void OnCreateOver() {
                events.add("created");
            }

            @Override
            public void OnPinInput(int keyCode) {
                events.add("key " + keyCode);
            }
        });
        // Key values as the PIN pad sends them: 1..9, a function key, 0, a function key.
        byte[] keys = {'1', '2', '3', '4', '5', '6', '7', '8', '9', 0x1b, '0', 0x0d};
        dialog.setPinpadLayout(keys, () -> events.add("layout"));
        // Runs the main looper so the work posted by setPinpadLayout and its callback have run
        // before the layout is read.
        shadowOf(Looper.getMainLooper()).idle();

        byte[] layout = dialog.getLayout();
        // Twelve keys at eight bytes each give 96 bytes.
        assertEquals(96, layout.length);
        for (int key = 0; key < keys.length; key++) {
            assertTrue("key " + key + " has width", at(layout, key, 2) > at(layout, key, 0));
            assertTrue("key " + key + " has height", at(layout, key, 3) > at(layout, key, 1));
        }
        // Three keys a row: key 1 lies right of key 0, key 3 below key 0.
        assertTrue(at(layout, 1, 0) >= at(layout, 0, 2));
        assertTrue(at(layout, 3, 1) >= at(layout, 0, 3));

        // Clicks the twelfth Button in view-tree order, which the listener reports as key 0.
        keysClick(dialog, 11);
        assertEquals("[created, layout, key 0]", events.toString());
    }

    private static void keysClick(PinInputDialog dialog, int key) {
        List<android.widget.Button> buttons = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), buttons);
        buttons.get(key).performClick();
    }

    /**
     * Depth-first walk that collects Buttons in child order; the children of a Button are not
     * searched.
     */
    private static void collect(android.view.View view, List<android.widget.Button> out) {
        if (view instanceof android.widget.Button) {
            out.add((android.widget.Button) view);
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
