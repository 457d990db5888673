package com.brilavo.smartphonepos.ui.webview;

import com.google.gson.reflect.TypeToken;
import com.brilavo.smartphonepos.model.PayWebBackModel;

/**
 * Second type token for PayWebBackModel JSON conversion.
 */
class PayWebBackListTypeToken extends TypeToken<PayWebBackModel>
{
    /** The WebView fragment. */
    private final WebViewFragment fragment;

    /**
     * Instantiates a new pay web back list type token.
     *
     * @param fragment the fragment
     */
    PayWebBackListTypeToken(WebViewFragment fragment)
    {
        // This captures PayWebBackModel itself, not a list type, so getType() gives the same type
        // as PayWebBackTypeToken.
        super();
        this.fragment = fragment;
    }
}
