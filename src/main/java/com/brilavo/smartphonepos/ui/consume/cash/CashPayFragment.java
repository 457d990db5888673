/*
 * Lets the cashier enter cash received against an amount due and shows the change. The amount due
 * and currency sign arrive as fragment arguments. Keypad taps go to a CashKeyBoard, and after
 * every click a message 1 to ConfirmHandler recomputes the change from the edit field. Confirming
 * sends message 1111, which returns the result to the activity. onViewCreated must call initViews
 * before initView because the sizing code uses views that initViews looks up.
 */
package com.brilavo.smartphonepos.ui.consume.cash;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.BaseFragment;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.widget.CashKeyBoard;

public class CashPayFragment extends BaseFragment implements View.OnClickListener {

    private TextView amountTextView; //应付金额

    TextView chargeTextView;
    EditText amountEditText;
    private TextView consumeTextView;
    private LinearLayout numLayout;
    CashKeyBoard keyBoard;
    /**
     * Holds the amount due as text and is replaced from the arguments in initViews; ConfirmHandler
     * parses it on every message.
     */
    String money = "0";
    private String currencySign;
    private TextView currencySign1View;
    private TextView currencySign2View;
    private TextView currencySign3View;
    /**
     * Given to the keyboard; the fragment itself only posts to confirmHandler.
     */
    private Handler payHandler = new PayHandler(this);
    Handler confirmHandler = new ConfirmHandler(this);

    /**
     * Returns -9999999 as a sentinel when the view is null or its text is not a number, for
     * example "" or "12,5"; "12.5" gives 12.5. Callers reject anything below 0.01, so the sentinel
     * always fails their check.
     */
    double parseAmount(EditText editText) {
        if (editText == null) {
            return -9999999;
        }
        String tmpstr = editText.getText().toString();
        if (tmpstr == null) {
            return -9999999;
        }

        double amount = -9999999;
        try {
            amount = Double.parseDouble(tmpstr);
        } catch (Exception e) {
        }
        return amount;
    }

    /**
     * Shows the change in white with the currency sign in the second sign view.
     */
    void showChangeMessage(String message) {
        currencySign2View.setText(currencySign);
        chargeTextView.setText(message);
        chargeTextView.setTextColor(Color.rgb(255, 255, 255));
    }

    /**
     * Puts the change row back to its idle state: no sign, the R.string.wzl text, grey
     * 102,102,102.
     */
    final void resetCharge() {
        currencySign2View.setText("");
        chargeTextView.setText(getString(R.string.wzl));
        chargeTextView.setTextColor(Color.rgb(102, 102, 102));
    }

