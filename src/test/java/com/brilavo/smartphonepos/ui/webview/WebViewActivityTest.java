/*
 * Starts WebViewActivity with a URL and checks its WebViewFragment through Robolectric's WebView
 * shadow. The tests cover the first page loaded, the back key against a two-entry history, a
 * handler message turned into a JavaScript call, and which links the client keeps in the
 * container. Both tests reach the fragment by its tag and read its webView and handler fields
 * directly.
 */
package com.brilavo.smartphonepos.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web container opens its URL, goes back through the history, and answers the page's bridges. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void opensUrlGoesBackAndAnswersDateBridge() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "http://127.0.0.1/web/index");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // Runs the main looper so the fragment's load has reached the WebView before the URL is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        WebViewFragment fragment = (WebViewFragment) activity.getSupportFragmentManager().findFragmentByTag("WebViewFragment");
        assertEquals("http://127.0.0.1/web/index", shadowOf(fragment.webView).getLastLoadedUrl());

        shadowOf(fragment.webView).pushEntryToHistory("http://127.0.0.1/web/index");
        shadowOf(fragment.webView).pushEntryToHistory("http://127.0.0.1/web/next");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With index and next in the history, the first back press returns to index and is
        // consumed; the second finds nothing earlier and returns false, leaving back to the
        // activity.
        assertTrue(fragment.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(fragment.onKeyDown(KeyEvent.KEYCODE_BACK, back));

        // Message 4350 with a date string becomes a javascript: URL that calls posCalendar.getDate
        // with the date quoted, loaded once the looper runs.
        fragment.handler.obtainMessage(4350, "2026-12-16").sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:posCalendar.getDate(\"2026-12-16\")", shadowOf(fragment.webView).getLastLoadedUrl());
    }

    @Test
    public void linkToAnotherSiteIsNotLoadedInContainer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "http://127.0.0.1/web/index");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebViewFragment fragment = (WebViewFragment) activity.getSupportFragmentManager().findFragmentByTag("WebViewFragment");
        WebViewClient client = shadowOf(fragment.webView).getWebViewClient();
        // A link to another host is kept out of the WebView (true); one on the same host loads
        // inside it (false).
        assertTrue(client.shouldOverrideUrlLoading(fragment.webView, "http://other.example/web/index"));
        assertFalse(client.shouldOverrideUrlLoading(fragment.webView, "http://127.0.0.1/web/next"));
    }
}
