/*
 * Processes messages for the auth web activity. A 6288 message carries a JSON response. When it
 * parses with ret 0, a platform payload is built from it and saved under "mct_platform", and its
 * url and data are POSTed into the WebView. A failure loads a bundled error page unless the
 * return-code helper reports that it handled the error. Messages 6286 and 6287 hide loading and
 * show a network error dialog, and 4622 sets the page title from a comma-separated string.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragmentActivity;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.PrefsStore;

import org.json.JSONObject;

class AuthWebViewHandler extends Handler {
    final AuthWebViewActivity activity;

    AuthWebViewHandler(AuthWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 6288: {
                Object response = msg.obj;
                // A null payload is ignored entirely, so no error page is shown.
                if (response != null ) {
                    Model m = null;
                    try {
                        // A parse failure leaves m null, which routes the message to the error
                        // branch.
                        m = AppData.gson.fromJson(response.toString(), Model.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    boolean success = false;
                    if (m != null && m.getRet() == 0) {
                        String resultData = null;
                        try {
                            // Any exception in this block, such as a missing url or data key,
                            // leaves success false and leads to the error page.
                            String rs = PayUtils.buildResponse(activity.getApplicationContext(),
                                    m);

                            PrefsStore.putString(activity.getApplicationContext(), "mct_platform", rs);
                            resultData = rs;

                            JSONObject jb = new JSONObject(resultData);
                            String url = jb.getString("url");
                            String data = jb.getString("data");

                            // In debug mode the url from the payload is replaced with a fixed
                            // address, while data is kept.
                            if (AppData.debugMode) {
                                url = "http://s.merchant-portal.example/login/jump_to";
                            }

                            Log.d("mainModel", url + "?" + data);
                            // For example, data abc gives the body
                            // data=abc&redirect=/Merchant/add; the data value is inserted as it
                            // is, with no URL encoding.
                            String postData = "data=" + data + "&redirect=/Merchant/add";

                            activity.webView.postUrl(url, postData.getBytes());
                            success = true;
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // When m is null or ret is nonzero, the error page is skipped only if the
                        // helper returns true.
                        if (ErrorHelper.handleRetCode(activity.getApplicationContext(), m, ((BaseFragmentActivity) activity).mHandler)) {
                            success = true;
                        }
                    }

                    if (!success) {
                        activity.webView.loadUrl("file:///android_asset/error.html");
                    }
                }

            }
            break;
            case 6286:
            case 6287: {
                activity.dismissLoading();
                DialogHelper.showMessageDialog("网络异常", 2, activity.getApplicationContext(), activity.handler);
            }
            break;
            case 4622: {
                Logger.logInfo("jsbACK", msg.obj.toString());

                String s = msg.obj.toString();
                String[] a = s.split(",");

                // The string needs text after a comma: "Bind,1" sets the title "Bind", while
                // "Bind" or "Bind," sets nothing, because split drops trailing empty strings.
                if (a.length > 1) {
                    activity.titleFragment.setTitle(a[0]);
                }
            }
            break;
            default :
            break;
        }
    }
}
