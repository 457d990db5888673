package com.brilavo.smartphonepos.ui.myapp;

import static com.brilavo.smartphonepos.ui.main.MainTestSupport.openMain;
import static com.brilavo.smartphonepos.ui.main.MainTestSupport.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.MainGroupActivity;
import com.brilavo.smartphonepos.ui.webview.WebViewActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Job 5: the side menu's "my apps" page lists the bought apps (/shopapp); a tap opens one through entry and token. */
@RunWith(RobolectricTestRunner.class)
public class MainWdyyPageFragmentTest {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    @Test
    public void boughtAppOpensInTheWebView() {
        // a purchase of the web app 101 that the merchant has paid (test-only billing)
        JsonObject p = new JsonObject();
        p.addProperty("aod_id", "A1");
        p.addProperty("mct_no", "800000001");
        p.addProperty("app_id", "101");
        p.addProperty("status", "0");
        p.addProperty("add_time", "2026-01-01 00:00:00");
        p.addProperty("expires", System.currentTimeMillis() + 86400000L * 30);
        gateway.server().state.purchases.put("A1", p);
        gateway.setAppPurchasePaid("101");

        MainGroupActivity main = openMain(gateway);
        ((ListView) main.findViewById(R.id.mListView)).performItemClick(null, 3, 3);
        settleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return myApps(main) != null && myApps(main).pageAdapters != null && !myApps(main).pageAdapters.isEmpty();
        });
        MainWdyyPageFragment page = myApps(main);
        assertEquals(1, page.appItems.size());
        assertEquals("会员卡", page.appItems.get(0).getApp_name());
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens that the start opened
        }

        new AppItemClickListener(page, 0, 0).onItemClick(null, null, 0, 0);
        settleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        String url = opened.getStringExtra("url");
        assertTrue(url, url.startsWith(gateway.server().rootUrl() + "/app/101/terminal?app_token="));
    }

    private static MainWdyyPageFragment myApps(MainGroupActivity main) {
        return (MainWdyyPageFragment) main.getSupportFragmentManager().findFragmentByTag("myAppFragment");
    }
}
