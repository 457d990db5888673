package com.brilavo.smartphonepos.ui.webview;

import android.view.View;

/**
 * Finishes the web container activity (its back and close buttons).
 */
class ActivityFinishClickListener implements View.OnClickListener
{
    private final WebViewActivity activity;

    ActivityFinishClickListener(WebViewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.finish();
    }
}
