/*
 * Full-screen confirmation dialog whose body is chosen by the mode number given at construction:
 * mode 1 shows plain or spanned text, mode 2 a card or phone number, mode 3 a price, and mode 4 a
 * fixed layout. The public setters only store values in fields, and onCreate reads them once when
 * the dialog is created, so they must be called before it is shown to take effect. The close icon
 * and the two buttons get listener objects that receive this dialog, which is why handler,
 * selectedIndex, canConfirm and content are package-visible.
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

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.dialog.base.BaseDialog;
import com.brilavo.smartphonepos.sxnx.R;

public class CancelPayDialog extends BaseDialog {

    /**
     * Handler supplied by the caller, package-visible so that classes in this package holding this
     * dialog can reach it.
     */
    Handler handler;
    private Button sureButton;
    private Button cancelButton;
    private ImageView closeButton;
    private boolean showButtons;
    private boolean showSure;
    private boolean showCancel;
    private boolean showClose;
    private TextView titleView;
    private TextView contentView;
    private LinearLayout modeTwoLayout;
    private LinearLayout modeThreeLayout;
    private LinearLayout modeFourLayout;
    private String title;
    /**
     * Picks the body in onCreate; a value outside 1 to 4 matches no case, so the four body views
     * keep the visibility set in the layout.
     */
    private int mode;
    private Context context;
    /**
     * Starts at -1 and changes only through setSelectedIndex; canConfirm below starts true and has
     * no setter in this class.
     */
    int selectedIndex;
    boolean canConfirm;
    int titleSize = 0;
    String content;
    private boolean showContent = true;
    private boolean showTitle = true;
    /**
     * Zero means no colour was set: onCreate applies it only when it is non-zero, and only in mode
     * 1 with plain content present.
     */
    private int textColor;
    private SpannableString spannedContent;

    public CancelPayDialog(Context context, int theme, Handler handler,int mode) {
        super(context, theme);
        this.handler = handler;
        this.context = context;
        this.selectedIndex = -1;
        this.canConfirm = true;
        this.showButtons = true;
        this.showSure = true;
        this.showCancel = true;
        this.showClose = true;
        this.mode = mode;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title, int size) {
        this.title = title;
        this.titleSize = size;
    }

    /**
     * A null span wraps the plain text instead, so either argument may carry the text; showContent
     * false hides the text view, but only in mode 1.
     */
    public void setSpannedContent(String text, SpannableString content, boolean showContent) {
        if (content == null) {
            content = new SpannableString(text);
        }
        this.spannedContent = content;
        this.showContent = showContent;
    }

    public void setShowClose(boolean close) {
        this.showClose = close;
    }

    public void setSelectedIndex(int val) {
        this.selectedIndex = val;
    }

    public void setShowSure(boolean show) {
        this.showSure = show;
    }

    public void setShowCancel(boolean show) {
        this.showCancel = show;
    }

    public void setShowButtons(boolean show) {
        this.showButtons = show;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.canclepay_dialog);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        closeButton = (ImageView) findViewById(R.id.button_right);
        sureButton = (Button) findViewById(R.id.surebutton);
        cancelButton = (Button) findViewById(R.id.canclebutton);
        // The three branches exclude each other: with the buttons off, the whole bar and the close
        // icon go; otherwise only the first false flag of showSure and showCancel is honoured, so
        // clearing both still leaves the cancel button showing.
        if(!showButtons) {
            LinearLayout buttonLayout = (LinearLayout)findViewById(R.id.buttonLayout);
            buttonLayout.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
        }
        else if(!showSure)
        {
            sureButton.setVisibility(View.GONE);
            findViewById(R.id.buttonLine).setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        }
        else if(!showCancel)
        {
            cancelButton.setVisibility(View.GONE);
            findViewById(R.id.buttonLine).setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);

        }
        // Runs after the branches, so showClose false hides the icon even where a branch above
        // made it visible.
        if(!showClose)
        {
            closeButton.setVisibility(View.GONE);
        }
        titleView = (TextView)findViewById(R.id.title);
        // A null title keeps whatever text the layout defines.
        if(this.title != null) {
            titleView.setText(this.title);
        }
        contentView = (TextView)findViewById(R.id.contentView);
        modeTwoLayout = (LinearLayout) findViewById(R.id.mode2Layout);
        modeThreeLayout = (LinearLayout) findViewById(R.id.mode3Layout);
        modeFourLayout = (LinearLayout) findViewById(R.id.mode4Layout);
        switch (mode){
            case 1:
                contentView.setVisibility(View.VISIBLE);
                modeTwoLayout.setVisibility(View.GONE);
                modeThreeLayout.setVisibility(View.GONE);
                modeFourLayout.setVisibility(View.GONE);
                // The colour goes with the plain content only: when content is null, a set colour
                // is never applied.
                if(this.content != null) {
                    contentView.setText(this.content);
                    if (this.textColor != 0) {
                        contentView.setTextColor(this.textColor);
                    }
                }
                // Spanned text is set after the plain content and replaces it, while a colour set
                // just above stays on the view.
                if (this.spannedContent != null) {
                    contentView.setText(this.spannedContent);
                }
                if (!this.showContent) {
                    contentView.setVisibility(View.GONE);
                }
                break;
            case 2:
                contentView.setVisibility(View.GONE);
                modeTwoLayout.setVisibility(View.VISIBLE);
                modeThreeLayout.setVisibility(View.GONE);
                modeFourLayout.setVisibility(View.GONE);
                if(this.content != null) {
                    TextView amountView = (TextView) findViewById(R.id.cardNoView);
                    if (AppData.typeface != null) {
                        amountView.setTypeface(AppData.typeface);
                    }
                    // An 11-digit number is shown as a phone number
                    if(content.length() == 11){
                        TextView kahaoTxtView = (TextView) findViewById(R.id.kahaoTxtView);
                        kahaoTxtView.setText("手机号：");
                    }
                    amountView.setText(this.content);
                }
                break;
            case 3:
                contentView.setVisibility(View.GONE);
                modeTwoLayout.setVisibility(View.GONE);
                modeThreeLayout.setVisibility(View.VISIBLE);
                modeFourLayout.setVisibility(View.GONE);
                if(this.content != null) {
                    TextView amountView = (TextView) findViewById(R.id.amountView);
                    if (AppData.typeface != null) {
                        amountView.setTypeface(AppData.typeface);
                    }
                    // Mode 3 needs a numeric string: "12.5" is shown as ￥12.50, while text that is
                    // not a number makes parseDouble throw NumberFormatException out of onCreate.
                    double newPrice = Double.parseDouble(this.content);
                    amountView.setText(String.format("￥%.2f", newPrice));
                }
                break;
            case 4:
                contentView.setVisibility(View.GONE);
                modeTwoLayout.setVisibility(View.GONE);
                modeThreeLayout.setVisibility(View.GONE);
                // Mode 4 only switches layouts; no content or colour is written into it.
                modeFourLayout.setVisibility(View.VISIBLE);
                break;
        }

        // Listeners are attached last, after the visibility choices, and each gets this dialog so
        // it can reach its fields.
        closeButton.setOnClickListener(new ConditionalItemClickListener(this));
        sureButton.setOnClickListener(new ItemConfirmClickListener(this));
        cancelButton.setOnClickListener(new GatedConfirmClickListener(this));
    }
}
