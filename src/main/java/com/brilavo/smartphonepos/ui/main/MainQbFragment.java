package com.brilavo.smartphonepos.ui.main;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.webview.WebViewFragment;

/**
 * The web page of the T-account (vaccount) in a WebViewFragment inside R.id.wdyy_main; QbMessageHandler adds it once and shows
 * it again on each refresh.
 */
public class MainQbFragment extends BaseFragment {
    WebViewFragment webViewFragment;
    private final Handler pageHandler = new QbMessageHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout content = new FrameLayout(getActivity());
        content.setId(R.id.wdyy_main);
        return content;
    }

    @Override
    public void refreshData() {
        pageHandler.obtainMessage(1, 0, 0).sendToTarget();
    }

    /** Tells the web page whether it is shown, so that it takes the title bar again. */
    void setWebViewVisible(boolean visible) {
        if (webViewFragment != null) {
            webViewFragment.onHiddenChanged(!visible);
        }
    }
}