    private void initViews(View view) {
        keyBoard = new CashKeyBoard(getActivity(), payHandler);
        keyBoard.init(view, this);
        amountEditText = (EditText) view.findViewById(R.id.realAmountEditText);
        numLayout = (LinearLayout) view.findViewById(R.id.showNumLayout);
        currencySign1View = (TextView) view.findViewById(R.id.currencySignView1);
        currencySign2View = (TextView) view.findViewById(R.id.currencySignView2);
        currencySign3View = (TextView) view.findViewById(R.id.currencySignView3);
        if (AppData.yellowTheme) {
            amountEditText.setTextColor(getResources().getColor(R.color.yellow));
            currencySign3View.setTextColor(getResources().getColor(R.color.yellow));
        }
        ScreenUtil.bindEditView(getActivity(), amountEditText);
        // The focus listener is set before focus is requested, so the keyboard binding can run on
        // that first focus change.
        amountEditText.setOnFocusChangeListener(new KeyboardFocusListener(this));
        amountEditText.requestFocus(); // 请求焦点
        amountEditText.setFocusable(true);
        amountEditText.setCursorVisible(true);
        // keyOtherListener is a field initializer, so it is already set by the time onViewCreated
        // runs this.
        keyBoard.setKeyOtherListener(keyOtherListener);

        amountTextView = (TextView) view.findViewById(R.id.amountTextView);
        chargeTextView = (TextView) view.findViewById(R.id.chargeTextView);

        getActivity().getWindowManager().getDefaultDisplay().getWidth();
        getActivity().getWindowManager().getDefaultDisplay().getHeight();

        try {
            // Cleared first so that missing arguments are caught by the null check below rather
            // than leaving the default "0".
            money = null;
            if (getArguments() != null) {
                money = getArguments().getString("money");
                currencySign = getArguments().getString("currency_sign");
            }
            if (money == null) {
                Toast.makeText(getActivity(), getString(R.string.cryxz1), 3000).show();
                // Execution continues after finish, so resetCharge and the layout listener are
                // still set up.
                getActivity().finish();
            } else {
                currencySign1View.setText(currencySign);
                currencySign3View.setText(currencySign);
                // A non-numeric amount throws here; the catch below then skips the typeface step,
                // leaving the amount text unset.
                amountTextView.setText(String.format("%.2f", Double.parseDouble(money)));
            }
            if (AppData.typeface != null) {
                amountTextView.setTypeface(AppData.typeface);
                chargeTextView.setTypeface(AppData.typeface);
                amountEditText.setTypeface(AppData.typeface);
                currencySign1View.setTypeface(AppData.typeface);
                currencySign2View.setTypeface(AppData.typeface);
                currencySign3View.setTypeface(AppData.typeface);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        resetCharge();
        // Registered on every view creation and not removed here, so it runs on each layout pass.
        amountEditText.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutLogListener(this));
    }

    private CashKeyBoard.KeyOtherListenr keyOtherListener = new ChargeKeyListener(this);

    @Override
    public void refreshData() {
        if (titleInterface != null) {
            titleInterface.setTitle(getString(R.string.print_cash_title));
        }
    }

    @Override
    protected void processMessage(Message msg) {
        super.processMessage(msg);
    }

    @Override
    protected void initView(View baseView) {
        consumeTextView = (TextView) baseView.findViewById(R.id.xfje);
        View line = (View) baseView.findViewById(R.id.lineView1);
        // The number area takes 24.5 percent of the display height; a 1920 px display gives 470
        // px.
        int lineh = (int) ((float) getActivity().getWindowManager().getDefaultDisplay().getHeight() * 0.245f);
        numLayout.getLayoutParams().height = lineh;
        // Key height is 6.5 percent of display height, 124 px on a 1920 px display, which at
        // density 3 becomes about 41 for the digit text size.
        int keyHeight = (int) ((float) getActivity().getWindowManager().getDefaultDisplay().getHeight() * 0.065f);
        float keySize = keyHeight / AppData.screenDensity;
        keyBoard.setDigitTextSize(keySize);
        View lineView2 = baseView.findViewById(R.id.lineView2);
        View lineView3 = baseView.findViewById(R.id.lineView3);
        lineView3.getLayoutParams().height = ScreenUtil.scaleTextSize(getActivity(), 0.008F);
        float mainMoneySize = ScreenUtil.scaleTextSize(getActivity(), 0.04f);
        chargeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mainMoneySize);
        amountTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mainMoneySize);
        amountEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mainMoneySize);
        float txtSize = ScreenUtil.scaleTextSize(getActivity(), 0.025f);
        consumeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);
        TextView zl = (TextView) baseView.findViewById(R.id.zl);
        zl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);
        TextView ssje = (TextView) baseView.findViewById(R.id.ssje);
        ssje.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);
        // Measuring with unspecified specs gives each label's natural width for the comparison
        // below.
        consumeTextView.measure(0, 0);
        ssje.measure(0, 0);
        zl.measure(0, 0);
        // The three labels all get the widest label's width, and the divider lines start at that
        // same left margin so they line up after the label column.
        int txtwidth = consumeTextView.getMeasuredWidth() > ssje.getMeasuredWidth() ? consumeTextView.getMeasuredWidth() : ssje.getMeasuredWidth();
        txtwidth = txtwidth > zl.getMeasuredWidth() ? txtwidth : zl.getMeasuredWidth();
        zl.getLayoutParams().width = txtwidth;
        ssje.getLayoutParams().width = txtwidth;
        consumeTextView.getLayoutParams().width = txtwidth;
        ((ViewGroup.MarginLayoutParams) line.getLayoutParams()).leftMargin = txtwidth;
        ((ViewGroup.MarginLayoutParams) lineView2.getLayoutParams()).leftMargin = txtwidth;
        ((ViewGroup.MarginLayoutParams) lineView3.getLayoutParams()).leftMargin = txtwidth;
        keyBoard.setActionTextSize(ScreenUtil.scaleTextSize(getActivity(), 0.04F));
    }

    @Override
    public void onClick(View button) {
        // clearLayout empties the keyboard input; queding queues a confirm. Both still fall
        // through to onKeyClick and the change refresh below.
        switch (button.getId()) {
            case R.id.clearLayout: {
                keyBoard.clearAll();
            }
            break;
            case R.id.queding: {
                confirmHandler.sendMessage(confirmHandler.obtainMessage(1111));
            }
        }
        keyBoard.onKeyClick(button);
        //实时显示
        confirmHandler.sendMessage(confirmHandler.obtainMessage(1));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's XML layout params are not resolved against
        // a container.
        return inflater.inflate(R.layout.cash_pay_layout, null);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs before initViews; it needs titleInterface already set by the base class.
        titleInterface.setTitleRes(getResources().getColor(R.color.syt_bg_color));
        initViews(view);
        initView(view);
        super.onViewCreated(view, savedInstanceState);
    }
}
