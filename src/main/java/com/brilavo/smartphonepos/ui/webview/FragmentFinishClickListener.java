package com.brilavo.smartphonepos.ui.webview;

import android.view.View;

/**
 * Handles finish clicks on WebView.
 */
class FragmentFinishClickListener implements View.OnClickListener
{
    /** The WebView fragment. */
    private final WebViewFragment fragment;

    /**
     * Instantiates a new fragment finish click listener.
     *
     * @param fragment the fragment
     */
    FragmentFinishClickListener(WebViewFragment fragment)
    {
        this.fragment = fragment;
    }

    /* (non-Javadoc)
     * @see android.view.View$OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v)
    {
        // Finishes the whole hosting activity rather than popping this fragment. The activity is
        // fetched at click time.
        fragment.getActivity().finish();
    }
}
