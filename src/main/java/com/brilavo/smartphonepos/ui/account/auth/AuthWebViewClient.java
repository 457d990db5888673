/*
 * Handles navigation events for the auth WebView on behalf of its activity. When a page starts,
 * the client clears the activity's pending JavaScript-callback flag and sets a new listener on the
 * title bar's right button. When a page finishes, it hides loading and calls the page's onl and
 * title script functions. tel: links open through a view intent, every other URL loads in the same
 * WebView, and requests matched by the ad filter get an empty response.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.util.AdFilter;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.ImageFileUtil;

class AuthWebViewClient extends WebViewClient{
    final AuthWebViewActivity activity;

    AuthWebViewClient(AuthWebViewActivity activity) { this.activity = activity; }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.dismissLoading();
        // These calls run only after the page finishes so that its script functions are defined.
        activity.webView.loadUrl("javascript:onl()");
        activity.webView.loadUrl("javascript:title()");
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // URLs are logged only while AppData.logOff is false.
        if (!AppData.logOff) {
            Logger.logInfo("onPageStart", url);
        }

        // Each new page starts with the flag cleared.
        activity.jsCallbackPending = false;
        activity.titleFragment.setRightClickListener(new AuthWebClientBackClickListener(this));
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            return true;
        } else {
            // Loading the URL here and returning true keeps every non-tel link inside this WebView
            // instead of passing it to another app.
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        Log.i("haha", error.toString());
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        Log.i("haha", errorResponse.toString());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        ImageFileUtil.writeLog("", "shouldInterceptRequest:" + url);
        // An empty WebResourceResponse, with null MIME type, encoding and stream, blocks the
        // request; otherwise the default loading goes ahead.
        if (AdFilter.isAdFilterUrl(activity, url)) {
            return new WebResourceResponse(null, null, null);
        }
        return super.shouldInterceptRequest(view, url);
    }
}
