/*
 * Lets page script drive screen changes and titles. goToAct acts only on type 1 (version screen),
 * 3 (log out), 5 (barcode scan) and 7 (close this screen and the auth screen); the _cmd argument
 * is not read. initWebTitle passes a key and value to the handler, and openCamare starts the same
 * scanner as type 5 but with request code 4622.
 */
package com.brilavo.smartphonepos.print2;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.storage.UserPrefs;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.ui.account.LoginActivity;
import com.brilavo.smartphonepos.ui.account.auth.AuthActivity;
import com.brilavo.smartphonepos.ui.scan.BarCode;
import com.brilavo.smartphonepos.ui.setting.VersionManagerActivity;

public class NavigationBridge {
    private Activity activity;
    private Handler handler;

    public NavigationBridge(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @JavascriptInterface
    public void goToAct(int _type, String _cmd) {
        // Any type other than 1, 3, 5 or 7 does nothing.
        if (_type == 1) {
            Intent i = new Intent(this.activity, VersionManagerActivity.class);
            this.activity.startActivity(i);
        } else if (_type == 3) {
            // Log out: clear saved login, close other activities and return to the login screen
            UserPrefs pre = new UserPrefs(this.activity);
            pre.setAutoLogin(false);
            pre.saveUserPassword("");
            pre.clear();
            // Finishes every stacked activity except this one and any that are already finishing;
            // the current activity is finished last, after the login screen has been started.
            for (int i = 0; i < AppData.getInstance().getActivityStack().size(); i++) {
                Activity selfAct = (Activity) AppData.getInstance().getActivityStack().get(i);
                if (!(selfAct == this.activity || selfAct.isFinishing())) {
                    selfAct.finish();
                }
            }
            // The stack is emptied after the loop so that it does not keep references to finished
            // activities.
            AppData.getInstance().getActivityStack().clear();
            Intent intent = new Intent(this.activity, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The "end" extra of 1 tells the login screen how it was reached.
            intent.putExtra("end", 1);
            this.activity.startActivity(intent);
            this.activity.finish();
        } else if (_type == 5) {
            Intent scanIntent = new Intent(this.activity, BarCode.class);
            scanIntent.putExtra("type", 4);
            // Request code 1 sets this scan's result apart from openCamare's, which uses 4622.
            this.activity.startActivityForResult(scanIntent, 1);
        } else if (_type == 7) {
            this.activity.finish();
            // Requires AuthActivity.instance to be non-null when type 7 is called.
            AuthActivity.instance.finish();
        }
    }

    @JavascriptInterface
    public void initWebTitle(String key, String val) {
        Logger.logInfo("name", key + "  " + val);
        // The handler, which must be non-null here, gets a single string "key,val"; for example
        // key "title" and val "Home" give "title,Home".
        this.handler.sendMessage(this.handler.obtainMessage(4622, key + "," + val));
    }

    @JavascriptInterface
    public void openCamare() {
        Intent i = new Intent(this.activity, BarCode.class);
        i.putExtra("type", 4);
        this.activity.startActivityForResult(i, 4622);
    }
}
