/*
 * Shows a full-screen choice dialog with two action buttons and a tap-to-close area, and reports
 * the choice to the caller's Handler. Every outgoing message uses the constructor's requestCode as
 * its what value, and arg1/arg2 tell the choices apart. The caller supplies the content panel's
 * height as amount, and onCreate applies it once the layout is inflated.
 */
package com.brilavo.smartphonepos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brilavo.smartphonepos.dialog.base.BaseDialog;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.PrefsStore;

public class ChangeClearAmountDialog extends BaseDialog implements View.OnClickListener {
    private int amount;
    private Button changeAtmButton;
    private View clearLayout;
    private Button clearZeroButton;
    private LinearLayout contentLayout;
    private Context context;
    private Handler handler;
    private int requestCode;

    /**
     * amount is a pixel height for the content panel, applied in onCreate; requestCode becomes the
     * what of every message sent to handler.
     */
    public ChangeClearAmountDialog(Context context, int theme, int amount, int requestCode, Handler handler) {
        super(context, theme);
        this.context = context;
        this.requestCode = requestCode;
        this.handler = handler;
        this.amount = amount;
    }

    @Override
    public void onClick(View view) {
        // arg1 and arg2 carry the choice: 1 for changeAtmButton, 2 for clearZeroButton, and 0 on
        // the close path (obtainMessage with only a what), so a receiver switching on arg1 sees 0,
        // 1 or 2.
        switch (view.getId()) {
            case R.id.surebutton:
            case R.id.clearLayout:
                dismiss();
                this.handler.sendMessage(this.handler.obtainMessage(this.requestCode));
                return;
            case R.id.changeAtmButton:
                this.handler.sendMessage(this.handler.obtainMessage(this.requestCode, 1, 1));
                dismiss();
                return;
            case R.id.clearZeroButton:
                this.handler.sendMessage(this.handler.obtainMessage(this.requestCode, 2, 2));
                dismiss();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_change_clear_amt);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // -1 is MATCH_PARENT, so the dialog window fills the screen in both directions.
        attributes.width = -1;
        attributes.height = -1;
        getWindow().setAttributes(attributes);
        this.clearLayout = findViewById(R.id.clearLayout);
        this.changeAtmButton = findViewById(R.id.changeAtmButton);
        this.clearZeroButton = findViewById(R.id.clearZeroButton);
        this.contentLayout = findViewById(R.id.contentLayout);
        this.changeAtmButton.setOnClickListener(this);
        this.clearZeroButton.setOnClickListener(this);
        this.clearLayout.setOnClickListener(this);
        // Layout param heights are in pixels, so an amount of 300 makes the panel 300 px tall;
        // this has to follow setContentView and findViewById, or contentLayout is null.
        this.contentLayout.getLayoutParams().height = this.amount;
        PrefsStore.getString(this.context, "currency", "");
        PrefsStore.getString(this.context, "usedCurrency", "null");
        PrefsStore.getString(this.context, "currencySometime", "").length();
    }
}
