/*
 * Full-screen dialog with a title, two text lines, and sure and cancel buttons, sized to the
 * screen by its own scaling. The three constructors differ in whether they preset the cancel and
 * sure texts or hide the cancel side. The setters only store values, and onCreate applies them all
 * in one pass before attaching the close, sure and cancel listeners and scaling the text and bars.
 * Because onCreate is the only place these values are read, the setters must run before the dialog
 * is first shown.
 */
package com.brilavo.smartphonepos.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.dialog.base.BaseDialog;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ScreenSizes;
import com.brilavo.smartphonepos.util.ScreenUtil;

public class SelectDialog extends BaseDialog {

    Handler handler;
    private Button sureButton;
    private Button cancelButton;
    private ImageView closeButton;
    private String cancelText;
    private String sureText;
    private boolean showButtons = true;
    private TextView titleView;
    private TextView firstContentView;
    private TextView secondContentView;
    private String title;
    private Context context;
    /**
     * Starts at -1 in all three constructors and changes only through setSelectedIndex.
     */
    int selectedIndex;
    /**
     * Written by both setTitle and setRightButton, so whichever of them runs last decides its
     * value.
     */
    int titleSize = 0;
    int cancelTextSize = 0;
    private String secondContent;
    private boolean showFirstContent = true;
    private boolean showSecondContent = true;

    private SpannableString spannedContent;
    /**
     * Set only by the second constructor; onCreate applies it after cancelText, so a non-empty
     * value here wins over setCancelText.
     */
    private String initialCancelText;

    public SelectDialog(Context context, int theme, Handler handler) {
        super(context, theme);
        this.handler = handler;
        this.context = context;
        this.selectedIndex = -1;
    }

    public SelectDialog(Context context, String cancelText, String sureText, int theme, Handler handler) {
        super(context, theme);
        this.handler = handler;
        this.context = context;
        this.initialCancelText = cancelText;
        this.sureText = sureText;
        this.selectedIndex = -1;
    }

    /**
     * With showButtons false, onCreate hides the cancel button, the close icon and the divider,
     * and gives the sure button the middle background, leaving it as the only button.
     */
    public SelectDialog(Context context, boolean showButtons, String sureText, int theme, Handler handler) {
        super(context, theme);
        this.handler = handler;
        this.context = context;
        this.showButtons = showButtons;
        this.sureText = sureText;
        this.selectedIndex = -1;
    }

    /**
     * Called at the end of onCreate, because it reads the views found there and the layouts
     * inflated by setContentView.
     */
    private void adjustTextSizes() {
        // Scale the content height, text sizes and bar heights to the screen
        int size = (int) ScreenUtil.scaleTextSize(this.context, 0.315f);
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
        layout.setMinimumHeight(size);
        size = ScreenUtil.scaleTextSize(this.context, 0.0278f);
        int contentSize = (int) ScreenUtil.scaleTextSize(this.context, 0.0347f);
        int titleSize = (int) ScreenUtil.scaleTextSize(getContext(), 0.0388f);
        // The title and the buttons use the medium size and both content lines the small size from
        // ScreenSizes; setTextSize with one argument reads these as scaled pixels.
        int smallTextSize = (int)ScreenSizes.getSmallSize(this.context);
        int largeTextSize = (int)ScreenSizes.getMediumSize(this.context);

        titleView.setTextSize(largeTextSize);
        firstContentView.setTextSize(smallTextSize);
        secondContentView.setTextSize(smallTextSize);
        sureButton.setTextSize(largeTextSize);
        cancelButton.setTextSize(largeTextSize);
        // Only the left and right padding change; the top and bottom keep the layout's values.
        layout.setPadding(size, layout.getPaddingTop(), size, layout.getPaddingBottom());

        // The button bar and the title bar share this one scaled height.
        size = ScreenUtil.scaleTextSize(getContext(), 0.0781f);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.buttonLayout);
        linearLayout.getLayoutParams().height = size;

        findViewById(R.id.titleLayout).getLayoutParams().height = size;

    }

    public void setSelectedIndex(int val) {
        this.selectedIndex = val;
    }

    public void setTitle(String title, int size) {
        this.title = title;
        this.titleSize = size;
    }

    public void setSpannedContent(String text, SpannableString content, boolean showContent) {
        // A null span wraps the plain text, so either argument may carry it; showContent false
        // hides the first line in onCreate.
        if (content == null) {
            content = new SpannableString(text);
        }
        this.spannedContent = content;
        this.showFirstContent = showContent;
    }

    public void setSecondContent(String text, boolean showContent)
    {
        this.secondContent = text;
        this.showSecondContent = showContent;
    }

    /**
     * The sure button's text and the code it sends when nothing is selected.
     */
    public void setRightButton(String text, int code) {
        this.sureText = text;
        this.titleSize = code;
    }

    public void setCancelText(String text, int size) {
        this.cancelText = text;
        this.cancelTextSize = size;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectdialog);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        closeButton = (ImageView) findViewById(R.id.button_right);
        sureButton = (Button) findViewById(R.id.surebutton);
        cancelButton = (Button) findViewById(R.id.canclebutton);
        // Applied first; a non-empty initialCancelText set later in this method replaces it.
        if (this.cancelText != null) {
            cancelButton.setText(this.cancelText);
        }
        titleView = (TextView) findViewById(R.id.title);
        if (this.title != null) {
            titleView.setText(this.title);
        }
        firstContentView = (TextView) findViewById(R.id.content1);
        secondContentView = (TextView) findViewById(R.id.content);
        // With no spanned content the first line keeps its layout text, but it can still be hidden
        // below.
        if (this.spannedContent != null) {
            firstContentView.setText(this.spannedContent);
        }
        if (!this.showFirstContent) {
            firstContentView.setVisibility(View.GONE);
        }
        if (this.secondContent != null)
        {
            secondContentView.setText(this.secondContent);
        }
        if (!this.showSecondContent) {
            secondContentView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(this.initialCancelText)) {
            cancelButton.setText(this.initialCancelText);
        }
        // A null or empty sureText keeps the layout's button text.
        if (!TextUtils.isEmpty(this.sureText)) {
            sureButton.setText(this.sureText);
        }
        // One flag drives three views; the sure button stays visible either way.
        cancelButton.setVisibility(this.showButtons ? View.VISIBLE : View.GONE);
        closeButton.setVisibility(this.showButtons ? View.VISIBLE: View.GONE);
        findViewById(R.id.buttonLine).setVisibility(this.showButtons ? View.VISIBLE : View.GONE);
        if (!this.showButtons) {
            // With the cancel side gone, the lone sure button gets the middle-style background.
            sureButton.setBackgroundResource(R.drawable.dialog_btn_mid_bg);
        }
        closeButton.setOnClickListener(new SelectCloseListener(this));
        sureButton.setOnClickListener(new AltConfirmClickListener(this));
        cancelButton.setOnClickListener(new SelectCancelListener(this));
        // Runs last, after every view it uses has been found.
        adjustTextSizes();
    }
}
