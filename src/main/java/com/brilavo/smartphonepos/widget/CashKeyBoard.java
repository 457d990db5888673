/*
 * Drives an on-screen cash keypad that edits an amount in a bound EditText and reports a confirmed
 * positive amount through KeyOtherListenr. init looks up the keys and wires them to a
 * caller-supplied click listener, bindEditText then attaches the field and resets state, and
 * onKeyClick sends each key to inputMoney, inputChar, deleteLast, clearAll or the + and delete
 * logic. In money format digits shift in from the right with two fixed decimals; otherwise they
 * are appended as typed. Pressing + moves currentInput into pendingAmounts and turns the checkout
 * button into "=", which sums them into total and turns it back. Holding delete outside money
 * format starts a TimeThread that posts message 1001 to the caller's Handler every 100 ms.
 */
package com.brilavo.smartphonepos.widget;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.sxnx.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CashKeyBoard {

    /**
     * Receives the amount when checkout is pressed with a positive value: either the summed total
     * or currentInput parsed as a double.
     */
    public interface KeyOtherListenr {
        void onAmountConfirmed(double amount);
    }

    private EditText inputEditText;
    private Activity activity;
    private KeyOtherListenr otherListener;

    // digit buttons
    private Button oneButton, twoButton, threeButton, fourButton, fiveButton,
            sixButton, sevenButton, eightButton, nineButton, zeroButton, dotButton;

    // action buttons
    private LinearLayout otherLayout;
    private Button allCleanButton, checkoutButton;
    private LinearLayout deleteLayout;
    private TextView addTextView;

    // state
    private String currentInput;       // current number being typed
    /**
     * Each entry is one finished amount; the display shows them joined with "+", followed by
     * currentInput. The list is created by bindEditText, so key handling needs that call first.
     */
    private List<String> pendingAmounts; // accumulated +-separated expression parts
    /**
     * Set only by bindEditText; when false, onKeyClick ignores the + key.
     */
    private boolean otherEnabled;
    private int mode;                  // 1 = checkout, 2 = summing
    /**
     * Set once "=" shows a result; inputChar then ignores keys until +, delete or clearAll clears
     * it.
     */
    private boolean resultShown;
    /**
     * With 15, inputChar accepts at most 14 characters and inputMoney refuses once the comma-free
     * text reaches 15.
     */
    private int maxLength = 15;
    private boolean moneyFormat = true;
    /**
     * Sum of pendingAmounts written by the "=" button and read by submitListener; clearAll resets
     * it to 0.
     */
    private double total;
    /**
     * Shown in place of "0" whenever the field is reset.
     */
    private String defaultText = null;
    /**
     * Toast text when checkout finds no positive amount; null falls back to a string resource.
     */
    private String emptyMessage = null;
    private Handler handler;
    /**
     * Public so callers can reach the running repeat-delete thread; each long press replaces it.
     */
    public TimeThread timeThread;

    public CashKeyBoard(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    // ==================== Public API ====================

    public void stopDeleteThread() {
        // running is cleared before the interrupt so a thread woken from its sleep falls to the
        // loop test and stops without posting again; any exception here is swallowed.
        try {
            if (timeThread != null && !timeThread.isInterrupted()) {
                timeThread.running = false;
                timeThread.interrupt();
            }
        } catch (Exception e) {
        }
    }

    public void setActionTextSize(float size) {
        allCleanButton.setTextSize(size);
        checkoutButton.setTextSize(size);
    }

    public void setDigitTextSize(float size) {
        oneButton.setTextSize(size);
        twoButton.setTextSize(size);
        threeButton.setTextSize(size);
        fourButton.setTextSize(size);
        fiveButton.setTextSize(size);
        sixButton.setTextSize(size);
        sevenButton.setTextSize(size);
        eightButton.setTextSize(size);
        nineButton.setTextSize(size);
        zeroButton.setTextSize(size);
        dotButton.setTextSize(size);
        // The + label is a TextView, so it is sized together with the digits.
        addTextView.setTextSize(size);
    }

    public void setCurrentInput(String text) {
        this.currentInput = text;
    }

    public void setDefaultText(String text) {
        this.defaultText = text;
    }

    public void setEmptyMessage(String text) {
        this.emptyMessage = text;
    }

    /**
     * Must follow init: with enableOther false it reaches otherLayout, which init looks up. Resets
     * pendingAmounts and currentInput and shows defaultText or "0"; the flags and limits only
     * change when editText is non-null.
     */
    public void bindEditText(EditText editText, boolean enableOther, int maxLen, boolean useMoneyFormat) {
        if (editText != null) {
            inputEditText = editText;
            otherEnabled = enableOther;
            maxLength = maxLen;
            moneyFormat = useMoneyFormat;
        } else {
            inputEditText = null;
        }
        // A fresh list on each bind, so amounts from an earlier field do not carry over.
        pendingAmounts = new ArrayList<String>();
        currentInput = "";
        if (defaultText != null) {
            inputEditText.setText(defaultText);
        } else {
            inputEditText.setText("0");
        }
        if (!enableOther) {
            otherLayout.setOnClickListener(null);
            otherLayout.setClickable(false);
        }
    }

    public void setKeyOtherListener(KeyOtherListenr listener) {
        this.otherListener = listener;
    }

    /**
     * Simple input handler. Appends a character/digit to the computed text.
     * @param charString the character to append
     */
    public void inputChar(String charString) {
        // No input is taken while a "=" result is on screen.
        if (resultShown) return;
        if (inputEditText != null) {
            String previous = currentInput;
            if (previous != null) {
                // Example with maxLength 15: a 13-character input plus one key makes 14 and is
                // accepted; a 14-character input makes 15 and only shows the limit toast.
                if ((previous.length() + charString.length()) >= maxLength) {
                    Toast.makeText(activity,
                            String.format(activity.getString(R.string.textout), maxLength),
                            3000).show();
                } else if (moneyFormat) {
                    // In money format this path only clears a displayed "0" or "00" when a digit
                    // could still fit (a dot within the first 8 characters and fewer than 2
                    // decimals, or under 7 characters without a dot); currentInput is not changed
                    // here.
                    boolean canAdd = false;
                    int idx = previous.indexOf(".");
                    if (idx >= 0) {
                        int dec = (previous.length() - idx) - 1;
                        if (idx <= 7 && dec < 2) canAdd = true;
                    } else {
                        if (previous.length() < 7) canAdd = true;
                    }
                    if (canAdd) {
                        if (previous.equals("0") || previous.equals("00")) {
                            inputEditText.setText("");
                        }
                        inputEditText.getSelectionStart();
                    }
                } else if (canAppend(previous, charString)) {
                    String newInput;
                    // Handle leading "." → prepend "0"
                    if (previous.length() == 0 && charString.equals(".")) {
                        newInput = "0" + charString;
                    } else {
                        newInput = previous + charString;
                    }
                    this.currentInput = newInput;

                    // Special case: "0" + digit -> replace
                    if (previous.equals("0") && !charString.equals(".")) {
                        // Example: previous "0" and key "7" gives "7", not "07".
                        this.currentInput = charString;
                    }

                    // With pending amounts the whole expression is redrawn, e.g. pending
                    // ["12","5"] and input "3" shows "12+5+3".
                    if (pendingAmounts.size() <= 0) {
                        inputEditText.setText(this.currentInput);
                    } else {
                        StringBuffer buf = new StringBuffer("");
                        Iterator iterator = pendingAmounts.iterator();
                        while (iterator.hasNext()) {
                            String part = (String) iterator.next();
                            buf.append(part + "+");
                        }
                        String display = buf.toString() + this.currentInput;
                        inputEditText.setText(display);
                    }
                }
            } else {
                // A null currentInput only shows the key; currentInput itself stays null.
                inputEditText.setText(charString);
            }
        }

        // Keeps the cursor at the end of the text after every change.
        inputEditText.setSelection(inputEditText.getText().length());
    }

    /**
     * Delete last character from the input.
     */
    public void deleteLast() {
        if (inputEditText == null || currentInput == null || currentInput.length() <= 0) {
            inputEditText.setSelection(inputEditText.getText().length());
            return;
        }

        // Money format undoes inputMoney: the text is reduced to bare digits, the last digit
        // dropped and two decimals put back. Example "53.71" → "5371" → "537" → "5.37"; "0.05" →
        // "5" → "" → display "0.00" with currentInput emptied.
        if (moneyFormat) {
            String num = currentInput.replace(",", "");
            if (num.indexOf("0.00") == 0) {
                num = num.replace("0.00", "");
            } else if (num.indexOf("0.0") == 0) {
                num = num.replace("0.0", "");
            } else if (num.indexOf("0.") == 0) {
                num = num.replace("0.", "");
            } else if (num.indexOf(".") >= 0) {
                num = num.replace(".", "");
            }

            if (num.length() > 0) {
                num = num.substring(0, num.length() - 1);
            }

            // No digits leave "0.00"; one or two digits are padded as cents, e.g. "7" → "0.07" and
            // "37" → "0.37".
            String formatted = "0.00";
            if (num.length() != 0) {
                if (num.length() == 1) {
                    formatted = "0.0" + num;
                } else if (num.length() == 2) {
                    formatted = "0." + num;
                } else if (num.length() > 2) {
                    formatted = num.substring(0, num.length() - 2) + "."
                            + num.substring(num.length() - 2, num.length());
                }
            }
            inputEditText.setText(formatted);
            currentInput = num.length() != 0 ? formatted : "";
        } else {
            // Plain mode drops one character; once empty, the field goes back to defaultText or
            // "0" while currentInput stays empty.
            currentInput = currentInput.substring(0, currentInput.length() - 1);
            if (currentInput.equals("")) {
                if (defaultText != null) {
                    inputEditText.setText(defaultText);
                } else {
                    inputEditText.setText("0");
                }
            } else {
                inputEditText.setText(currentInput);
            }
        }
        inputEditText.setSelection(inputEditText.getText().length());
    }

    /**
     * Set the keyboard mode.
     * 1 = checkout button, 2 = "=" button that sums the pending amounts.
     */
    public void setMode(int mode) {
        this.mode = mode;
        // Mode 1 makes the button submit through submitListener and clears the + key's selected
        // state.
        if (mode == 1) {
            checkoutButton.setBackgroundResource(R.drawable.button_shouqian);
            checkoutButton.setText(activity.getString(R.string.cashier2));
            checkoutButton.setOnClickListener(submitListener);
            otherLayout.setSelected(false);
        } else {
            checkoutButton.setBackgroundResource(R.drawable.buttongreen_selectoe);
            checkoutButton.setText("=");

            // The "=" handler first moves any typed amount into pendingAmounts, then sums every
            // entry into total. Example: pending ["12.5"], input "3" → pending ["12.5","3"], total
            // 15.5, and "12.5+3" becomes "12.5+3=".
            checkoutButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (currentInput.length() > 0) {
                        pendingAmounts.add(currentInput);
                        currentInput = "";
                    }
                    total = 0.0;
                    for (String part : pendingAmounts) {
                        total += Double.parseDouble(part);
                    }
                    // A trailing "+" (left when "=" follows +) is replaced rather than kept, so
                    // "12+5+" reads "12+5=".
                    if (inputEditText.getText().toString()
                            .substring(inputEditText.getText().toString().length() - 1,
                                    inputEditText.getText().toString().length())
                            .equals("+")) {
                        inputEditText.setText(
                                inputEditText.getText().toString()
                                        .substring(0, inputEditText.getText().toString().length() - 1) + "=");
                    } else {
                        inputEditText.setText(inputEditText.getText() + "=");
                    }
                    // Back in mode 1 the same button now submits total, and resultShown blocks
                    // inputChar until + or delete.
                    resultShown = true;
                    setMode(1);
                }
            });
            if (inputEditText != null) {
                // Summing mode draws the field in dark grey.
                inputEditText.setTextColor(Color.rgb(51, 51, 51));
            }
        }
    }

    /**
     * Handle click events on keyboard buttons.
     */
    public void onKeyClick(View v) {
        // Each digit goes to inputMoney in money format and to inputChar otherwise; the dot key
        // always goes to inputChar.
        switch (v.getId()) {
            case R.id.one:
                if (moneyFormat) inputMoney("1"); else inputChar("1");
                break;
            case R.id.two:
                if (moneyFormat) inputMoney("2"); else inputChar("2");
                break;
            case R.id.three:
                if (moneyFormat) inputMoney("3"); else inputChar("3");
                break;
            case R.id.four:
                if (moneyFormat) inputMoney("4"); else inputChar("4");
                break;
            case R.id.five:
                if (moneyFormat) inputMoney("5"); else inputChar("5");
                break;
            case R.id.six:
                if (moneyFormat) inputMoney("6"); else inputChar("6");
                break;
            case R.id.seven:
                if (moneyFormat) inputMoney("7"); else inputChar("7");
                break;
            case R.id.eight:
                if (moneyFormat) inputMoney("8"); else inputChar("8");
                break;
            // The key with id night enters 9.
            case R.id.night:
                if (moneyFormat) inputMoney("9"); else inputChar("9");
                break;
            case R.id.zero:
                if (moneyFormat) inputMoney("0"); else inputChar("0");
                break;
            case R.id.dot:
                inputChar(".");
                break;

            case R.id.other: {
                if (!otherEnabled) return;
                resultShown = false;
                // A typed amount is pushed into pendingAmounts and the display ends with "+", e.g.
                // pending ["12"] and input "5" shows "12+5+"; with nothing typed but amounts
                // pending, only the display is redrawn. Both switch the button to "="; with
                // nothing typed and nothing pending the key does nothing.
                if (currentInput.length() > 0) {
                    setMode(2);
                    pendingAmounts.add(currentInput);
                    currentInput = "";
                    StringBuffer buf = new StringBuffer("");
                    for (int i = 0; i < pendingAmounts.size(); i++) {
                        String part = pendingAmounts.get(i);
                        if (i == pendingAmounts.size() - 1) {
                            buf.append(part + "+");
                        } else {
                            buf.append(part + "+");
                        }
                    }
                    inputEditText.setText(buf.toString());
                } else if (pendingAmounts.size() > 0) {
                    StringBuffer buf = new StringBuffer("");
                    for (int i = 0; i < pendingAmounts.size(); i++) {
                        String part = pendingAmounts.get(i);
                        if (i == pendingAmounts.size() - 1) {
                            buf.append(part + "+");
                        } else {
                            buf.append(part + "+");
                        }
                    }
                    inputEditText.setText(buf.toString());
                    setMode(2);
                }
                break;
            }

            case R.id.allClean:
                clearAll();
                break;

            case R.id.shanchu: {
                // With no pending amounts delete acts on the current number through deleteLast.
                // Otherwise it pulls an earlier amount back into editing: the display is rebuilt
                // from pendingAmounts without a trailing "+", and the last part shown becomes
                // currentInput and leaves the list.
                resultShown = false;
                if (pendingAmounts.size() > 0) {
                    // Typed text is dropped in favour of the last pending amount. Example: pending
                    // ["12","5"], input "3" → shows "12+5", currentInput "5", pending ["12"].
                    if (currentInput.length() > 0) {
                        // After "=" (mode 1) the button also goes back to "=".
                        if (mode == 1) {
                            StringBuffer buf = new StringBuffer("");
                            for (int i = 0; i < pendingAmounts.size(); i++) {
                                String part = pendingAmounts.get(i);
                                if (i == pendingAmounts.size() - 1) {
                                    buf.append(part);
                                    currentInput = part;
                                } else {
                                    buf.append(part + "+");
                                }
                            }
                            pendingAmounts.remove(pendingAmounts.size() - 1);
                            inputEditText.setText(buf.toString());
                            setMode(2);
                        } else {
                            StringBuffer buf = new StringBuffer("");
                            for (int i = 0; i < pendingAmounts.size(); i++) {
                                String part = pendingAmounts.get(i);
                                if (i == pendingAmounts.size() - 1) {
                                    buf.append(part);
                                    currentInput = part;
                                } else {
                                    buf.append(part + "+");
                                }
                            }
                            pendingAmounts.remove(pendingAmounts.size() - 1);
                            inputEditText.setText(buf.toString());
                        }
                    } else {
                        // Just after + (empty input, mode 2) with two or more amounts, the last
                        // one is discarded and the one before becomes editable. Example: pending
                        // ["12","5","7"] → shows "12+5", currentInput "5", pending ["12"].
                        if (mode != 1) {
                            StringBuffer buf = new StringBuffer("");
                            if (pendingAmounts.size() > 1) {
                                for (int i = 0; i < pendingAmounts.size() - 1; i++) {
                                    String part = pendingAmounts.get(i);
                                    if (i == pendingAmounts.size() - 2) {
                                        buf.append(part);
                                        currentInput = part;
                                    } else {
                                        buf.append(part + "+");
                                    }
                                }
                                pendingAmounts.remove(pendingAmounts.size() - 1);
                                pendingAmounts.remove(pendingAmounts.size() - 1);
                                inputEditText.setText(buf.toString());
                            } else {
                                // A single pending amount simply returns to editing, e.g. ["12"] →
                                // shows "12", currentInput "12", pending empty.
                                for (int i = 0; i < pendingAmounts.size(); i++) {
                                    String part = pendingAmounts.get(i);
                                    if (i == pendingAmounts.size() - 1) {
                                        buf.append(part);
                                        currentInput = part;
                                    } else {
                                        buf.append(part + "+");
                                    }
                                }
                                pendingAmounts.remove(pendingAmounts.size() - 1);
                                inputEditText.setText(buf.toString());
                            }
                        } else {
                            // After "=" with empty input, the last amount returns to editing and
                            // the button goes back to "=".
                            StringBuffer buf = new StringBuffer("");
                            for (int i = 0; i < pendingAmounts.size(); i++) {
                                String part = pendingAmounts.get(i);
                                if (i == pendingAmounts.size() - 1) {
                                    buf.append(part);
                                    currentInput = part;
                                } else {
                                    buf.append(part + "+");
                                }
                            }
                            pendingAmounts.remove(pendingAmounts.size() - 1);
                            inputEditText.setText(buf.toString());
                            setMode(2);
                        }
                    }
                    // Once the list is empty there is nothing to sum, so the button reverts to
                    // checkout.
                    if (pendingAmounts.size() == 0) {
                        setMode(1);
                    }
                } else {
                    deleteLast();
                }
                break;
            }
            // Unknown ids are ignored.
            default:
                return;
        }
    }

    /**
     * Bind click listeners and initialize UI from the given view.
     */
    public void init(View viewRoot, View.OnClickListener listener) {
        // Lookups assume these ids exist under viewRoot. The digit, dot, delete and clear keys
        // share the caller's listener; init attaches no click listener to the + key.
        oneButton = (Button) viewRoot.findViewById(R.id.one);
        oneButton.setOnClickListener(listener);
        twoButton = (Button) viewRoot.findViewById(R.id.two);
        twoButton.setOnClickListener(listener);
        threeButton = (Button) viewRoot.findViewById(R.id.three);
        threeButton.setOnClickListener(listener);
        fourButton = (Button) viewRoot.findViewById(R.id.four);
        fourButton.setOnClickListener(listener);
        fiveButton = (Button) viewRoot.findViewById(R.id.five);
        fiveButton.setOnClickListener(listener);
        sixButton = (Button) viewRoot.findViewById(R.id.six);
        sixButton.setOnClickListener(listener);
        sevenButton = (Button) viewRoot.findViewById(R.id.seven);
        sevenButton.setOnClickListener(listener);
        eightButton = (Button) viewRoot.findViewById(R.id.eight);
        eightButton.setOnClickListener(listener);
        nineButton = (Button) viewRoot.findViewById(R.id.night);
        nineButton.setOnClickListener(listener);
        zeroButton = (Button) viewRoot.findViewById(R.id.zero);
        zeroButton.setOnClickListener(listener);

        addTextView = (TextView) viewRoot.findViewById(R.id.addTextView);
        otherLayout = (LinearLayout) viewRoot.findViewById(R.id.other);
        // Reads otherEnabled as it stands when init runs; a disabled + key is greyed and made
        // unclickable.
        if (!otherEnabled) {
            otherLayout.setClickable(false);
            otherLayout.setBackgroundResource(R.drawable.keybutton_normal);
            addTextView.setTextColor(Color.rgb(153, 153, 153));
        }

        deleteLayout = (LinearLayout) viewRoot.findViewById(R.id.shanchu);
        deleteLayout.setOnClickListener(listener);
        deleteLayout.setLongClickable(true);

        allCleanButton = (Button) viewRoot.findViewById(R.id.allClean);
        // The checkout button gets its click handler from setMode(1) below, not from the shared
        // listener.
        checkoutButton = (Button) viewRoot.findViewById(R.id.shouqian);
        dotButton = (Button) viewRoot.findViewById(R.id.dot);
        dotButton.setOnClickListener(listener);
        allCleanButton.setOnClickListener(listener);

        // Typeface errors are only logged, leaving the default look.
        try {
            if (AppData.typeface != null) {
                oneButton.setTypeface(AppData.typeface);
                twoButton.setTypeface(AppData.typeface);
                threeButton.setTypeface(AppData.typeface);
                fourButton.setTypeface(AppData.typeface);
                fiveButton.setTypeface(AppData.typeface);
                sixButton.setTypeface(AppData.typeface);
                sevenButton.setTypeface(AppData.typeface);
                eightButton.setTypeface(AppData.typeface);
                nineButton.setTypeface(AppData.typeface);
                zeroButton.setTypeface(AppData.typeface);
                dotButton.setTypeface(AppData.typeface);
                addTextView.setTypeface(AppData.typeface);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setMode(1);

        deleteLayout.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // Repeat-delete runs only outside money format; any earlier thread is stopped
                // first so only one posts at a time. Returning true consumes the long press, so no
                // ordinary click follows on release.
                if (!moneyFormat) {
                    if (timeThread != null) stopDeleteThread();
                    startDeleteThread();
                }
                return true;
            }
        });

        deleteLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Lifting or cancelling the touch ends the repeat-delete thread.
                        stopDeleteThread();
                        break;
                }
                // Passing the event to the layout's own onTouchEvent keeps its click and
                // long-click detection, which the listeners above depend on.
                return deleteLayout.onTouchEvent(event);
            }
        });

        ImageView imageView = (ImageView) deleteLayout.getChildAt(0);
        // The delete icon is a square 8.6% of the screen width, e.g. 1080 px → 92 px once the int
        // cast truncates 92.88.
        int dimensionPx = (int) (AppData.screenWidth * 0.086f);
        imageView.getLayoutParams().width = dimensionPx;
        imageView.getLayoutParams().height = dimensionPx;
    }

    // ==================== Helpers ====================

    private boolean canAppend(String current, String input) {
        // Rules for plain input: no second leading zero, at most 9 digits ignoring the dot, one
        // dot only, and no digit after two decimals. Example: "12.34" refuses "5"; "123456789"
        // refuses any key.
        if (current.equals("0") && input.equals("0")) return false;
        String cleaned = current.replace(".", "");
        if (cleaned.length() >= 9) return false;
        if (input.equals(".")) {
            if (current.indexOf(".") != -1) return false;
        } else if (current.indexOf(".") != -1) {
            String decimals = current.substring(current.indexOf(".") + 1, current.length());
            if (decimals.length() >= 2) return false;
        }
        return true;
    }

    public void clearAll() {
        // Resets everything a new amount needs: result flag, typed text, pending list, total, and
        // the button back to checkout.
        resultShown = false;
        currentInput = "";
        if (defaultText != null) {
            inputEditText.setText(defaultText);
        } else {
            inputEditText.setText("0");
        }
        pendingAmounts.clear();
        setMode(1);
        total = 0.0;
    }

    /**
     * Clean money format: replace "0.xx" prefix then append digit.
     */
    public void inputMoney(String digit) {
        // Requires bindEditText to have run. In money format digits enter from the right as cents:
        // the text loses its commas and its dot or leading zero prefix, the digit is appended, and
        // the last two digits become the decimals. Example "0.05" + 3 → "53" → "0.53", then 7 →
        // "5.37", then 1 → "53.71".
        if (inputEditText == null) return;
        String current = (currentInput == null) ? "" : currentInput;
        if (current == null) return;

        String cleaned = current.replace(",", "");
        // Example with maxLength 15: a 15-character text only shows the limit toast.
        if (cleaned.length() >= maxLength) {
            Toast.makeText(activity,
                    String.format(activity.getString(R.string.textout), maxLength),
                    3000).show();
            return;
        }

        // Plain mode appends the digit with no formatting.
        if (!moneyFormat) {
            this.currentInput = cleaned + digit;
            inputEditText.setText(this.currentInput);
            return;
        }

        if (digit.equals("0") || digit.equals("00")) {
            if (cleaned.length() > 0) {
                try {
                    // A zero value takes no more zeros, so "0.00" cannot grow leading zeros.
                    if (Double.parseDouble(cleaned) == 0.0) {
                        return;
                    }
                    boolean needInsert;
                    if (cleaned.indexOf("0.00") == 0) {
                        cleaned = cleaned.replace("0.00", "");
                    } else if (cleaned.indexOf("0.0") == 0) {
                        cleaned = cleaned.replace("0.0", "");
                    } else if (cleaned.indexOf("0.") == 0) {
                        cleaned = cleaned.replace("0.", "");
                    } else if (cleaned.indexOf(".") >= 0) {
                        cleaned = cleaned.replace(".", "");
                    }
                    // Caps the raw digits: "0" needs fewer than 9 before it and "00" fewer than 8,
                    // so at most 9 digits remain, i.e. 9999999.99.
                    needInsert = (!digit.equals("0") || cleaned.length() < 9)
                            && (!digit.equals("00") || cleaned.length() < 8);
                    if (needInsert) {
                        String newText = cleaned + digit;
                        if (newText.length() == 1) {
                            newText = "0.0" + newText;
                        } else if (newText.length() == 2) {
                            newText = "0." + newText;
                        } else if (newText.length() > 2) {
                            newText = newText.substring(0, newText.length() - 2) + "."
                                    + newText.substring(newText.length() - 2, newText.length());
                        }
                        this.currentInput = newText;
                        inputEditText.setText(this.currentInput);
                    }
                } catch (Exception e) {
                    // ignore parse error
                }
            } else {
                // With nothing typed, zero only shows "0.00" and leaves currentInput empty.
                inputEditText.setText("0.00");
            }
        } else if (digit.equals(".")) {
            // A dot adds nothing to money text since the decimal point is fixed; on empty input it
            // only shows "0.00".
            if (cleaned.length() == 0) {
                inputEditText.setText("0.00");
            }
        } else {
            if (cleaned.indexOf("0.00") == 0) {
                cleaned = cleaned.replace("0.00", "");
            } else if (cleaned.indexOf("0.0") == 0) {
                cleaned = cleaned.replace("0.0", "");
            } else if (cleaned.indexOf("0.") == 0) {
                cleaned = cleaned.replace("0.", "");
            } else if (cleaned.indexOf(".") >= 0) {
                cleaned = cleaned.replace(".", "");
            }
            // Nine raw digits already fill the field, so further digits are dropped.
            if (cleaned.length() >= 9) return;
            String newText = cleaned + digit;
            if (newText.length() == 1) {
                newText = "0.0" + newText;
            } else if (newText.length() == 2) {
                newText = "0." + newText;
            } else if (newText.length() > 2) {
                newText = newText.substring(0, newText.length() - 2) + "."
                        + newText.substring(newText.length() - 2, newText.length());
            }
            this.currentInput = newText;
            inputEditText.setText(this.currentInput);
        }
    }

    // ==================== Long press thread ====================

    public class TimeThread extends Thread {
        /**
         * Cleared by stopDeleteThread to end the loop.
         */
        public boolean running = true;

        @Override
        public void run() {
            // do-while: at least one message 1001 is posted, then one every 100 ms while running
            // is set and the bound field's cursor is past the start.
            do {
                try {
                    Thread.sleep(100);
                    Message message = handler.obtainMessage(1001);
                    handler.sendMessage(message);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (running && inputEditText != null && inputEditText.getSelectionStart() > 0);
        }
    }

    /**
     * Replaces timeThread without stopping the old one; the long-press handler stops it first.
     */
    public void startDeleteThread() {
        timeThread = new TimeThread();
        timeThread.start();
    }

    // ==================== Listener ====================

    private View.OnClickListener submitListener = new View.OnClickListener() {
        public void onClick(View v) {
            // With pending amounts the value is total, which only the "=" button computes;
            // otherwise currentInput is parsed. A non-positive or empty amount shows emptyMessage
            // or the default string instead of calling the listener, and with no listener set the
            // press does nothing.
            if (pendingAmounts.size() > 0) {
                if (total > 0) {
                    KeyOtherListenr listener = otherListener;
                    if (listener != null) {
                        listener.onAmountConfirmed(total);
                        return;
                    }
                    return;
                }
                String msg;
                if (emptyMessage != null) {
                    msg = emptyMessage;
                } else {
                    msg = activity.getString(R.string.qsrsjskje);
                }
                Toast.makeText(activity, msg, 3000).show();
            } else if (currentInput.length() > 0 && Double.parseDouble(currentInput) > 0.0) {
                KeyOtherListenr listener = otherListener;
                if (listener != null) {
                    listener.onAmountConfirmed(Double.parseDouble(currentInput));
                    return;
                }
                return;
            } else {
                String msg;
                if (emptyMessage != null) {
                    msg = emptyMessage;
                } else {
                    msg = activity.getString(R.string.qsrsjskje);
                }
                Toast.makeText(activity, msg, 3000).show();
            }
        }
    };
}
