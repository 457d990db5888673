/*
 * Lets page script manage the staff member's gesture password. gotoPwd("1") starts the setup
 * activity with request code 4322, so the result comes back through the activity. gotoPwd("0")
 * clears the password both in the shared login model and in the local database, then reports on
 * the handler using the same code 4322.
 */
package com.brilavo.smartphonepos.print2;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.database.PosDatabase;
import com.brilavo.smartphonepos.ui.gesturepwd.SetGesturePwdActivity;

public class GesturePwdBridge {
    private Activity activity;
    private Handler handler;

    public GesturePwdBridge(Activity _a, Handler _h) {
        this.activity = _a;
        this.handler = _h;
    }

    @JavascriptInterface
    public void gotoPwd(String param) {
        if (this.activity != null) {
            // A null param throws here; any value other than "1" or "0" is ignored.
            if (param.equals("1")) {
                Intent intent = new Intent(this.activity, SetGesturePwdActivity.class);
                this.activity.startActivityForResult(intent, 4322);
            } else if (param.equals("0")) {
                // Clear the gesture password of the current staff member
                AppData application = (AppData) this.activity.getApplication();
                // The in-memory model is cleared first, so the database write and the reported
                // value both reflect the cleared state.
                AppData.landModel.setHandpw("");
                PosDatabase db = new PosDatabase(this.activity);
                db.saveGpwd(AppData.landModel.getStaffno(), "", 0);
                db.close();
                if (this.handler != null) {
                    // Sends whatever getHandpw returns after the clear, tagged 4322 to match the
                    // setup activity's request code.
                    this.handler.sendMessage(this.handler.obtainMessage(4322, AppData.landModel.getHandpw()));
                }
            }
        }
    }
}
