/*
 * Handler that opens a web page titled R.string.taccount in the fragment's child area when it
 * receives message 1 with arg1 0. The WebViewFragment is created once, with its title, a page path
 * appended to AppData.serverUrl and fixed flags, and then reused. The first message adds it to the
 * wdyy_main container; later ones show the already added fragment and call setWebViewVisible.
 */
package com.brilavo.smartphonepos.ui.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.ui.webview.WebViewFragment;

class QbMessageHandler extends Handler {
    final MainQbFragment fragment;

    QbMessageHandler(MainQbFragment mainQbFragment) {
        fragment = mainQbFragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // Returns while the fragment is detached, because getString and the child fragment manager
        // need an attached fragment.
        if (fragment.getActivity() == null)
            return;

        try {
            if (msg.what == 1) {
                FragmentTransaction ft = fragment.getChildFragmentManager().beginTransaction();
                if (msg.arg1 == 0) {
                    if(fragment.webViewFragment == null){
                        fragment.webViewFragment = new WebViewFragment();
                        Bundle args = new Bundle();
                        args.putString("title", fragment.getString(R.string.taccount));
                        args.putString("go", AppData.serverUrl + "vaccount!index.do");
                        args.putBoolean("canChangeBackClick", false);
                        args.putInt("son", 0);
                        fragment.webViewFragment.setArguments(args);
                    }

                    if(fragment.webViewFragment.isAdded()){
                        ft.show(fragment.webViewFragment);
                        fragment.setWebViewVisible(true);
                    }else {
                        ft.add(R.id.wdyy_main, fragment.webViewFragment);
                    }
                }
                // Commits for every message 1, even when arg1 is not 0 and the transaction is
                // empty. Exceptions from building or committing are caught and dropped.
                ft.commit();
            }
        } catch (Exception e) {
        }
    }
}
