/*
 * Full-screen two-line message dialog with sure and cancel buttons and a clickable clear area,
 * reporting clicks to the caller's handler. The listener classes read its package-visible fields:
 * the clear area and the cancel button send message 4022 when canConfirm is true, and the sure
 * button sends 4021. Each of them dismisses only as its own rules allow. The constructor and
 * setters store values, and onCreate applies them once, ending by scaling text sizes and bar
 * heights to the screen.
 */
package com.brilavo.smartphonepos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.dialog.base.BaseDialog;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ScreenUtil;

import java.util.List;

public class UpdateDialog extends BaseDialog {

    /**
     * Sent as obj by all three listeners, except that the sure listener sends selectedValue
     * instead when that is non-zero and an index is selected.
     */
    String resultText;
    List<String> messages;
    Handler handler;
    /**
     * Built with this dialog as owner; each run logs the first entry of messages and schedules
     * this runnable again after 3000 ms, until the list is empty.
     */
    Runnable messageRunnable = new MessageScrollTask(this);
    private Button sureButton;
    private Button cancelButton;
    private LinearLayout clearLayout;
    private String sureText;
    private boolean showButtons;
    private boolean showSure;
    private boolean showCancel;
    private TextView titleView;
    private TextView content1View;
    private TextView contentView;
    private String titleText;
    private String contentText;
    private String content2Text;
    private int mode;
    private Context context;
    /**
     * -1 means nothing is selected: the sure and cancel listeners then still send their message
     * but leave the dialog open.
     */
    int selectedIndex;
    int selectedValue = 0;
    /**
     * Starts true; when false, the cancel button and the clear area do nothing, while the sure
     * button is not gated by it.
     */
    boolean canConfirm;

    private SpannableString spannedContent;
    private boolean showContent1 = true;
    private boolean showContent2 = true;


    public UpdateDialog(Context context, int theme, Handler handler) {
        super(context, theme);
        this.handler = handler;
        this.context = context;
        this.selectedIndex = -1;
        this.canConfirm = true;
        this.showButtons = true;
        this.showSure = true;
        this.showCancel = true;
        this.mode = 0;
    }

    private void adjustTextSizes() {
        // Scale the content height, text sizes and bar heights to the screen
        int size = ScreenUtil.scaleTextSize(this.context, 0.315f);
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
        layout.setMinimumHeight(size);
        size = (int) ScreenUtil.scaleTextSize(this.context, 0.0278f);
        int smallTextSize = (int) ScreenUtil.scaleTextSize(this.context, 0.0347f);
        int largeTextSize = (int) ScreenUtil.scaleTextSize(getContext(), 0.0388f);

        titleView.setTextSize(largeTextSize);
        content1View.setTextSize(smallTextSize);
        contentView.setTextSize(size);
        sureButton.setTextSize(smallTextSize);
        cancelButton.setTextSize(smallTextSize);

        size = ScreenUtil.scaleTextSize(getContext(), 0.0972f);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.buttonLayout);
        linearLayout.getLayoutParams().height = size;

        findViewById(R.id.titleLayout).getLayoutParams().height = size;

    }

    public void setSelectedIndex(int val) {
        this.selectedIndex = val;
    }

    /**
     * A null span wraps the plain text; showContent false hides the first line in onCreate.
     */
    public void setSpannedContent(String text, SpannableString content, boolean showContent) {
        if (content == null) {
            content = new SpannableString(text);
        }
        this.spannedContent = content;
        // The plain text is kept as well, and onCreate applies it only when no spanned version is set.
        this.contentText = text;
        this.showContent1 = showContent;
    }

    public void setShowCancel(boolean show) {
        this.showCancel = show;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        clearLayout = (LinearLayout) findViewById(R.id.clearLayout);
        sureButton = (Button) findViewById(R.id.surebutton);
        cancelButton = (Button) findViewById(R.id.canclebutton);
        // Only the first false flag counts. The clear area follows the sure side: it shows when
        // only sure is hidden and is hidden when the whole bar or only cancel is hidden. With all
        // flags true it keeps its layout visibility.
        if (!showButtons) {
            LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout);
            buttonLayout.setVisibility(View.GONE);
            clearLayout.setVisibility(View.GONE);
        } else if (!showSure) {
            sureButton.setVisibility(View.GONE);
            findViewById(R.id.buttonLine).setVisibility(View.GONE);
            clearLayout.setVisibility(View.VISIBLE);
        } else if (!showCancel) {
            cancelButton.setVisibility(View.GONE);
            findViewById(R.id.buttonLine).setVisibility(View.GONE);
            clearLayout.setVisibility(View.GONE);
        }

        if (this.sureText != null && this.sureText.length() > 0) {
            sureButton.setText(this.sureText);
        }

        titleView = (TextView) findViewById(R.id.title);
        if (this.titleText != null) {
            titleView.setText(this.titleText);
        }
        content1View = (TextView) findViewById(R.id.content1);
        contentView = (TextView) findViewById(R.id.content);
        if (this.spannedContent != null) {
            content1View.setText(this.spannedContent);
        } else {
            // Without spanned text, this plain text is shown. A null
            // contentText leaves the line empty.
            content1View.setText(this.contentText);
        }
        if (!this.showContent1) {
            content1View.setVisibility(View.GONE);
        }
        if (this.content2Text != null) {
            contentView.setText(this.content2Text);
        }
        if (!this.showContent2) {
            contentView.setVisibility(View.GONE);
        }

        // The clear area gets UpdateConfirmListener and the cancel button UpdateCancelListener, so
        // both send 4022, but only the clear area dismisses when nothing is selected.
        clearLayout.setOnClickListener(new UpdateConfirmListener(this));
        sureButton.setOnClickListener(new UpdateSureListener(this));
        cancelButton.setOnClickListener(new UpdateCancelListener(this));
        // Runs last because it needs titleView and both content views found above.
        adjustTextSizes();
    }
}
