/*
 * Shows a full-screen result screen with an icon, title, message and optional card number, plus
 * sure, cancel and tap-to-close controls whose clicks become Handler messages. The setters store
 * values that onCreate reads, so they take effect only if called before the dialog is first shown.
 * The three listener classes read the package-private handler, requestId, message, enabled and
 * resultCode. A requestId of -1, the constructor's value, makes the sure and cancel buttons report
 * without closing the dialog.
 */
package com.brilavo.smartphonepos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.dialog.base.BaseDialog;
import com.brilavo.smartphonepos.sxnx.R;

public class ResultDialog extends BaseDialog {
    /**
     * SureResultListener branches on it: 0 sends 4024, and any other value is sent as arg2 of a
     * message whose what is requestId.
     */
    int resultCode = 0;
    private Context context;
    /**
     * Set true in the constructor; when false, the cancel and tap-to-close listeners ignore
     * clicks.
     */
    boolean enabled;
    Handler handler;
    private ImageView resultImage;
    private TextView cardNoView;
    String message;
    int requestId;
    private Button sureButton;
    private Button cancelButton;
    private LinearLayout clearLayout;
    private boolean showButtons;
    private boolean showSure;
    private boolean showCancel;
    private TextView contentView;
    private String title;
    private TextView titleView;
    private int retryCount;
    private boolean success;
    private String cardNo;

    /**
     * param is the card number shown under the result; isSuccess false switches to the warning
     * icon and the error text.
     */
    public ResultDialog(Context context, int theme, Handler handler,
                        boolean isSuccess, String param) {
        super(context, theme);
        this.handler = handler;
        this.context = context;
        this.requestId = -1;
        this.enabled = true;
        this.showButtons = true;
        this.showSure = true;
        this.showCancel = true;
        this.cardNo = param;
        this.success = isSuccess;
        this.retryCount = 5;
    }

    /**
     * Call before show; any value other than -1 makes the sure and cancel buttons dismiss after
     * reporting.
     */
    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    /**
     * Sent as the obj of outgoing messages and, on failure, placed into the cancleerror format
     * string; a null message is formatted as "null".
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitleAndResultCode(String title, int resultCode) {
        this.title = title;
        this.resultCode = resultCode;
    }

    /**
     * Read only in onCreate, and only when the buttons and the sure button are both shown.
     */
    public void setShowCancel(boolean b) {
        this.showCancel = b;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cancle_result_dialog);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);
        this.clearLayout = findViewById(R.id.clearLayout);
        this.sureButton = findViewById(R.id.surebutton);
        this.cancelButton = findViewById(R.id.canclebutton);
        this.resultImage = findViewById(R.id.resImageView);
        this.cardNoView = findViewById(R.id.cardNoView);
        // An else-if chain, so at most one rule applies: with showSure and showCancel both false,
        // only the sure button and divider are hidden and cancel stays visible.
        if (!this.showButtons) {
            findViewById(R.id.buttonLayout).setVisibility(View.GONE);
            this.clearLayout.setVisibility(View.GONE);
        } else if (!this.showSure) {
            this.sureButton.setVisibility(View.GONE);
            findViewById(R.id.buttonLine).setVisibility(View.GONE);
            this.clearLayout.setVisibility(View.VISIBLE);
        } else if (!this.showCancel) {
            this.cancelButton.setVisibility(View.GONE);
            findViewById(R.id.buttonLine).setVisibility(View.GONE);
            this.clearLayout.setVisibility(View.VISIBLE);
        }
        this.contentView = findViewById(R.id.contentView);
        // On success the layout's own icon and text stay; only failure replaces them.
        if (!this.success) {
            this.resultImage.setImageResource(R.drawable.img_warming);
            this.contentView.setText(String.format(this.context.getString(R.string.cancleerror), this.message));
        }
        this.titleView = findViewById(R.id.title);
        // A null title leaves the layout's default title in place.
        if (this.title != null) {
            this.titleView.setText(this.title);
        }
        if (this.cardNo != null) {
            this.cardNoView.setText(this.cardNo);
            if (AppData.typeface != null) {
                this.cardNoView.setTypeface(AppData.typeface);
            }
        }
        this.clearLayout.setOnClickListener(new ConfirmResultListener(this));
        this.sureButton.setOnClickListener(new SureResultListener(this));
        this.cancelButton.setOnClickListener(new ResultCancelListener(this));
    }
}
