/*
 * Inserts two trades through TradeCacheDao using the Robolectric application context, reads them
 * back by order id and by voucher number, updates one and deletes it. The null lookup of ORD1
 * under M2 shows that a lookup matches on both of its arguments, not on the id alone.
 */
package com.brilavo.smartphonepos.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brilavo.smartphonepos.model.TradeCacheModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TradeCacheDaoTest {
    @Test
    public void savesUpdatesQueriesAndDeletesATrade() {
        TradeCacheDao dao = new TradeCacheDao(RuntimeEnvironment.getApplication());
        dao.insertTrade("model-1", "ORD1", "V1", "M1", "100", "2026-01-02 10:00:00", "1");
        dao.insertTrade("model-2", "ORD2", "V2", "M2", "200", "2026-01-02 11:00:00", "1");

        TradeCacheModel saved = dao.queryTradeByOrderId("ORD1", "M1");
        assertEquals("model-1", saved.getTrade_model());
        assertEquals("100", saved.getAmt());
        assertNull(dao.queryTradeByOrderId("ORD1", "M2"));

        // updateTrade changes the model and type of the ORD1 trade, and the new values are read
        // back through the voucher lookup instead of the order id.
        dao.updateTrade("model-1b", "ORD1", "V1", "M1", "100", "2026-01-02 10:00:00", "2");
        assertEquals("model-1b", dao.queryTradeByVoucherNo("V1", "M1").getTrade_model());
        assertEquals("2", dao.queryTradeByVoucherNo("V1", "M1").getType());

        // deleteTrade takes only the order id and returns true here; ORD2 still being found
        // afterwards shows that it removes only the matching trade.
        assertTrue(dao.deleteTrade("ORD1"));
        assertNull(dao.queryTradeByOrderId("ORD1", "M1"));
        assertEquals("ORD2", dao.queryTradeByOrderId("ORD2", "M2").getOrder_id());
    }
}
