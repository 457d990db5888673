/*
 * Checks the maintenance entry on the login screen. Six clicks on selfParamsButton open a dialog
 * whose input hint holds a number. The expected code is today's day, month and year as DDMMYYYY
 * digits read as an integer, plus that number. The code plus one must start no activity. The exact
 * code, entered through the keypad's confirm key, must start SetSelfParamsActivity.
 */
package com.brilavo.smartphonepos.ui.account;

import static com.brilavo.smartphonepos.ui.account.AccountTestSupport.openLogin;
import static com.brilavo.smartphonepos.ui.account.AccountTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.setting.SetSelfParamsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Six taps on the hidden button ask for the day's code, which opens the maintenance screen. */
@RunWith(RobolectricTestRunner.class)
public class SelfParamsEntryTest {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    /**
     * The dialog appears only after the sixth click. With right false the input is the day's code
     * plus one, a value that is always wrong.
     */
    private static void enter(LoginActivity activity, boolean right) {
        for (int i = 0; i < 6; i++) {
            activity.findViewById(R.id.selfParamsButton).performClick();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.editView);
        Calendar c = Calendar.getInstance();
        // Day 7 and month 9 give "0709" followed by the four year digits. parseInt drops the
        // leading zero. The largest possible value, 31 then 12 then 9999, still fits in an int.
        int date = Integer.parseInt(String.format("%02d%02d%04d", c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR)));
        // The hint must be plain digits, or parseInt throws NumberFormatException.
        int code = date + Integer.parseInt(input.getHint().toString());
        input.setText(String.valueOf(right ? code : code + 1));
        // the keypad's confirm key carries the request code; the sure button is for 18-digit pay codes
        dialog.findViewById(R.id.shouqian).performClick();
        settle();
    }

    @Test
    public void daysCodeOpensMaintenanceAndAnotherDoesNot() {
        LoginActivity activity = openLogin();
        // Any activities started while the login screen opened are dropped, so the null check
        // below sees only what the wrong code started.
        shadowOf(activity).clearNextStartedActivities();
        enter(activity, false);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The second call clicks six more times and reads the hint of the newest dialog, so the
        // code is worked out again from that dialog.
        enter(activity, true);
        assertEquals(SetSelfParamsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
