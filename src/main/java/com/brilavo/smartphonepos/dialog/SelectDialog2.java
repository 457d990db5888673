/*
 * General confirm/cancel dialog with an optional state icon, title and two text areas, reporting
 * through a caller's Handler. Callers set content, request code and button flags before showing;
 * onCreate reads them once to choose visibilities and text, then attaches three listener classes
 * that read the package-private fields handler, requestCode, enableConfirm, message and context.
 * The background area and the cancel button post message 4056 with requestCode and message, while
 * the sure button runs LogoutClickListener, which returns the app to the login screen.
 * MessageTickRunnable uses messages and handler to re-post rotateTask every three seconds.
 */
package com.brilavo.smartphonepos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.dialog.base.BaseDialog;
import com.brilavo.smartphonepos.sxnx.R;

import java.util.List;

public class SelectDialog2 extends BaseDialog {
    private TextView titleView;
    private ImageView stateImage;
    private TextView contentView;

    /**
     * Hidden when the button row or the cancel button is hidden, shown when only the sure button
     * is hidden; otherwise it keeps its layout visibility.
     */
    private LinearLayout clearLayout;
    Context context;
    /**
     * Read by ClearLayoutConfirmListener and SendResultClickListener; while false their taps do
     * nothing. Starts true.
     */
    boolean enableConfirm;

    Handler handler;
    /**
     * -1 means no specific caller; SendResultClickListener then sends the result without
     * dismissing.
     */
    int requestCode;
    private Button sureButton;
    private Button cancelButton;

    private boolean showButtonLayout;
    private boolean showSureButton;
    private boolean showCancelButton;
    private boolean showContent;
    private boolean showContent1;
    private TextView content1View;
    /**
     * Sent as obj of the 4056 result messages.
     */
    String message;
    /**
     * Re-posts itself through MessageTickRunnable every three seconds while messages is non-empty.
     */
    Runnable rotateTask = new MessageTickRunnable(this);

    List<String> messages;
    private String buttonText;

    private String title;

    private String content;

    private SpannableString spannableContent;

    private int iconType;

    /**
     * 0 hides the state icon, 1 shows R.drawable.right, 2 shows R.drawable.notice; other values
     * leave the layout default.
     */
    private int buttonStyle;

    public SelectDialog2(Context context, int theme, Handler handler)
    {
        super(context, theme);
        this.iconType = 0;
        this.showContent1 = true;
        this.showContent = true;
        this.handler = handler;
        this.context = context;
        this.requestCode = -1;
        this.enableConfirm = true;
        this.showButtonLayout = true;
        this.showSureButton = true;
        this.showCancelButton = true;
        this.buttonStyle = 0;
    }

    private void init()
    {
    }

    public void setRequestCode(int requestCode)
    {
        this.requestCode = requestCode;
    }

    /**
     * A non-null spannable wins over text; e.g. setContent("a", null, true) wraps "a" in a new
     * SpannableString. Only takes effect if called before onCreate.
     */
    public void setContent(String text, SpannableString spannable, boolean showContent1)
    {
        SpannableString content1 = spannable;
        if (spannable == null)
            content1 = new SpannableString(text);
        this.spannableContent = content1;
        this.showContent1 = showContent1;
    }

    /**
     * Read only in onCreate, so it must be set before the dialog is first shown.
     */
    public void setShowCancelButton(boolean showCancelButton)
    {
        this.showCancelButton = showCancelButton;
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectdialog2);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // -1 is MATCH_PARENT in both directions, so the window fills the screen.
        layoutParams.width = -1;
        layoutParams.height = -1;
        getWindow().setAttributes(layoutParams);
        this.clearLayout = ((LinearLayout)findViewById(R.id.clearLayout));
        this.sureButton = ((Button)findViewById(R.id.surebutton));
        this.cancelButton = ((Button)findViewById(R.id.canclebutton));
        this.stateImage = ((ImageView)findViewById(R.id.stateImageView));
        // Only one branch applies: hiding the whole row takes precedence, and hiding just the
        // cancel button switches the sure button to the single-button background
        // dialog_btn_mid_bg.
        if (!this.showButtonLayout)
        {
            findViewById(R.id.buttonLayout).setVisibility(View.GONE);
            this.clearLayout.setVisibility(View.GONE);
        }
        else if (!this.showSureButton)
        {
            this.sureButton.setVisibility(View.GONE);
            findViewById(R.id.buttonLine).setVisibility(View.GONE);
            this.clearLayout.setVisibility(View.VISIBLE);
        }
        else if (!this.showCancelButton)
        {
            this.cancelButton.setVisibility(View.GONE);
            findViewById(R.id.buttonLine).setVisibility(View.GONE);
            this.clearLayout.setVisibility(View.GONE);
            this.sureButton.setBackgroundResource(R.drawable.dialog_btn_mid_bg);
        }
        if ((this.buttonText != null) && (this.buttonText.length() > 0))
            this.sureButton.setText(this.buttonText);
        switch (this.buttonStyle)
        {
            case 0:
                this.stateImage.setVisibility(View.GONE);
                break;
            case 1:
                this.stateImage.setVisibility(View.VISIBLE);
                this.stateImage.setImageResource(R.drawable.right);
                break;
            case 2:
                this.stateImage.setVisibility(View.VISIBLE);
                this.stateImage.setImageResource(R.drawable.notice);
                break;
        }

        this.titleView = ((TextView)findViewById(R.id.title));
        if (this.title != null)
            this.titleView.setText(this.title);
        this.content1View = ((TextView)findViewById(R.id.content1));
        this.contentView = ((TextView)findViewById(R.id.content));
        // spannableContent stays null unless setContent ran, in which case content1View keeps its
        // layout text.
        if (this.spannableContent != null)
            this.content1View.setText(this.spannableContent);
        if (!this.showContent1)
            this.content1View.setVisibility(View.GONE);
        if (this.content != null)
            this.contentView.setText(this.content);
        if (!this.showContent)
            this.contentView.setVisibility(View.GONE);
        this.clearLayout.setOnClickListener(new ClearLayoutConfirmListener(this));
        // The sure button is bound to LogoutClickListener, not to a result message, so pressing it
        // ends the session and opens the login screen.
        this.sureButton.setOnClickListener(new LogoutClickListener(this));
        this.cancelButton.setOnClickListener(new SendResultClickListener(this));
        init();
    }
}
