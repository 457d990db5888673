/*
 * Checks the card-terminal list against the DeviceStore singleton: two Bluetooth terminals are
 * stored before the activity is built, so the list reads them on setup. choose clicks a list row,
 * idles so the options dialog that click opens exists, then clicks an option in that dialog. The
 * new default is polled with settleUntil rather than read straight after the click. The removal is
 * checked both in the adapter and in the store.
 */
package com.brilavo.smartphonepos.ui.setting;

import static com.brilavo.smartphonepos.ui.main.MainTestSupport.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.brilavo.smartphonepos.devices.DeviceStore;
import com.brilavo.smartphonepos.storage.DeviceType;
import com.brilavo.smartphonepos.sxnx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The stored card terminals are listed; one is made the default, another removed. */
@RunWith(RobolectricTestRunner.class)
public class DevicesManageActivityTest {

    /**
     * row and option are list positions; the idle must come before getLatestDialog, or the dialog
     * from an earlier click would be used.
     */
    private static void choose(DevicesManageActivity activity, int row, int option) {
        ListView list = activity.findViewById(R.id.device_list);
        list.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.lv_options);
        options.performItemClick(null, option, option);
    }

    @Test
    public void setDefaultThenRemove() {
        DeviceStore store = DeviceStore.getInstance();
        store.addDevice("POS-A", "00:11:22:33:44:01", "SN1", DeviceType.BLUETOOTH, null);
        store.addDevice("POS-B", "00:11:22:33:44:02", "SN2", DeviceType.BLUETOOTH, null);
        DevicesManageActivity activity = Robolectric.buildActivity(DevicesManageActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.device_list);
        // Two stored terminals give three adapter rows, so the list holds one row beyond the
        // stored devices.
        assertEquals(3, list.getAdapter().getCount());

        // Option 2 on row 1 makes the second terminal the default, as the following check on its
        // address shows.
        choose(activity, 1, 2);
        settleUntil(() -> DeviceStore.getInstance().isDefault("00:11:22:33:44:02"));
        assertTrue(DeviceStore.getInstance().isDefault("00:11:22:33:44:02"));

        // Option 1 on row 0 removes a terminal: the adapter drops from 3 to 2 rows and the store
        // keeps 1 device.
        choose(activity, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(1, DeviceStore.getInstance().listDevices().size());
    }
}
