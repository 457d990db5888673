package com.brilavo.smartphonepos.ui.myapp;

import static com.brilavo.smartphonepos.ui.main.MainTestSupport.openMain;
import static com.brilavo.smartphonepos.ui.main.MainTestSupport.settleUntil;
import static com.brilavo.smartphonepos.ui.main.MainTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.brilavo.smartphonepos.GatewayRule;
import com.brilavo.smartphonepos.service.PosService;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.main.MainGroupActivity;
import com.brilavo.smartphonepos.ui.webview.WebViewActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * On a 720x1280 phone: the side menu's "my apps" page lists the bought apps (/shopapp); a tap opens a web app
 * through entry and token, and a native app that is not installed is downloaded from the entry's down_url.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainWdyyPageFragmentTest {

    @Rule
    public GatewayRule gateway = new GatewayRule();

    @Test
    public void boughtAppOpensInTheWebView() {
        // a purchase of the web app 101 that the merchant has paid (test-only billing)
        buy("101");
        MainGroupActivity main = openMain(gateway);
        MainWdyyPageFragment page = openMyApps(main);
        assertEquals(1, page.appItems.size());
        assertEquals("会员卡", page.appItems.get(0).getApp_name());
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens that the start opened
        }

        assertTrue(tap(main, shownGrid(page.getView()).getChildAt(0), 50));
        settleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        String url = opened.getStringExtra("url");
        assertTrue(url, url.startsWith(gateway.server().rootUrl() + "/app/101/terminal?app_token="));
    }

    @Test
    public void boughtNativeAppThatIsNotInstalledIsDownloaded() {
        buy("102");
        MainGroupActivity main = openMain(gateway);
        MainWdyyPageFragment page = openMyApps(main);
        assertEquals("库存管理", page.appItems.get(0).getApp_name());
        while (shadowOf(main).getNextStartedService() != null) {
            // the services that the start began
        }
        assertTrue(tap(main, shownGrid(page.getView()).getChildAt(0), 50));
        settleUntil(() -> shadowOf(main).peekNextStartedService() != null);
        Intent download = shadowOf(main).getNextStartedService();
        assertEquals(PosService.class.getName(), download.getComponent().getClassName());
        assertEquals(gateway.server().rootUrl() + "/app/102/stock.apk", download.getStringExtra("url"));
    }

    /** A purchase of the app that the merchant has paid (test-only billing), running 30 more days. */
    private void buy(String appId) {
        JsonObject p = new JsonObject();
        p.addProperty("aod_id", "A" + appId);
        p.addProperty("mct_no", "800000001");
        p.addProperty("app_id", appId);
        p.addProperty("status", "0");
        p.addProperty("add_time", "2026-01-01 00:00:00");
        p.addProperty("expires", System.currentTimeMillis() + 86400000L * 30);
        gateway.server().state.purchases.put("A" + appId, p);
        gateway.setAppPurchasePaid(appId);
    }

    /** The page of tiles on the screen: a shown GridView that holds tiles. */
    private static GridView shownGrid(View view) {
        if (view instanceof GridView && view.isShown() && ((GridView) view).getChildCount() > 0) {
            return (GridView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView found = shownGrid(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens 我的应用 from the side menu and waits for its tiles. */
    private static MainWdyyPageFragment openMyApps(MainGroupActivity main) {
        ((ListView) main.findViewById(R.id.mListView)).performItemClick(null, 3, 3);
        settleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return myApps(main) != null && myApps(main).pageAdapters != null && !myApps(main).pageAdapters.isEmpty();
        });
        return myApps(main);
    }

    private static MainWdyyPageFragment myApps(MainGroupActivity main) {
        return (MainWdyyPageFragment) main.getSupportFragmentManager().findFragmentByTag("myAppFragment");
    }
}
