package com.brilavo.smartphonepos.ui.print;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.database.TradeCacheDao;
import com.brilavo.smartphonepos.model.UserInfoModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrintTradeActivityTest {

    @Test
    public void reprintOfLastTradePrintsOneCopyPerPrintCount() throws Exception {
        AppData app = AppData.getInstance();
        UserInfoModel shop = new UserInfoModel();
        shop.setShop_full_name("测试商户");
        app.userInfo = shop;
        PrefsStore.putString(app, "mct_no", "M1");
        String sale = "{\"pmt_tag\":\"Cash\",\"pmt_name\":\"现金\",\"ord_no\":\"ORD7\",\"trade_pay_time\":\"2026-12-16 10:00:00\","
                + "\"original_amount\":\"1000\",\"discount_amount\":\"0\",\"ignore_amount\":\"0\",\"trade_amount\":\"1000\",\"currency_sign\":\"¥\"}";
        new TradeCacheDao(app).insertTrade(CryptoUtil.encrypt(sale), "ORD7", "V7", "M1", "1000", "2026-12-16", "1");
        AppData.printType = 8;
        AppData.printCount = 2;
        int before = android.device.PrinterManager.getPrintedPages().size();

        PrintTradeActivity activity = Robolectric.setupActivity(PrintTradeActivity.class);
        GridView grid = (GridView) activity.findViewById(R.id.mGridView);
        grid.performItemClick(null, 0, 0); // "reprint the last trade"

        long end = System.currentTimeMillis() + 20000;
        while (android.device.PrinterManager.getPrintedPages().size() < before + 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(before + 2, android.device.PrinterManager.getPrintedPages().size());
    }
}
