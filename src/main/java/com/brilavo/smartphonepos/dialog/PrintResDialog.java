/*
 * Full-screen result dialog that cannot be cancelled, with a title, styled content text, a state
 * image, two buttons and a clear area. Callers configure it with setContent, setIndex and setHint
 * before it is shown, because onCreate reads those fields once when it builds the views. The three
 * click targets go to listener classes together with this dialog, which reach index, hint, mode
 * and handler through package-private fields. Sizes are scaled from screen metrics: a square image
 * about a third of the screen width, title and button bar heights, and a minimum content height.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.dialog.base.BaseDialog;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ScreenSizes;
import com.brilavo.smartphonepos.util.ScreenUtil;

public class PrintResDialog extends BaseDialog {

    private TextView titleView;
    private TextView contentView;
    private Button sureButton;
    private Button cancelButton;
    private SpannableString content;
    private String title;
    private LinearLayout clearLayout;

    boolean showButtons;
    private boolean showButtonLayout;
    private boolean showSureButton;
    private boolean showCancelButton;
    String hint;
    /**
     * Stays -1 until setIndex is called.
     */
    int index;
    int mode = 0;

    /**
     * When false, onCreate hides the content text view.
     */
    private boolean showContent = true;

    private boolean showIcon = true;

    Handler handler;

    private Context context;

    /**
     * All button flags start true, so by default onCreate skips every branch that hides buttons.
     */
    public PrintResDialog(Context context, int theme,Handler handler) {
        super(context, theme);
        this.handler = handler;
        this.context = context;
        index = -1;
        showButtons =true;
        showButtonLayout = true;
        showSureButton = true;
        showCancelButton = true;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    /**
     * When a SpannableString is given it wins and the plain string is ignored; otherwise the plain
     * string is wrapped unstyled.
     */
    public void setContent(String string, SpannableString content, boolean showContent) {
        if (content == null) {
            this.content = new SpannableString(string);
        }else {
            this.content = content;
        }
        this.showContent = showContent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.print_res_dialog);

        // Stretches the dialog window to match its parent in both width and height.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;//设置宽度
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;//设置高度
        getWindow().setAttributes(layoutParams);

        clearLayout = (LinearLayout)findViewById(R.id.clearLayout);
        sureButton = (Button) findViewById(R.id.surebutton);
        cancelButton = (Button) findViewById(R.id.canclebutton);
        // The back key and touches outside the dialog cannot cancel it.
        setCancelable(false);
        // Checked in priority order: hiding the whole button bar overrides the single-button
        // flags, and at most one of the three branches runs.
        if (!showButtonLayout) {
            ((LinearLayout) findViewById(R.id.buttonLayout)).setVisibility(View.GONE);
            clearLayout.setVisibility(View.GONE);
        }else if (!showSureButton){
            sureButton.setVisibility(View.GONE);
            findViewById(R.id.buttonLine).setVisibility(View.GONE);
            clearLayout.setVisibility(View.VISIBLE);
        }else if (!showCancelButton){
            cancelButton.setVisibility(View.GONE);
            findViewById(R.id.buttonLine).setVisibility(View.GONE);
            clearLayout.setVisibility(View.GONE);
        }

        titleView = (TextView) findViewById(R.id.title);
        if (title != null) {
            titleView.setText(title);
        }
        contentView = (TextView) findViewById(R.id.content1);
        // If setContent was never called, content stays null and the layout's own text is kept.
        if (content != null) {
            contentView.setText(content);
        }

        // Hiding happens after the text is set, so content set with showContent false is kept but
        // not shown.
        if (!showContent) {
            contentView.setVisibility(View.GONE);
        }
        // Each listener receives this dialog so it can read index, hint, mode and handler.
        clearLayout.setOnClickListener(new ConfirmRequiredListener(this));
        sureButton.setOnClickListener(new SelectIndexListener(this));
        cancelButton.setOnClickListener(new ConfirmOptionalListener(this));

        // One small-text size is shared by the title, content and both buttons.
        float smallSize = ScreenSizes.getSmallSize(getContext());
        contentView.setTextSize(smallSize);
        titleView.setTextSize(smallSize);
        sureButton.setTextSize(smallSize);
        cancelButton.setTextSize(smallSize);

        // The image side is 0.324 of the screen width; for example, a 1080px-wide screen gives
        // 349px (349.92 truncated).
        int h = (int)(AppData.screenWidth*0.324f);

        ImageView stateImageView = (ImageView)findViewById(R.id.stateImageView);
        stateImageView.getLayoutParams().height = h;
        stateImageView.getLayoutParams().width = h;
        int height = ScreenUtil.scaleTextSize(getContext(),0.075f);
        RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.titleLayout);
        titleLayout.getLayoutParams().height = height;
        LinearLayout buttonLayout = (LinearLayout)findViewById(R.id.buttonLayout);
        // The button bar height reuses the huge text size value as a pixel height, truncated to
        // int.
        int largeTextSize = (int) ScreenSizes.getHugeSize(getContext());
        buttonLayout.getLayoutParams().height = largeTextSize;
        int a = ScreenUtil.scaleTextSize(context,0.23f);
        LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
        // A minimum height, not a fixed one, so longer content can still grow the area.
        contentLayout.setMinimumHeight(a);

    }
}
