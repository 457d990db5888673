package com.brilavo.smartphonepos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brilavo.smartphonepos.dialog.base.BaseDialog;
import com.brilavo.smartphonepos.sxnx.R;

/**
 * A notice with a title, a (coloured) message and one button. The button sends the code given
 * with the title to the handler, and closes the dialog when setPositiveButton asks so.
 */
public class NoticeDialog extends BaseDialog {
    private final Handler handler;
    private String title;
    private int what;
    private SpannableString message;
    private boolean messageVisible = true;
    private String buttonText;
    private boolean dismissOnClick = true;

    public NoticeDialog(Context context, int theme, Handler handler) {
        super(context, theme);
        this.handler = handler;
    }

    /**
     * what is the message code the button sends.
     */
    public void setTitle(String title, int what) {
        this.title = title;
        this.what = what;
    }

    /**
     * A null span shows text as it is; visible false hides the message.
     */
    public void setMessage(String text, SpannableString span, boolean visible) {
        this.message = span != null ? span : new SpannableString(text);
        this.messageVisible = visible;
    }

    public void setPositiveButton(String text, boolean dismissOnClick) {
        this.buttonText = text;
        this.dismissOnClick = dismissOnClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.noticedialog);
        TextView titleView = (TextView) findViewById(R.id.title);
        TextView messageView = (TextView) findViewById(R.id.content1);
        Button button = (Button) findViewById(R.id.surebutton);
        if (title != null) {
            titleView.setText(title);
        }
        if (message != null) {
            messageView.setText(message);
        }
        messageView.setVisibility(messageVisible ? View.VISIBLE : View.GONE);
        if (buttonText != null) {
            button.setText(buttonText);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    handler.sendEmptyMessage(what);
                }
                if (dismissOnClick) {
                    dismiss();
                }
            }
        });
    }
}
