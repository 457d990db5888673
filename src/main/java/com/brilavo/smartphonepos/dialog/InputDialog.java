/*
 * Shows a full-screen dialog with a single text field for a remark and returns the result through
 * the caller's Handler. Close and cancel both post 4365. Confirm goes through
 * RemarkConfirmListener, which rejects an empty field and otherwise posts 4364 with requestId and
 * the text. The package-private fields are the ones those listeners read.
 */
package com.brilavo.smartphonepos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.brilavo.smartphonepos.dialog.base.BaseDialog;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.SecureInputHelper;

public class InputDialog extends BaseDialog {
    private ImageView closeButton;
    EditText contentInput;
    Context context;
    Handler handler;
    /**
     * Echoed back in arg1 and arg2 of the 4364 message, so the caller can tell which request the
     * remark belongs to.
     */
    int requestId;
    private Button sureButton;
    private Button cancelButton;

    public InputDialog(Context context, int theme, Handler handler, int requestId) {
        super(context, theme);
        this.context = context;
        this.handler = handler;
        this.requestId = requestId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);
        getWindow().setSoftInputMode(37);
        this.closeButton = findViewById(R.id.close);
        this.sureButton = findViewById(R.id.surebutton);
        this.cancelButton = findViewById(R.id.canclebutton);
        this.contentInput = findViewById(R.id.content);
        SecureInputHelper.secureInput(contentInput);
        this.closeButton.setOnClickListener(new CloseInputListener(this));
        this.cancelButton.setOnClickListener(new CancelInputListener(this));
        this.sureButton.setOnClickListener(new RemarkConfirmListener(this));
    }
}
