/*
 * Full-screen message dialog with a title, an optional status icon, two text areas and up to two
 * buttons; its result is reported as messages to a Handler. Callers set the layout through setters
 * before the dialog is shown, and onCreate reads those fields once to build the views. Layout
 * setters called afterwards have no visible effect, except the text setters that check for an
 * existing view and write to it directly. The click listeners read selectedIndex, confirmEnabled,
 * extraData and dataMode at click time. The sure button posts 4027, the cancel button and
 * clearLayout post 4028, and each closes the dialog only in some cases.
 */
package com.brilavo.smartphonepos.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.dialog.base.BaseDialog;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ScreenSizes;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.util.List;

public class MessageDialog extends BaseDialog {
    private boolean contentVisible;
    private Button sureButton;
    private String contentText;
    private boolean content1Visible;
    /**
     * Object sent with the 4027 and 4028 messages; it stays null if it is never set.
     */
    String extraData;
    private String sureText;
    private Button cancelButton;
    /**
     * Starts at -1, meaning nothing is selected. While it is -1, the sure and cancel buttons post
     * their message but leave the dialog open.
     */
    int selectedIndex;
    private ImageView stateImageView;
    /**
     * Text shown in the first content view and copied by CopyTextClickListener.
     */
    SpannableString spannableContent;
    private LinearLayout clearLayout;
    private Context context;
    Handler handler;
    private int iconType;
    /**
     * With 0, the sure button sends extraData as the object; any other value is sent instead,
     * boxed as an Integer.
     */
    int dataMode;
    private TextView contentView;
    private TextView contentView1;
    private TextView titleView;
    private boolean showSureButton;
    private boolean showCancelButton;
    /**
     * When false, the cancel button and clearLayout ignore clicks; the sure button does not check
     * it.
     */
    boolean confirmEnabled;
    /**
     * DelayedRetryTask for this dialog. Once posted, it reposts itself on handler every 3000 ms
     * while pendingItems is non-empty.
     */
    Runnable hideTask;
    List<String> pendingItems;
    private boolean showButtonLayout;
    private String titleText;

