package com.brilavo.smartphonepos;

import android.content.Context;

import com.brilavo.smartphonepos.storage.SecurePrefs;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.google.gson.JsonObject;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import gateway.GatewayServer;

/**
 * Starts the gateway server stand-in (stubs/java/gateway) in-process on 127.0.0.1, port 0, and points
 * the app's settings at it: serverUrlADDR (read by AppData.updateServerUrl) and upload_server.
 * Use as {@code @Rule public GatewayRule gateway = new GatewayRule();} in a Robolectric test.
 */
public class GatewayRule extends ExternalResource {

    private GatewayServer server;

    @Override
    protected void before() throws Throwable {
        server = GatewayServer.fromStubs().start(0);
        pointApp(RuntimeEnvironment.getApplication());
    }

    @Override
    protected void after() {
        server.stop();
        // PrefsStore keeps the preferences of the first app it saw in a static (one app per process on a
        // device); the next test's app has fresh preferences, so drop the handle with this test's app
        ReflectionHelpers.setStaticField(PrefsStore.class, "prefs", null);
    }

    /** Sets the app's server and upload settings to this server. */
    public void pointApp(Context context) {
        new SecurePrefs(context, "sharedpreferencesName").putString("serverUrlADDR", server.baseUrl());
        PrefsStore.putString(context, "upload_server", server.uploadUrl());
        if (AppData.getInstance() != null) {
            AppData.getInstance().updateServerUrl(context);
        }
    }

    public GatewayServer server() {
        return server;
    }

    /** The payer pays the open order (a customer's QR payment); false when none is open under that number. */
    public boolean pay(String ordNo) {
        return server.payOrder(ordNo);
    }

    /** The last SMS code the gateway "sent" to this mobile (null: to anyone). */
    public String smsCode(String mobile) {
        return server.lastSmsCode(mobile);
    }

    /** The newest order's number, or null. */
    public String lastOrderNo() {
        String last = null;
        synchronized (server.state.orders) {
            for (String no : server.state.orders.keySet()) {
                last = no;
            }
        }
        return last;
    }

    /** Test-only billing: marks the merchant's purchases of this app paid, as if the merchant had paid. */
    public void setAppPurchasePaid(String appId) {
        synchronized (server.state.purchases) {
            for (JsonObject p : server.state.purchases.values()) {
                if (appId.equals(p.get("app_id").getAsString())) {
                    p.addProperty("status", "1");
                }
            }
        }
    }

    /** Test-only billing: marks a T-account top-up paid; the balance grows when the app asks for its status. */
    public void setRechargePaid(String ordNo) {
        JsonObject r = server.state.recharges.get(ordNo);
        if (r != null) {
            r.addProperty("status", "1");
        }
    }
}
