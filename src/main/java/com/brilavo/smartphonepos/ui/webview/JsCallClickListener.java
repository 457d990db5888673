package com.brilavo.smartphonepos.ui.webview;

import android.view.View;

/**
 * Handles clicks on javascript buttons.
 */
class JsCallClickListener implements View.OnClickListener
{
    /** The callbacks. */
    private final String[] args;

    /**
     * The handler.
     */
    private final WebViewHandler handler;

    /**
     * Instantiates a new js call click listener.
     *
     * @param handler the handler
     * @param args    the callbacks
     */
    JsCallClickListener(WebViewHandler handler, String[] args)
    {
        this.handler = handler;
        this.args = args;
    }

    /* (non-Javadoc)
     * @see android.view.View$OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v)
    {
        // The args come from a comma-split string whose first item labels the button. The second
        // item is called here as a function with no arguments, so the array needs at least two
        // entries.
        handler.fragment.webView.loadUrl("javascript:" + args[1] + "()");
    }
}
