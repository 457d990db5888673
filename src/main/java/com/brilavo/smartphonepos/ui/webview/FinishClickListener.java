package com.brilavo.smartphonepos.ui.webview;

import android.view.View;

/**
 * Handles finish clicks on WebView.
 */
class FinishClickListener implements View.OnClickListener
{
    /** The handler. */
    private final WebViewHandler handler;

    /**
     * Instantiates a new finish click listener.
     *
     * @param handler the handler
     */
    FinishClickListener(WebViewHandler handler)
    {
        this.handler = handler;
    }

    /* (non-Javadoc)
     * @see android.view.View$OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v)
    {
        // Finishes the whole hosting activity, not only this fragment. The activity is looked up
        // when the click happens.
        handler.fragment.getActivity().finish();
    }
}
