/*
 * Receives main-key load callbacks for DoDownLoadMYFragment. onError and onFinish log, then post
 * KeyLoadErrorRunnable or KeyLoadResultRunnable through runOnUiThread, because those runnables
 * show dialogs; onStatus only logs. Both posting paths call getActivity() directly, so the
 * fragment must still be attached when a callback arrives.
 */
package com.brilavo.smartphonepos.ui.handover;

import com.dorvotro.sdk.interfaces.OnLoadMainKeyListener;
import com.brilavo.smartphonepos.util.LogUtil2;
import com.brilavo.smartphonepos.util.Logger;

class MainKeyLoadListener implements OnLoadMainKeyListener {
    final DoDownLoadMYFragment fragment;

    MainKeyLoadListener(DoDownLoadMYFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(int errorCode, String message) {
        Logger.logInfo("", "oLoadMainKey -- onError:errorCode = " + errorCode + " " + message);
        this.fragment.getActivity().runOnUiThread(new KeyLoadErrorRunnable(this));
    }

    @Override
    public void onFinish(String resultCode, String message) {
        Logger.logInfo("", "oLoadMainKey -- onFinish:resultCode = " + resultCode + " " + message);
        LogUtil2.log(this.fragment.getActivity(), "oLoadMainKey -- onFinish:resultCode = " + resultCode + " " + message);
        this.fragment.getActivity().runOnUiThread(new KeyLoadResultRunnable(this, resultCode));
    }

    @Override
    public void onStatus(int statusCode, String message) {
        Logger.logInfo("", "doLoadMainKey -- onStatus:statusCode = " + statusCode + " " + message);
    }
}
