/*
 * Lets the operator enter an amount on a custom cash keyboard, capped at a maximum derived from
 * the arguments, and returns that amount to the host activity. initAmountViews reads the
 * arguments, fills in the totals and wires the keyboard, focus and layout listeners. initView then
 * sizes the views from the screen height. onViewCreated calls them in that order because initView
 * uses numLayout. Each click goes through onClick to the keyboard and then posts a message to
 * ChangeAmountResultHandler, which either clamps the entered value or, on confirm, parses it and
 * finishes the activity with the result.
 */
package com.brilavo.smartphonepos.ui.consume.changeamt;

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

public class ChangeAmountFragment extends BaseFragment implements
        View.OnClickListener {
    private TextView chargeView;
    private TextView amountView;
    CashKeyBoard keyBoard;
    EditText amountEdit;
    private TextView currencySignView1;
    private TextView currencySignView2;
    private TextView currencySignView3;
    private String moneyText = "0";
    private LinearLayout numLayout;
    private TextView payAmountView;
    private String currencySign;
    /**
     * Handed to CashKeyBoard; UiHandler takes no action on the messages it receives.
     */
    private Handler uiHandler = new UiHandler(this);
    /**
     * Package-private so the listeners in this package can post the clamp (1) and confirm (1111)
     * messages to it.
     */
    Handler resultHandler = new ChangeAmountResultHandler(this);
    /**
     * Returns the sentinel -9999999 when the field is null or its text does not parse; for
     * example, empty text makes parseDouble throw NumberFormatException. The confirm path rejects
     * any negative result.
     */
    double parseAmount(EditText edit) {
        if (edit == null) {
            return -9999999;
        }
        String amountStr = edit.getText().toString();
        if (amountStr == null) {
            return -9999999;
        }

        double money = -9999999;
        try {
            money = Double.parseDouble(amountStr);
        } catch (Exception e) {
            money = -9999999;
        }
        return money;
    }

    private CashKeyBoard.KeyOtherListenr keyListener = new KeyboardListener(this);

    /**
     * Upper bound for the entered amount, computed as origamount minus couponmoney, e.g. 100.0 -
     * 10.0 = 90.0. It stays 0.0 when there are no arguments.
     */
    double maxAmount;
    private double moneyValue;

    /**
     * Subtracted from both the money value and the maximum, and shown in chargeView with two
     * decimals.
     */
    private double couponMoney = 0f;

    private void initAmountViews(View view) {
        // The keyboard must exist before requestFocus below, because the focus listener binds it
        // to amountEdit.
        keyBoard = new CashKeyBoard(getActivity(), uiHandler);
        keyBoard.init(view, ChangeAmountFragment.this);

        amountEdit = (EditText) view.findViewById(R.id.realAmountEditText);
        numLayout = (LinearLayout) view.findViewById(R.id.showNumLayout);
        currencySignView1 = (TextView) view
                .findViewById(R.id.currencySignView1);
        currencySignView2 = (TextView) view
                .findViewById(R.id.currencySignView2);
        currencySignView3 = (TextView) view
                .findViewById(R.id.currencySignView3);
        ScreenUtil.bindEditView(getActivity(), amountEdit);
        if (AppData.yellowTheme) {
            amountEdit.setTextColor(getResources().getColor(R.color.yellow));
            currencySignView3.setTextColor(getResources().getColor(
                    R.color.yellow));
        }
        // The listener is attached before requestFocus so that the initial focus already binds the
        // keyboard to this field.
        amountEdit.setOnFocusChangeListener(new AmountFocusListener(this));

        amountEdit.requestFocus();
        amountEdit.setFocusable(true);
        amountEdit.setCursorVisible(true);
        keyBoard.setKeyOtherListener(keyListener);
        amountView = (TextView) view.findViewById(R.id.amountTextView);
        chargeView = (TextView) view.findViewById(R.id.chargeTextView);
        int screenWidth = getActivity().getWindowManager().getDefaultDisplay()
                .getWidth();
        int screenHeight = getActivity().getWindowManager()
                .getDefaultDisplay().getHeight();

        try {
            // Reset to null so that missing arguments fall into the else branch, which shows a
            // toast and finishes the activity.
            moneyText = null;
            if (getArguments() != null) {
                moneyText = getArguments().getString("money");
                // A missing or malformed argument makes parseDouble throw. The catch below only
                // logs it, so the rest of this block is skipped.
                couponMoney = Double.parseDouble(getArguments().getString(
                        "couponmoney"));
                moneyValue = Double.parseDouble(moneyText);
                moneyValue = moneyValue - couponMoney;
                double origAmount = Double.parseDouble(getArguments().getString(
                        "origamount"));
                maxAmount = origAmount - couponMoney;
                currencySign = getArguments().getString("currency_sign");
            }
            if (moneyText != null) {
                currencySignView1.setText(currencySign);
                currencySignView2.setText(currencySign);
                currencySignView3.setText(currencySign);
                // Shows the original money value, not the coupon-reduced one; for example, "12.5"
                // is displayed as "12.50".
                amountView.setText(String.format("%.2f",
                        Double.parseDouble(moneyText)));
                chargeView.setText(String.format("%.2f", couponMoney));
            } else {
                Toast.makeText(getActivity(), getString(R.string.cryxz1),
                        Toast.LENGTH_SHORT).show();
                getActivity().finish();

            }
            if (AppData.typeface != null) {
                amountView.setTypeface(AppData.typeface);
                chargeView.setTypeface(AppData.typeface);
                amountEdit.setTypeface(AppData.typeface);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This listener is never removed, so it runs on every layout pass of the view tree.
        amountEdit.getViewTreeObserver().addOnGlobalLayoutListener(
                new LayoutListener(this));

    }

    @Override
    public void refreshData() {
        if (titleInterface != null) {
            titleInterface.setTitle(getString(R.string.syt));
        }
    }

    @Override
    protected void processMessage(Message msg) {
        super.processMessage(msg);
    }

    @Override
    protected void initView(View view) {
        payAmountView = (TextView) view.findViewById(R.id.xfje);
        TextView zlView = (TextView) view.findViewById(R.id.zl);
        View lineView1 = view.findViewById(R.id.lineView1);
        View lineView2 = view.findViewById(R.id.lineView2);
        View lineView3 = view.findViewById(R.id.lineView3);
        // numLayout is assigned in initAmountViews, which must run first. Its height becomes 24.5%
        // of the screen height; for example, 1920 px gives 470.
        ViewGroup.LayoutParams params = numLayout.getLayoutParams();
        int screenHeight = getActivity().getWindowManager()
                .getDefaultDisplay().getHeight();
        // 设置高度
        params.height = (int) (screenHeight * 0.245f);

        int size = (int) (screenHeight * 0.065f);
        // Pixel size divided by AppData.screenDensity, e.g. 1920 × 0.065 = 124 px, which is about 41.3
        // at density 3.
        float rate = size / AppData.screenDensity;
        keyBoard.setDigitTextSize(rate);

        params = lineView3.getLayoutParams();
        params.height = ScreenUtil
                .scaleTextSize(getActivity(),
                        0.008f);
        float amountSize = ScreenUtil
                .scaleTextSize(getActivity(), 0.04f);
        chargeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, amountSize);
        amountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, amountSize);
        amountEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, amountSize);
        float txtSize = ScreenUtil
                .scaleTextSize(getActivity(), 0.025f);

        payAmountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);
        zlView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);
        TextView ssjeView = (TextView) view.findViewById(R.id.ssje);
        ssjeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);
        // measure(0, 0) passes UNSPECIFIED specs, so each label reports its natural width at the
        // new text size.
        payAmountView.measure(0, 0);
        ssjeView.measure(0, 0);
        zlView.measure(0, 0);
        // The widest of the three labels sets the width of all three and the left margin of the
        // three lines, which puts the values in one column. For example, widths of 120, 150 and 90
        // all become 150.
        int width = payAmountView.getMeasuredWidth() > ssjeView
                .getMeasuredWidth() ? payAmountView.getMeasuredWidth() : ssjeView
                .getMeasuredWidth();
        width = width > zlView.getMeasuredWidth() ? width : zlView
                .getMeasuredWidth();
        params = zlView.getLayoutParams();
        params.width = width;
        ssjeView.getLayoutParams().width = width;
        payAmountView.getLayoutParams().width = width;

        ViewGroup.MarginLayoutParams pp = (ViewGroup.MarginLayoutParams) lineView1.getLayoutParams();
        pp.leftMargin = width;
        pp = (ViewGroup.MarginLayoutParams) lineView2.getLayoutParams();
        pp.leftMargin = width;
        pp = (ViewGroup.MarginLayoutParams) lineView3.getLayoutParams();
        pp.leftMargin = width;
        keyBoard.setActionTextSize(ScreenUtil.scaleTextSize(getActivity(), 0.04f));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This confirm message is queued before the clamp message sent below, so the handler
            // processes the confirm first.
            case R.id.queding:
                resultHandler.sendMessage(resultHandler.obtainMessage(1111));
                break;
            case R.id.clearLayout:
                keyBoard.clearAll();

                break;
        }
        // Every click, including confirm and clear, also reaches the keyboard and then queues a
        // clamp check.
        keyBoard.onKeyClick(v);
        resultHandler.sendMessage(resultHandler.obtainMessage(1));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_* attributes are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.fragment_change_amt, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // This runs before super.onViewCreated, so titleInterface must already be set at this
        // point.
        titleInterface.setTitleRes(getResources().getColor(R.color.syt_bg_color));
        initAmountViews(view);
        initView(view);
        super.onViewCreated(view, savedInstanceState);
    }

}
