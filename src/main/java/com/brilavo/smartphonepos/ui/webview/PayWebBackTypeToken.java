package com.brilavo.smartphonepos.ui.webview;

import com.google.gson.reflect.TypeToken;
import com.brilavo.smartphonepos.model.PayWebBackModel;

/**
 * Type token for PayWebBackModel JSON conversion.
 */
class PayWebBackTypeToken extends TypeToken<PayWebBackModel>
{
    /** The WebView fragment. */
    private final WebViewFragment fragment;

    /**
     * Instantiates a new pay web back type token.
     *
     * @param fragment the fragment
     */
    PayWebBackTypeToken(WebViewFragment fragment)
    {
        // The subclass fixes PayWebBackModel as its generic type, so Gson can read it from
        // getType().
        super();
        this.fragment = fragment;
    }
}
