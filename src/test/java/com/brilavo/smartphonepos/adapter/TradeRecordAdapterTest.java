/*
 * Checks that the trade list shows a void as a negative amount even when its row is reused from
 * the sale's row. Both records share order id ORD1 and hold their Gson-serialized,
 * CryptoUtil-encrypted model in trade_model. The adapter renders row 0 fresh, then reuses that
 * view for row 1.
 */
package com.brilavo.smartphonepos.adapter;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.PayCancelModel;
import com.brilavo.smartphonepos.model.PayOrderModel;
import com.brilavo.smartphonepos.model.PayTypeData;
import com.brilavo.smartphonepos.model.TradeCacheModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.CryptoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The trade list's rows: a sale and its void are cached under the same order id. */
@RunWith(RobolectricTestRunner.class)
public class TradeRecordAdapterTest {

    /**
     * Builds one cached record: the type code, the amount and the encrypted JSON of the given
     * model, all under order id ORD1.
     */
    private static TradeCacheModel record(String type, Object model, String amt) throws Exception {
        TradeCacheModel record = new TradeCacheModel();
        record.setOrder_id("ORD1");
        record.setType(type);
        record.setAmt(amt);
        record.setTrade_model(CryptoUtil.encrypt(AppData.gson.toJson(model)));
        return record;
    }

    @Test
    public void voidRowAfterItsSaleShowsTheVoid() throws Exception {
        PayOrderModel sale = new PayOrderModel();
        sale.setCurrency_sign("¥");
        // Amounts are kept as whole cents: "1200" is expected to show as 12.00.
        sale.setOriginal_amount("1200");
        sale.setTrade_amount("1200");
        sale.setPmt_tag("Weixin");
        PayCancelModel cancel = new PayCancelModel();
        cancel.setCurrency_sign("¥");
        cancel.setTrade_amount("1200");
        cancel.setPmt_tag("Weixin");
        // the payment kinds as a login leaves them
        AppData.getInstance().payTypes = new ArrayList<PayTypeData>();
        List<TradeCacheModel> records = new ArrayList<TradeCacheModel>();
        records.add(record("1", sale, "1200"));
        records.add(record("2", cancel, "1200"));

        TradeRecordAdapter adapter = new TradeRecordAdapter(RuntimeEnvironment.getApplication(), records);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // A null convertView makes the adapter create row 0 itself.
        View row = adapter.getView(0, null, parent);
        // the list hands the sale's row back for the void
        row = adapter.getView(1, row, parent);
        String shown = ((TextView) row.findViewById(R.id.realAmtTextView)).getText().toString();
        // The shown text is the failure message, and only the end is checked, since text such as a
        // currency sign may come before the amount.
        assertTrue(shown, shown.endsWith("-12.00"));
    }
}
