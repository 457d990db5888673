/*
 * Robolectric test of the scan-in-one pay screen: it fills the app-wide pay types, opens
 * ScanInOneActivity with an order passed as JSON extras, and hands a scanned payer code to the
 * fragment. It then reads the fragment's payOrder to see which pay type the code's prefix chose
 * and that the code is kept as auth_code.
 */
package com.brilavo.smartphonepos.ui.consume.scaninone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.model.PayOrderModel;
import com.brilavo.smartphonepos.model.PayOrderResultModel;
import com.brilavo.smartphonepos.model.PayTypeData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The payer's code picks the wallet by its prefix and goes out as auth_code. */
@RunWith(RobolectricTestRunner.class)
public class ScanInOneTest {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    /**
     * Builds a pay type whose tag and display name are the same string.
     */
    private static PayTypeData type(String tag) {
        PayTypeData data = new PayTypeData();
        data.setPmt_tag(tag);
        data.setPmt_name(tag);
        return data;
    }

    /**
     * Opens a fresh screen each call, so a choice made by one scan cannot leak into the next
     * check.
     */
    private ScanInOneFragment open() {
        List<PayTypeData> types = new ArrayList<PayTypeData>();
        types.add(type("Weixin"));
        types.add(type("Alipay"));
        // AppData is a shared singleton, so the pay type list is reset here before every launch;
        // scanPayTypes is cleared so only payTypes are offered.
        AppData.getInstance().payTypes = types;
        AppData.getInstance().scanPayTypes = null;
        PayOrderModel order = new PayOrderModel();
        order.setOrd_no("20260101000001");
        order.setOriginal_amount("1000");
        order.setTrade_amount("1000");
        PayOrderResultModel result = new PayOrderResultModel();
        // The result shares the order's number and both amounts are 1000 on each model.
        result.setOrd_no(order.getOrd_no());
        result.setOriginal_amount("1000");
        result.setTrade_amount("1000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanInOneActivity.class);
        intent.putExtra("model", AppData.gson.toJson(result));
        intent.putExtra("payListModel", AppData.gson.toJson(order));
        intent.putExtra("type", 2);
        intent.putExtra("title", "扫码");
        ScanInOneActivity activity = Robolectric.buildActivity(ScanInOneActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Picks the scan fragment out of all fragments the activity holds.
        return (ScanInOneFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ScanInOneFragment).findFirst().get();
    }

    @Test
    public void prefixPicksWallet() {
        ScanInOneFragment wechat = open();
        // A code starting with 13 is expected to select Weixin, and the full 18-digit code goes
        // out unchanged as the auth code.
        wechat.handleScanCode("134567890123456789");
        assertEquals("Weixin", wechat.payOrder.getPmt_tag());
        assertEquals("134567890123456789", wechat.payOrder.getAuth_code());

        ScanInOneFragment alipay = open();
        // A code starting with 28 is expected to select Alipay on its own freshly opened screen.
        alipay.handleScanCode("284567890123456789");
        assertEquals("Alipay", alipay.payOrder.getPmt_tag());
    }
}