    /**
     * Defaults are no selection, no icon, every button shown, confirming enabled and dataMode 0.
     */
    public MessageDialog(Context context, int theme, Handler handler) {
        super(context, theme);
        dataMode = 0;
        content1Visible = true;
        contentVisible = true;
        hideTask = new DelayedRetryTask(this);
        this.handler = handler;
        this.context = context;
        selectedIndex = -1;
        confirmEnabled = true;
        showButtonLayout = true;
        showSureButton = true;
        showCancelButton = true;
        iconType = 0;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * The mode that the sure button sends as the message object (see setTitleWithMode).
     */
    public void setExtraCode(int code) {
        dataMode = code;
    }

    /**
     * Takes effect only after onCreate has found the button; earlier calls are dropped.
     */
    public void setCancelButtonText(String text) {
        if (cancelButton != null) cancelButton.setText(text);
    }

    public void setTitleWithMode(String title, int mode) {
        titleText = title;
        dataMode = mode;
    }

    /**
     * A null span wraps the text as plain spannable content. Passing visible false hides the first
     * content view when onCreate runs.
     */
    public void setContentSpan(String text, SpannableString span, boolean visible) {
        if (span == null) {
            spannableContent = new SpannableString(text);
        } else {
            spannableContent = span;
        }
        content1Visible = visible;
    }

    public void setShowSureButton(boolean show) {
        showSureButton = show;
    }

    public void setIconType(int type) {
        iconType = type;
    }

    public void setExtraData(String data) {
        extraData = data;
    }

    public void setConfirmEnabled(boolean enabled) {
        confirmEnabled = enabled;
    }

    public void setSureText(String text) {
        sureText = text;
    }

    public void setShowCancelButton(boolean show) {
        showCancelButton = show;
    }

    /**
     * Works only after onCreate; before that, setSureText stores the label for onCreate to apply.
     */
    public void setSureButtonText(String text) {
        if (sureButton != null) sureButton.setText(text);
    }

    public void setShowButtonLayout(boolean show) {
        showButtonLayout = show;
    }

    /**
     * Before onCreate, the text is stored as visible span content. Afterwards it goes straight to
     * the view, and spannableContent is left unchanged.
     */
    public void setContentText(String text) {
        if (contentView1 == null) {
            setContentSpan(text, null, true);
        } else {
            contentView1.setText(text);
        }
    }

    /**
     * Shows and fills the second content view; before onCreate the call is ignored.
     */
    public void setSecondaryText(String text) {
        if (contentView != null) {
            if (contentView.getVisibility() != View.VISIBLE) {
                contentView.setVisibility(View.VISIBLE);
            }
            contentView.setText(text);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists from API 19 on, so older versions skip it.
        if (Build.VERSION.SDK_INT >= 19) {
            // Translucent status bar
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.selectdialog2);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // -1 is MATCH_PARENT, so the window covers the whole screen.
        params.width = -1;
        params.height = -1;
        getWindow().setAttributes(params);
        clearLayout = (LinearLayout) findViewById(R.id.clearLayout);
        sureButton = (Button) findViewById(R.id.surebutton);
        cancelButton = (Button) findViewById(R.id.canclebutton);
        stateImageView = (ImageView) findViewById(R.id.stateImageView);
        if (sureText != null && sureText.length() > 0) {
            sureButton.setText(sureText);
        }
        // Only the first matching case applies. With the button layout hidden, nothing else
        // matters, and if both buttons are turned off, only the sure button is hidden.
        if (!showButtonLayout) {
            ((LinearLayout) findViewById(R.id.buttonLayout)).setVisibility(View.GONE);
            clearLayout.setVisibility(View.GONE);
            findViewById(R.id.bottomLineView).setVisibility(View.GONE);
        } else if (!showSureButton) {
            sureButton.setVisibility(View.GONE);
            findViewById(R.id.buttonLine).setVisibility(View.GONE);
            // With the sure button gone, clearLayout is shown, and tapping it posts 4028 through
            // SelectOkClickListener.
            clearLayout.setVisibility(View.VISIBLE);
        } else if (!showCancelButton) {
            cancelButton.setVisibility(View.GONE);
            findViewById(R.id.buttonLine).setVisibility(View.GONE);
            clearLayout.setVisibility(View.GONE);
            // The lone remaining sure button takes the middle-style background.
            sureButton.setBackgroundResource(R.drawable.dialog_btn_mid_bg);
        }
        // Values other than 0, 1 and 2 leave the image view as the layout defines it.
        switch (iconType) {
            case 0:
                stateImageView.setVisibility(View.GONE);
                break;
            case 1:
                stateImageView.setVisibility(View.VISIBLE);
                stateImageView.setImageResource(R.drawable.img_right);
                break;
            case 2:
                stateImageView.setVisibility(View.VISIBLE);
                stateImageView.setImageResource(R.drawable.img_warming);
                break;
        }
        titleView = (TextView) findViewById(R.id.title);
        if (titleText != null) {
            titleView.setText(titleText);
        }
        contentView1 = (TextView) findViewById(R.id.content1);
        contentView = (TextView) findViewById(R.id.content);
        if (spannableContent != null) {
            contentView1.setText(spannableContent);
            // 32-character content can be copied to the clipboard by tapping it
            if (spannableContent.length() == 32) {
                contentView1.setOnClickListener(new CopyTextClickListener(this));
            }
        }
        if (!content1Visible) {
            contentView1.setVisibility(View.GONE);
        }
        if (contentText != null) {
            contentView.setText(contentText);
        }
        if (!contentVisible) {
            contentView.setVisibility(View.GONE);
        }
        // Both the cancel button and clearLayout post 4028. The cancel button closes the dialog
        // only with a selection, while clearLayout closes it whenever confirming is enabled.
        clearLayout.setOnClickListener(new SelectOkClickListener(this));
        sureButton.setOnClickListener(new PositiveClickListener(this));
        cancelButton.setOnClickListener(new ConditionalConfirmClickListener(this));
        float size = ScreenSizes.getSmallSize(getContext());
        contentView.setTextSize(size);
        contentView1.setTextSize(size);
        titleView.setTextSize(size);
        sureButton.setTextSize(size);
        cancelButton.setTextSize(size);
        // Square icon sized to 32.4% of the screen width, truncated to whole pixels: a 1080 px
        // wide screen gives 349 px.
        int stateImageSize = (int) (AppData.screenWidth * 0.324F);
        stateImageView.getLayoutParams().height = stateImageSize;
        stateImageView.getLayoutParams().width = stateImageSize;
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        titleLayout.getLayoutParams().height = ScreenUtil.scaleTextSize(getContext(), 0.075F);
        LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout);
        // The button row height comes from the huge text size, cast to whole pixels.
        int buttonHeight = (int) ScreenSizes.getHugeSize(getContext());
        buttonLayout.getLayoutParams().height = buttonHeight;
        View contentLayout = findViewById(R.id.dialogContentLayout);
        contentLayout.setMinimumHeight(ScreenUtil.scaleTextSize(getContext(), 0.23F));
        // -2 is WRAP_CONTENT, so the content area grows with its text above the minimum height set
        // just before.
        contentLayout.getLayoutParams().height = -2;
    }
}
