/*
 * Full-screen dialog that lets the user pick a bank payment option and reports the choice through
 * a caller's Handler. The caller supplies the message code (resultWhat), the Handler and a pixel
 * height for the content panel. onCreate inflates the layout, sizes it, hides several buttons and
 * wires the click listeners. Each numbered option posts resultWhat with arg1 and arg2 both set to
 * its number, and a tap on the background area posts resultWhat with no arguments; every one of
 * these paths dismisses the dialog. Option 5 is handled by BankPayExtraListener and is only
 * enabled for three specific update tags.
 */
package com.brilavo.smartphonepos.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.sxnx.R;

public class BankPayDialog extends Dialog implements View.OnClickListener {

    /**
     * Package-private because BankPayExtraListener reads it and resultWhat directly.
     */
    Handler handler;

    /**
     * Pixel height applied to contentLayout in onCreate; the inner scroll area is set 88dp shorter
     * than this.
     */
    private int height;

    /**
     * Message what code used for every result this dialog sends.
     */
    int resultWhat;

    private Context context;

    private String payMode;

    private LinearLayout contentLayout;

    private View clearLayout;

    private Button payButton1;

    private Button payButton2;

    private Button payButton3;

    private Button payButton5;

    private Button payButton6;

    private Button payButton7;

    /**
     * Only stores the arguments; no views exist until onCreate runs on first show, so height takes
     * effect then.
     */
    public BankPayDialog(Context context, int theme, String payMode, int height, int resultWhat, Handler handler) {
        super(context, theme);
        this.context = context;
        this.resultWhat = resultWhat;
        this.handler = handler;
        this.height = height;
        this.payMode = payMode;
    }

    @Override
    public void onClick(View view)
    {
        // Background tap or sure button: dismiss first, then send resultWhat with arg1 and arg2
        // left at 0, which keeps it distinct from the numbered options 1 to 7.
        if ((view.getId() == R.id.surebutton) || (view.getId() == R.id.clearLayout))
        {
            dismiss();
            this.handler.sendMessage(this.handler.obtainMessage(this.resultWhat));
            return;
        }
        if (view.getId() == R.id.bankpayButton1)
        {
            // arg1 and arg2 both carry the option number, 1 here; on these paths the message is
            // sent before dismiss, the reverse order of the cancel path.
            this.handler.sendMessage(this.handler.obtainMessage(this.resultWhat, 1, 1));
            dismiss();
            return;
        }
        if (view.getId() == R.id.bankpayButton2)
        {
            this.handler.sendMessage(this.handler.obtainMessage(this.resultWhat, 2, 2));
            dismiss();
            return;
        }
        if (view.getId() == R.id.bankpayButton3)
        {
            this.handler.sendMessage(this.handler.obtainMessage(this.resultWhat, 3, 3));
            dismiss();
            return;
        }
        if (view.getId() == R.id.bankpayButton6)
        {
            this.handler.sendMessage(this.handler.obtainMessage(this.resultWhat, 6, 6));
            dismiss();
            return;
        }
        if (view.getId() == R.id.bankpayButton7)
        {
            this.handler.sendMessage(this.handler.obtainMessage(this.resultWhat, 7, 7));
            dismiss();
            return;
        }
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_bank_pay);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // -1 is MATCH_PARENT, so the dialog window fills the screen and the visible panel is the
        // height-sized contentLayout inside it.
        layoutParams.width = -1;
        layoutParams.height = -1;
        getWindow().setAttributes(layoutParams);
        clearLayout = findViewById(R.id.clearLayout);
        payButton1 = ((Button) findViewById(R.id.bankpayButton1));
        payButton2 = ((Button) findViewById(R.id.bankpayButton2));
        payButton3 = ((Button) findViewById(R.id.bankpayButton3));
        payButton5 = ((Button) findViewById(R.id.bankpayButton5));
        payButton6 = ((Button) findViewById(R.id.bankpayButton6));
        payButton7 = ((Button) findViewById(R.id.bankpayButton7));
        contentLayout = ((LinearLayout) findViewById(R.id.contentLayout));
        View v = findViewById(R.id.scrollContentLayout);
        payButton1.setOnClickListener(this);
        payButton2.setOnClickListener(this);
        payButton3.setOnClickListener(this);
        clearLayout.setOnClickListener(this);
        payButton6.setOnClickListener(this);
        payButton7.setOnClickListener(this);
        // Heights can only be set after the views are found; e.g. height 1200 at density 2.0 gives
        // the scroll area 1200 - 176 = 1024 px.
        contentLayout.getLayoutParams().height = height;
        v.getLayoutParams().height = (height - (int)(AppData.screenDensity * 88F));
        // Options 1, 6 and 7 are hidden here while their listeners stay attached.
        payButton6.setVisibility(View.GONE);
        payButton7.setVisibility(View.GONE);
        payButton1.setVisibility(View.GONE);
        ((ViewGroup.MarginLayoutParams)payButton2.getLayoutParams()).topMargin = 0;
        // Option 5 is made visible and given a listener only for these three update tags;
        // otherwise it keeps its layout visibility and has no listener.
        if (("smartpMobN5GZMer".equals(AppData.updateTag)) || ("smartpMobN5GZMerxw".equals(AppData.updateTag)) || ("smartpMobN5SxnxVer".equals(AppData.updateTag))) {
            payButton5.setVisibility(View.VISIBLE);
            payButton5.setOnClickListener(new BankPayExtraListener(this));
        }
    }
}
