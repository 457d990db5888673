/*
 * Numeric keypad controller for entering a sale amount, either as a single amount or as a running
 * sum of several amounts. Key presses arrive through onKeyClick, which routes digits to
 * appendDigit (decimal mode, digits shift in as cents) or appendInput (free entry checked by
 * canAppend). The "+", "=", delete and clear keys then move text between the pending input string
 * and the items list. setMode swaps the cashier button between reporting a final amount to
 * KeyOtherListenr and computing the sum. The constructor, bind and init must all run before any
 * key is handled, because bind looks up the buttons and init creates items and input; a long press
 * on delete runs a TimeThread that posts messages to the supplied Handler.
 */
package com.brilavo.smartphonepos.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.sxnx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Entered keyboard
 */

public class KeyBoard {
    /**
     * Upper bound on entry length. init replaces the default of 15. appendDigit compares it with
     * the digit count (commas removed), while appendInput compares it with input length plus the
     * new text.
     */
    private int maxLength = 15;
    /**
     * Set by init. When true, onKeyClick sends digit keys to appendDigit, where each digit enters
     * as the lowest cent and the display always keeps two decimals.
     */
    private boolean decimalMode = true;

    private int mode; // 当前模式：1 收钱，2 加法
    private boolean slideOut; // 金额的显示是否已滑出

    private Button oneButton, twoButton, threeButton, fourButton, fiveButton,
            sixButton, sevenButton, eightButton, nineButton, zeroButton;
    private LinearLayout otherLayout, deleteLayout;
    private Button dotButton, clearButton, cashierButton;
    private TextView addTextView;
    private Typeface typeface;
    private Activity activity;
    private MoneyTextView amountView;// 金额
    private TextView totalView; // 总数
    private View slideView;
    /**
     * Amounts already closed by "+", kept as the strings typed, in entry order; the "=" listener
     * parses and sums them.
     */
    private List<String> items;
    private int measuredHeight;
    private KeyOtherListenr resultListener;
    private double total; // 合计
    private String input;// 金额字符串
    /**
     * Receives the timer messages posted by TimeThread during a long press on delete.
     */
    private Handler handler;
    /**
     * Set by the "=" listener and cleared by "+", delete and clear. While it is set, appendInput
     * ignores keys, so a shown result cannot be typed onto.
     */
    private boolean resultShown;

