/*
 * Click handler that signs the user out to the login screen: it finishes every activity on
 * AppData's activity stack except the dialog's own context, clears the stack, starts LoginActivity
 * with extra type 1 and CLEAR_TOP, then finishes the host activity and dismisses the dialog. The
 * dialog's context must be an Activity for the final cast.
 */
package com.brilavo.smartphonepos.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.ui.account.LoginActivity;

class LogoutClickListener implements View.OnClickListener {
    final SelectDialog2 dialog;

    LogoutClickListener(SelectDialog2 dialog) {
        this.dialog = dialog;
    }

    public void onClick(View view)
    {
        for (int i = 0; ; i++)
        {
            AppData.getInstance();
            if (i >= AppData.getActivityStack().size())
                break;
            AppData.getInstance();
            Activity activity = AppData.getActivityStack().get(i);
            // Skips the host so it can still start LoginActivity before finishing itself, and
            // skips activities already finishing.
            if ((activity != dialog.context) && (!activity.isFinishing()))
                activity.finish();
        }
        AppData.getInstance();
        AppData.getActivityStack().clear();
        Intent intent = new Intent(dialog.context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("type", 1);
        dialog.context.startActivity(intent);
        ((Activity)dialog.context).finish();
        dialog.dismiss();
    }
}
