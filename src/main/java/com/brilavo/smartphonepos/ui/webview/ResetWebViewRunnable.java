package com.brilavo.smartphonepos.ui.webview;

/**
 * Reset WebView to home page.
 */
class ResetWebViewRunnable implements Runnable
{
    /** The history back click listener. */
    private final WebViewFragment.HistoryBackClickListener listener;

    /**
     * Instantiates a new reset web view runnable.
     *
     * @param listener the history back click listener
     */
    ResetWebViewRunnable(WebViewFragment.HistoryBackClickListener listener)
    {
        this.listener = listener;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run()
    {
        // reload start url and reset title bar.
        listener.fragment.pageDepth = 1;
        // Depth is reset first so the start page counts as the first page. The handler then gives
        // it the finish action.
        listener.fragment.webView.loadUrl(listener.fragment.startUrl);
        // Passing null removes the history-back action until the handler assigns a new one.
        listener.fragment.titleCallback.setRightClickListener(null);
    }
}
