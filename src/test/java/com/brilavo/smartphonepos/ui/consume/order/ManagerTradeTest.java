package com.brilavo.smartphonepos.ui.consume.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.database.TradeCacheDao;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.PrefsStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Failed and pending orders (ManagerTradeActivity): the merchant's unsent trades from the local store are listed. */
@RunWith(RobolectricTestRunner.class)
public class ManagerTradeTest {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    @Test
    public void listsTheCachedUnsentTrades() {
        Context ctx = RuntimeEnvironment.getApplication();
        PrefsStore.putString(ctx, "mct_no", "M100");
        PrefsStore.putBoolean(ctx, "exist_err_trade", true);
        TradeCacheDao dao = new TradeCacheDao(ctx);
        dao.insertTrade("{}", "ERR1", null, "M100", "100", "2026-12-16 06:00:00", "99");
        dao.insertTrade("{}", "OK1", null, "M100", "100", "2026-12-16 06:01:00", "1");
        dao.close();

        ManagerTradeActivity activity = Robolectric.buildActivity(ManagerTradeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ManagerTradeFragment fragment = (ManagerTradeFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.main);

        assertEquals(1, fragment.tradeAdapter.getCount());
        // Opening the screen clears the hub's "failed trades" flag.
        assertFalse(PrefsStore.getBoolean(ctx, "exist_err_trade", true));
    }
}