    /**
     * Only stores references; no view is touched until bind and init are called.
     */
    public KeyBoard(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * Checks whether next may be appended to text in non-decimal mode. It refuses a second
     * leading zero, a ninth digit (dots not counted), a second dot, and a third digit after the
     * dot. Example: "12.3" + "4" is allowed, "12.34" + "5" is refused.
     */
    private boolean canAppend(String text, String next) {
        // Refuses a second zero on a lone "0", so input never reads "00".
        if (text.equals("0") && next.equals("0")) {
            return false;
        }
        // Dots are not counted, so at most nine digits fit. With "123456789" every further key,
        // even a dot, is refused, while eight digits still accept a ninth.
        if (text.replace(".", "").length() >= 9) {
            return false;
        }
        // Only one dot is allowed, so "1.5" + "." is refused.
        if (next.equals(".")) {
            if (text.indexOf(".") != -1) {
                return false;
            }
        } else {
            if (text.indexOf(".") != -1) {
                int position = text.indexOf(".");
                // The difference is the number of digits already after the dot. For "12.34" the
                // dot is at 2 and the length is 5, so 5 - 3 = 2 and the digit is refused.
                if (text.length() - (1 + position) >= 2) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Removes the last cent digit in decimal mode and shifts the rest one place right. Example:
     * "12.34" becomes "1234", then "123", then "1.23". "0.05" becomes "5", then "", then "0.00".
     */
    public void backspace() {
        // An empty input is left alone, so pressing backspace again after the last digit is gone
        // changes nothing.
        if (this.amountView == null || this.input == null
                || this.input.length() <= 0) {
            return;
        }
        if (this.decimalMode) {
            String decimal = "0.00";
            // Commas are removed first so that only digits and the dot remain to be stripped.
            String temp = this.input.replace(",", "");
            // Only one of these prefixes is removed, longest first, to recover the bare digit
            // string. For "0.05", "0.00" does not match but "0.0" does, leaving "5".
            if (temp.indexOf("0.00") == 0) {
                temp = temp.replace("0.00", "");
            } else if (temp.indexOf("0.0") == 0) {
                temp = temp.replace("0.0", "");
            } else if (temp.indexOf("0.") == 0) {
                temp = temp.replace("0.", "");
            } else if (temp.indexOf(".") >= 0) {
                temp = temp.replace(".", "");
            }
            // Drops the last cent digit from the bare digit string.
            if (temp.length() > 0) {
                temp = temp.substring(0, temp.length() - 1);
            }
            // Pads the shortened digit string back to two decimals. For example, "1234" trimmed to
            // "123" becomes "1.23", and "5" trimmed to "" becomes "0.00".
            if (temp.length() == 0) {
                decimal = "0.00";
            } else if (temp.length() == 1) {
                decimal = "0.0" + temp;
            } else if (temp.length() == 2) {
                decimal = "0." + temp;
            } else if (temp.length() > 2) {
                decimal = temp.substring(0, temp.length() - 2) + "."
                        + temp.substring(temp.length() - 2, temp.length());
            }
            this.input = decimal;
            this.amountView.setText(decimal);
        } else {
            // In free entry one character is dropped. An emptied input shows "0" but stays "", so
            // the next press returns early.
            if (this.input.length() > 0) {
                this.input = this.input.substring(0, this.input.length() - 1);
                if (this.input.equals("")) {
                    this.amountView.setText("0");
                } else
                    this.amountView.setText(this.input);
            }
        }
    }

    /**
     * Uses buttons found in bind, so bind must have run first.
     */
    public void setButtonTextSize(float textSize) {
        clearButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        cashierButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    /**
     * Mode 1 makes the cashier button report an amount through cashierListener. Mode 2 turns it
     * into "=", which closes the sum. The "+" and delete keys call this repeatedly, so the
     * animation below is guarded by slideOut to play only once per sum.
     */
    public void setMode(int aMode) {
        this.mode = aMode;
        // The colour change is skipped when init has not yet supplied the views, which is the case
        // for the call made from bind.
        if (this.mode == 1) {
            cashierButton.setBackgroundResource(R.drawable.button_shouqian);
            cashierButton.setText(this.activity.getString(R.string.cashier2));
            cashierButton.setOnClickListener(this.cashierListener);
            this.otherLayout.setSelected(false);
            if (this.amountView != null && this.totalView != null) {
                this.amountView.setTextColor(Color.rgb(255, 255, 255));
                this.totalView
                        .setTextColor(Color.rgb(255, 255, 255));
            }
        } else {
            // A new "=" listener is attached on each switch to mode 2. It finishes the sum and
            // then calls setMode(1), so the next press of the same button reports the total.
            cashierButton.setText("=");
            cashierButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A pending amount is closed into items first, so "12+3" with input "3" sums
                    // both values.
                    if (input.length() > 0) {
                        items.add(input);
                        input = "";
                    }
                    // Total is recomputed from scratch each time. For example, items ["12","3.5"]
                    // give 15.5, which is shown as "15.50".
                    total = 0.00;
                    for (String str : items) {
                        total += Double.parseDouble(str);
                    }
                    // A trailing "+" is replaced by "=", turning "12+3.5+" into "12+3.5=".
                    // Otherwise "=" is appended, as in "12+3.5" becoming "12+3.5=".
                    if (amountView
                            .getText()
                            .toString()
                            .substring(
                                    amountView.getText().toString().length() - 1,
                                    amountView.getText().toString().length())
                            .equals("+")) {
                        amountView
                                .setText(amountView
                                        .getText()
                                        .toString()
                                        .substring(
                                                0,
                                                amountView.getText().toString()
                                                        .length() - 1)
                                        + "=");
                    } else {
                        amountView.setText(amountView.getText() + "=");
                    }
                    // The total replaces the expression on screen and slides up from one view
                    // height below its place.
                    if (totalView != null) {
                        totalView.setVisibility(View.VISIBLE);
                        amountView.setVisibility(View.GONE);
                        totalView.setText(String.format("%.02f", total));
                        // From-Y 1 to 0 relative to the view's own height produces the upward
                        // slide.
                        TranslateAnimation animation = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0,
                                Animation.RELATIVE_TO_SELF, 0,
                                Animation.RELATIVE_TO_SELF, 1f,
                                Animation.RELATIVE_TO_SELF, 0);
                        animation.setDuration(500);
                        animation.setInterpolator(AnimationUtils
                                .loadInterpolator(
                                        activity,
                                        android.R.anim.accelerate_decelerate_interpolator));
                        totalView.startAnimation(animation);
                    }
                    // Clearing slideOut lets the next switch to mode 2 play the slide-in again.
                    if (slideView != null) {
                        slideOut = false;
                        TranslateAnimation animation = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0,
                                Animation.RELATIVE_TO_SELF, 0,
                                Animation.RELATIVE_TO_SELF, -6f,
                                Animation.RELATIVE_TO_SELF, 0);

                        animation.setDuration(500);
                        animation.setInterpolator(AnimationUtils
                                .loadInterpolator(
                                        activity,
                                        android.R.anim.accelerate_decelerate_interpolator));
                        slideView.startAnimation(animation);
                    }
                    // The order matters: resultShown blocks further typing, and setMode(1) rebinds
                    // the button to cashierListener, which then reads the total just computed.
                    resultShown = true;
                    setMode(1);
                    amountView.setBlinkEnabled(false);
                }
            });
            // While summing, the expression is shown and the old total is hidden. slideView moves
            // in from six heights below only if it is not already out.
            if (amountView != null && totalView != null) {
                amountView.setTextColor(Color.rgb(255, 255, 255));
                totalView.setVisibility(View.GONE);
                amountView.setVisibility(View.VISIBLE);
                if (slideView != null && !slideOut) {
                    slideOut = true;
                    TranslateAnimation animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 6f,
                            Animation.RELATIVE_TO_SELF, 0);

                    animation.setDuration(500);
                    animation.setInterpolator(AnimationUtils.loadInterpolator(
                            activity,
                            android.R.anim.accelerate_decelerate_interpolator));
                    slideView.startAnimation(animation);
                }
            }
        }
    }

    /**
     * Reports an amount only when it is positive. With items present it reports total, which only
     * the "=" listener fills. Otherwise it reports the parsed input. With no listener set it
     * returns silently.
     */
    private OnClickListener cashierListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // If items exist but "=" has not run since the last clear, total is 0, so this falls
            // through to the prompt.
            if (items.size() > 0) {
                if (total > 0) {
                    if (resultListener == null) {
                        return;
                    }
                    resultListener.onTotalReady(total);
                    return;
                }
            } else {
                // For example, input "12.5" with no items reports 12.5, while an empty input or
                // "0" shows the prompt.
                if (input.length() > 0
                        && Double.parseDouble(input) > 0) {
                    if (resultListener == null) {
                        return;
                    }
                    resultListener.onTotalReady(Double.parseDouble(input));
                    return;
                }
            }
            // Reached whenever no positive amount is available.
            Toast.makeText(
                    activity,
                    activity.getString(R.string.please_enter_amt),
                    3000).show();
        }
    };

    /**
     * Dispatches by view id. Each of the ten digit keys picks the entry style from decimalMode,
     * and dot, "+", delete and clear have their own handling.
     */
    public void onKeyClick(View view) {
        // Any key press removes the highlight that "+" leaves on its key.
        otherLayout.setSelected(false);
        switch (view.getId()) {
            case R.id.allClean: // 清空
                clear();
                break;
            case R.id.dot: // 小数
                // The dot always goes through appendInput. In decimal mode that path never changes
                // input.
                appendInput(".");
                break;
            case R.id.eight: // 8
                // The same split repeats for every digit key: appendDigit for cent-shift entry,
                // appendInput for free entry.
                if (this.decimalMode) {
                    appendDigit("8");
                    break;
                }
                appendInput("8");
                break;
            case R.id.five: // 5
                if (this.decimalMode) {
                    appendDigit("5");
                    break;
                }
                appendInput("5");
                break;
            case R.id.four: // 4
                if (this.decimalMode) {
                    appendDigit("4");
                    break;
                }
                appendInput("4");
                break;
            case R.id.night: // 9
                if (this.decimalMode) {
                    appendDigit("9");
                    break;
                }
                appendInput("9");
                break;
            case R.id.one: // 1
                if (this.decimalMode) {
                    appendDigit("1");
                    break;
                }
                appendInput("1");
                break;
            case R.id.other: // +
                // Pressing "+" reopens editing after a shown result, so a finished sum can be
                // extended.
                resultShown = false;
                // The pending amount becomes a new item and the display is rebuilt from items.
                if (input.length() > 0) {
                    setMode(2);
                    items.add(input);
                    input = "";
                    StringBuffer temp = new StringBuffer("");
                    for (int i = 0; i < items.size(); i++) {
                        String temp2 = items.get(i);
                        // Both branches append the same thing, so every item, the last included,
                        // is followed by "+". For example, items ["12","3"] show "12+3+".
                        temp.append(i == items.size() - 1 ? temp2 + "+" : temp2
                                + "+");
                    }
                    amountView.setText(temp.toString());
                } else {
                    // With no pending amount, for example right after "=", the existing items are
                    // shown again and summing resumes.
                    if (items.size() > 0) {
                        StringBuffer temp = new StringBuffer("");
                        for (int i = 0; i < items.size(); i++) {
                            String temp2 = items.get(i);
                            temp.append(i == items.size() - 1 ? temp2 + "+"
                                    : temp2 + "+");
                        }
                        amountView.setText(temp.toString());
                        setMode(2);
                    }
                }
                // The old total is cleared and the "+" key stays highlighted until the next key
                // press.
                totalView.setText("");
                otherLayout.setSelected(true);
                break;
            case R.id.seven: // 7
                if (this.decimalMode) {
                    appendDigit("7");
                    break;
                }
                appendInput("7");
                break;

            case R.id.shanchu: // 删除
                // When items exist, delete works on whole amounts rather than characters. Without
                // items it falls back to backspace.
                resultShown = false;
                if (items.size() > 0) {
                    // A pending amount is discarded and the last item becomes editable input. For
                    // example, items ["12","3"] with input "4" show "12+3", input "3", items
                    // ["12"].
                    if (input.length() > 0) {
                        // The two branches differ only in the setMode(2) call in mode 1, which
                        // restores the "=" button.
                        if (mode != 1) {
                            StringBuffer temp = new StringBuffer("");
                            {
                                for (int i = 0; i < items.size(); i++) {
                                    String temp2 = items.get(i);
                                    if (i == items.size() - 1) {
                                        temp.append(temp2);
                                        input = temp2;
                                    } else {
                                        temp.append(temp2 + "+");
                                    }
                                }
                                items.remove(items.size() - 1);
                                amountView.setText(temp.toString());
                            }
                        } else {
                            StringBuffer temp = new StringBuffer("");
                            for (int i = 0; i < items.size(); i++) {
                                String temp2 = items.get(i);
                                if (i == items.size() - 1) {
                                    temp.append(temp2);
                                    input = temp2;
                                } else {
                                    temp.append(temp2 + "+");
                                }
                            }
                            items.remove(items.size() - 1);
                            amountView.setText(temp.toString());
                            setMode(2);
                        }
                    } else {
                        // With no pending amount while summing, the trailing "+" and the last item
                        // both go away.
                        if (mode != 1) {
                            StringBuffer temp = new StringBuffer("");
                            // For example, items ["12","3","4"] showing "12+3+4+" become "12+3"
                            // with input "3" and items ["12"]. This happens because the loop stops
                            // before the last item and two items are removed.
                            if (items.size() > 1) {
                                for (int i = 0; i < items.size() - 1; i++) {
                                    String temp2 = items.get(i);
                                    if (i == items.size() - 2) {
                                        temp.append(temp2);
                                        input = temp2;
                                    } else {
                                        temp.append(temp2 + "+");
                                    }
                                }
                                items.remove(items.size() - 1);
                                items.remove(items.size() - 1);
                                amountView.setText(temp.toString());
                            } else {
                                // A single item, such as ["12"], becomes input "12" and items
                                // empty.
                                for (int i = 0; i < items.size(); i++) {
                                    String temp2 = items.get(i);
                                    if (i == items.size() - 1) {
                                        temp.append(temp2);
                                        input = temp2;
                                    } else {
                                        temp.append(temp2 + "+");
                                    }
                                }
                                items.remove(items.size() - 1);
                                amountView.setText(temp.toString());
                            }
                        } else {
                            // After "=" (mode 1), the last item becomes input again and "=" is
                            // restored. For example, items ["12","3"] show "12+3" with input "3".
                            StringBuffer temp = new StringBuffer("");
                            for (int i = 0; i < items.size(); i++) {
                                String temp2 = items.get(i);
                                if (i == items.size() - 1) {
                                    temp.append(temp2);
                                    input = temp2;
                                } else {
                                    temp.append(temp2 + "+");
                                }
                            }
                            items.remove(items.size() - 1);
                            amountView.setText(temp.toString());
                            setMode(2);
                        }
                    }
                    // Once every item has moved back into input, summing has ended and the cashier
                    // button again reports an amount.
                    if (items.size() == 0) {
                        setMode(1);
                    }
                } else {
                    // With no items the display holds input alone, so trimming input directly
                    // keeps the two in step.
                    backspace();
                }
                totalView.setText("");
                break;
            case R.id.six: // 6
                if (this.decimalMode) {
                    appendDigit("6");
                    break;
                }
                appendInput("6");
                break;
            case R.id.three: // 3
                if (this.decimalMode) {
                    appendDigit("3");
                    break;
                }
                appendInput("3");
                break;
            case R.id.two: // 2
                if (this.decimalMode) {
                    appendDigit("2");
                    break;
                }
                appendInput("2");
                break;
            case R.id.zero: // 0
                if (this.decimalMode) {
                    appendDigit("0");
                    break;
                }
                appendInput("0");

                break;
        }
    }

    /**
     * Looks up every key under parentView and routes all of them except the cashier button to
     * onClickListener. The cashier button's listener comes from setMode.
     */
    public void bind(View parentView, OnClickListener onClickListener) {
        this.oneButton = (Button) parentView.findViewById(R.id.one);
        this.oneButton.setOnClickListener(onClickListener);
        this.twoButton = (Button) parentView.findViewById(R.id.two);
        this.twoButton.setOnClickListener(onClickListener);
        this.threeButton = (Button) parentView.findViewById(R.id.three);
        this.threeButton.setOnClickListener(onClickListener);
        this.fourButton = (Button) parentView.findViewById(R.id.four);
        this.fourButton.setOnClickListener(onClickListener);
        this.fiveButton = (Button) parentView.findViewById(R.id.five);
        this.fiveButton.setOnClickListener(onClickListener);
        this.sixButton = (Button) parentView.findViewById(R.id.six);
        this.sixButton.setOnClickListener(onClickListener);
        this.sevenButton = (Button) parentView.findViewById(R.id.seven);
        this.sevenButton.setOnClickListener(onClickListener);
        this.eightButton = (Button) parentView.findViewById(R.id.eight);
        this.eightButton.setOnClickListener(onClickListener);
        this.nineButton = (Button) parentView.findViewById(R.id.night);
        this.nineButton.setOnClickListener(onClickListener);
        this.zeroButton = (Button) parentView.findViewById(R.id.zero);
        this.zeroButton.setOnClickListener(onClickListener);
        this.otherLayout = (LinearLayout) parentView.findViewById(R.id.other);
        this.otherLayout.setOnClickListener(onClickListener);
        this.deleteLayout = (LinearLayout) parentView
                .findViewById(R.id.shanchu);
        this.deleteLayout.setOnClickListener(onClickListener);
        // Long-press support on delete is what drives the repeating timer below.
        this.deleteLayout.setLongClickable(true);
        this.clearButton = (Button) parentView.findViewById(R.id.allClean);
        this.cashierButton = (Button) parentView.findViewById(R.id.shouqian);
        this.dotButton = (Button) parentView.findViewById(R.id.dot);
        this.dotButton.setOnClickListener(onClickListener);

        this.clearButton.setOnClickListener(onClickListener);
        // Installs cashierListener on the cashier button. amountView and totalView may still be
        // null here, and setMode skips them if so.
        this.setMode(1);
        // One asset font is shared by every key and by whichever display views init has already
        // supplied.
        this.typeface = Typeface.createFromAsset(this.activity.getAssets(),
                "fonts/" + "SWZ721L.TTF");
        this.oneButton.setTypeface(this.typeface);
        this.twoButton.setTypeface(this.typeface);
        this.threeButton.setTypeface(this.typeface);
        this.fourButton.setTypeface(this.typeface);
        this.fiveButton.setTypeface(this.typeface);
        this.sixButton.setTypeface(this.typeface);
        this.sevenButton.setTypeface(this.typeface);
        this.eightButton.setTypeface(this.typeface);
        this.nineButton.setTypeface(this.typeface);
        this.zeroButton.setTypeface(this.typeface);
        this.clearButton.setTypeface(this.typeface);
        this.cashierButton.setTypeface(this.typeface);
        this.dotButton.setTypeface(this.typeface);
        if (this.amountView != null) {
            this.amountView.setTypeface(this.typeface);
        }
        if (this.totalView != null) {
            this.totalView.setTypeface(this.typeface);
        }
        this.addTextView = (TextView) parentView.findViewById(R.id.addTextView);
        this.addTextView.setTypeface(this.typeface);

        // In free-entry mode only, a long press replaces any running timer with a new one.
        // Returning true consumes the long press, so no click follows when the finger lifts.
        this.deleteLayout.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (!decimalMode) {
                    if (timeThread != null) {
                        stopTimer();
                    }
                    startTimer();
                }
                return true;
            }

        });

        // The timer stops as soon as the finger lifts or the gesture is cancelled.
        this.deleteLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        stopTimer();
                        break;
                    default:
                        break;
                }
                // Passing the event to the view's own handler keeps normal click and long-click
                // detection working.
                return deleteLayout.onTouchEvent(event);
            }
        });

        ImageView image = (ImageView) this.deleteLayout.getChildAt(0);
        // The delete icon is sized as a fraction of AppData.screenWidth. Example: 1000 gives 86 px square.
        int imageSize = (int) (AppData.screenWidth * 0.086f);
        ViewGroup.LayoutParams params = image.getLayoutParams();
        params.width = imageSize;
        params.height = imageSize;
    }

    /**
     * Receives amounts from cashierListener; while it is null the cashier button reports nothing.
     */
    public void setResultListener(KeyOtherListenr resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Must run after bind and before any key press, because items and input are created here. When
     * amountView is non-null, it also stores the views and limits.
     */
    public void init(MoneyTextView amountView, TextView totalView,
                     int maxLength, boolean decimalMode) {
        if (amountView != null) {
            this.amountView = amountView;
            this.totalView = totalView;
            this.maxLength = maxLength;
            this.decimalMode = decimalMode;
        } else {
            this.amountView = null;
        }
        // Any earlier items are dropped and entry restarts empty, with "0" displayed.
        items = new ArrayList<String>();
        input = "";
        this.amountView.setText("0");

        // getMeasuredHeight is 0 if totalView has not been measured yet.
        measuredHeight = totalView.getMeasuredHeight();
        this.totalView.setVisibility(View.GONE);

        // Starts as already out, so the first "+" does not animate slideView.
        slideOut = true;
    }

    /**
     * Cent-shift entry: the existing value is reduced to its bare digits, the new digit is
     * appended as the last cent, and the result is re-split with two decimals.
     */
    public void appendDigit(String string) {
        if (this.amountView != null) {
            // A missing input counts as empty.
            String exist = this.input == null ? "" : this.input;
            if (exist != null) {
                exist = exist.replace(",", "");
                // The limit counts every character except commas. With maxLength 9, "1234567.8"
                // (nine characters) is refused.
                if (exist.length() >= maxLength) {
                    Toast.makeText(
                            this.activity,
                            String.format(this.activity.getString(R.string.textout), maxLength),
                            3000).show();
                    return;
                }
                // Outside decimal mode the digit is appended unchecked.
                if (!this.decimalMode) {
                    this.input = exist + string;
                    this.amountView.setText(this.input);
                    return;
                }
                // Zeros get separate handling so that no leading zero is stored.
                if (string.equals("0") || string.equals("00")) {
                    if (exist.length() > 0) {
                        try {
                            // Zeros typed onto a zero value are ignored, so "0.00" + "0" changes
                            // nothing.
                            if (Double.parseDouble(exist) == 0) {
                                return;
                            }
                            // Prefixes are stripped longest first to leave the bare digits, as in
                            // "0.05" becoming "5".
                            if (exist.indexOf("0.00") == 0) {
                                exist = exist.replace("0.00", "");
                            } else if (exist.indexOf("0.0") == 0) {
                                exist = exist.replace("0.0", "");
                            } else if (exist.indexOf("0.") == 0) {
                                exist = exist.replace("0.", "");
                            } else if (exist.indexOf(".") >= 0) {
                                exist = exist.replace(".", "");
                            }
                            // The digit string is capped at nine digits. For example, "1.23" + "0"
                            // gives "1230", shown as "12.30", and "0.05" + "00" gives "500", shown
                            // as "5.00".
                            if ((string.equals("0") && exist.length() < 9)
                                    || (string.equals("00") && exist.length() < 8)) {
                                exist += string;
                                if (exist.length() == 1) {
                                    exist = "0.0" + exist;
                                } else if (exist.length() == 2) {
                                    exist = "0." + exist;
                                } else if (exist.length() > 2) {
                                    exist = exist.substring(0, exist.length() - 2)
                                            + "."
                                            + exist.substring(exist.length() - 2,
                                            exist.length());
                                }
                                this.input = exist;
                                this.amountView.setText(exist);
                            }
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    } else if (exist.length() == 0) {
                        this.amountView.setText("0.00");
                        return;
                    } else {
                        return;
                    }
                }
                // In decimal mode a dot only shows "0.00" on an empty entry and is otherwise
                // ignored.
                if (string.equals(".")) {
                    if (exist.length() == 0) {
                        this.amountView.setText("0.00");
                        return;
                    } else {
                        return;
                    }
                } else {
                    // A non-zero digit: "" + "5" gives "0.05", then + "3" gives "0.53", and "1.23"
                    // + "4" gives "12.34".
                    String decimal = "0.00";

                    if (exist.indexOf("0.00") == 0) {
                        exist = exist.replace("0.00", "");
                    } else if (exist.indexOf("0.0") == 0) {
                        exist = exist.replace("0.0", "");
                    } else if (exist.indexOf("0.") == 0) {
                        exist = exist.replace("0.", "");
                    } else if (exist.indexOf(".") >= 0) {
                        exist = exist.replace(".", "");
                    }

                    // At most nine digits are kept, so the largest value is "9999999.99". Once
                    // nine digits are present, further digits are silently dropped.
                    if (exist.length() < 9) {
                        decimal = exist + string;

                        if (decimal.length() == 1) {
                            decimal = "0.0" + decimal;
                        } else if (decimal.length() == 2) {
                            decimal = "0." + decimal;
                        } else if (decimal.length() > 2) {
                            decimal = decimal.substring(0, decimal.length() - 2)
                                    + "."
                                    + decimal.substring(decimal.length() - 2,
                                    decimal.length());
                        }

                        this.input = decimal;
                        this.amountView.setText(decimal);
                    }
                }

            }

        }
    }

    /**
     * Reveals the total only when a sum exists. It does not recompute or format total.
     */
    public void showTotal() {
        if (items.size() > 0) {
            totalView.setVisibility(View.VISIBLE);
            amountView.setVisibility(View.GONE);
        }
    }

    /**
     * Free-entry path. The display shows the closed items joined by "+" followed by the pending
     * input.
     */
    public void appendInput(String string) {
        // Keys are ignored while a result from "=" is on screen, until "+", delete or clear.
        if (resultShown) {
            return;
        }
        if (this.amountView != null) {
            if (this.input != null) {
                // The length after appending must stay below maxLength. With 15, a 14th character
                // is accepted and a 15th refused.
                if (this.input.length() + string.length() >= maxLength) {
                    Toast.makeText(
                            this.activity,
                            String.format(this.activity.getString(R.string.textout), maxLength),
                            3000).show();
                    return;
                }
                // In decimal mode this branch never changes input. It can only blank the display
                // when input is "0" or "00", and it always returns.
                if (this.decimalMode) {
                    boolean flag = false;
                    int dotIndex = this.input.indexOf(".");
                    if (dotIndex >= 0) {
                        int postfixCount = this.input.length() - (dotIndex + 1);
                        flag = ((dotIndex > 7) || (postfixCount >= 2)) ? false
                                : true;
                    } else {
                        if (this.input.length() < 7) {
                            flag = true;
                        }
                    }
                    if (flag) {
                        if (this.input.equals("0")
                                || this.input.equals("00")) {
                            this.amountView.setText("");
                        }
                        this.amountView.getSelectionStart();
                    }
                    return;
                } else {
                    // After canAppend accepts, a dot on an empty entry becomes "0.", so input
                    // always parses as a number.
                    if (canAppend(this.input, string)) {
                        String previous = this.input;
                        this.input = (this.input.length() == 0 && string
                                .equals(".")) ? "0" + string : this.input
                                + string;
                        // a leading "0" is replaced by the next digit
                        if (previous.equals("0") && !string.equals(".")) {
                            this.input = string;
                        }
                        // Items are shown ahead of the pending input. For example, items ["12"]
                        // and input "3" display "12+3".
                        if (items.size() > 0) {
                            StringBuffer temp = new StringBuffer("");
                            for (String str : items) {
                                temp.append(str + "+");
                            }
                            this.amountView.setText(temp.toString() + this.input);
                        } else {
                            this.amountView.setText(this.input);
                        }
                    }
                }
            } else {
                // With a null input only the display changes.
                this.amountView.setText(string);
            }
        }
    }

    /**
     * Called by cashierListener with the amount to charge: the summed total, or the single entered
     * amount.
     */
    public interface KeyOtherListenr {
        void onTotalReady(double total);
    }

    /**
     * Resets all entry state. Because of setMode(1), the cashier button reports amounts again, and
     * slideOut is set as init sets it.
     */
    public void clear() {
        resultShown = false;
        input = "";
        items.clear();
        totalView.setText("");
        totalView.setVisibility(View.GONE);

        setMode(1);
        total = 0.00;
        slideOut = true;
        amountView.setText("0");
        // "=" hides amountView, so it is made visible again here.
        if (amountView.getVisibility() != View.VISIBLE) {
            amountView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The long-press delete timer. It is replaced on each start and stopped through stopTimer.
     */
    public TimeThread timeThread;// 计时器线程

    /**
     * Posts message 1001 to handler every 100 ms, as long as running is true and amountView's
     * selection start is above 0. Because the loop is do-while, at least one message is posted.
     */
    public class TimeThread extends Thread {
        public boolean running = true;

        @Override
        public void run() {
            do {
                try {
                    Thread.sleep(100);
                    // Messages go through the handler so that whatever it does with them runs on
                    // the handler's thread, not this one.
                    Message msg = handler.obtainMessage(1001);
                    handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (running && amountView != null
                    && amountView.getSelectionStart() > 0);
        }
    }

    /**
     * Each call creates and starts a fresh thread. The long-click listener stops any previous one
     * first.
     */
    public void startTimer() {
        timeThread = new TimeThread();
        timeThread.start();
    }

    /**
     * Clearing running ends the loop, and the interrupt wakes the thread from its sleep so it
     * exits without waiting out the 100 ms. Exceptions are ignored.
     */
    public void stopTimer() {
        try {
            if (timeThread != null && !timeThread.isInterrupted()) {
                timeThread.running = false;
                timeThread.interrupt();
            }
        } catch (Exception ex) {
        }
    }
}
