package com.brilavo.smartphonepos.ui.consume;

import static com.brilavo.smartphonepos.ui.main.MainTestSupport.settleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.sxnx.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The cashier's way into checkout after login: an amount typed and 收款, then a tile of the pay list tapped. */
public class CheckoutTestSupport {

    /** Opens the amount entry, types the keys and presses 收款; returns once the pay page shows the gateway's pay list. */
    public static ConsumeActivity checkout(int... keys) {
        AppData.getInstance().payTypes = null;
        ConsumeActivity consume = Robolectric.buildActivity(ConsumeActivity.class).setup().get();
        for (int id : keys) {
            consume.findViewById(id).performClick();
        }
        consume.findViewById(R.id.shouqian).performClick();
        settleUntil(() -> consume.payConsumeFragment != null && consume.payConsumeFragment.payTypes != null);
        ShadowActivity shadow = shadowOf(consume);
        while (shadow.getNextStartedActivity() != null) {
            // drop the screens the login opened
        }
        return consume;
    }

    /** Taps the pay list's tile named name (fails when the list has none); returns the screen it starts, if any. */
    public static Intent tapPayTile(ConsumeActivity consume, String name) {
        PayConsumeFragment pay = consume.payConsumeFragment;
        int i = 0;
        while (!name.equals(pay.payTypes.get(i).getPmt_name())) {
            i++;
        }
        GridView grid = (GridView) pay.getView().findViewById(R.id.mGridView);
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(consume).getNextStartedActivity();
    }
}
