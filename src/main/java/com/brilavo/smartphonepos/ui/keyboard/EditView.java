/*
 * Turns an EditText into the input target for an in-app SKeyboardView that replaces the system
 * soft keyboard. The three keyboards are parsed from XML at construction, and attach() must then
 * bind the view and an optional container before show, hide or key handling, because those use
 * keyboardView directly. Touches hide the system input method and show the custom keyboard. Key
 * actions flow through onKey, which edits the text at the cursor or swaps keyboards, while
 * onRelease and the back key hide the keyboard and report to the optional KeyListener. The KeyItem
 * setters overwrite key labels and codes in place.
 */
package com.brilavo.smartphonepos.ui.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Vibrator;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.brilavo.smartphonepos.sxnx.R;

import java.util.Arrays;
import java.util.List;

public class EditView extends EditText implements
        KeyboardView.OnKeyboardActionListener
{
    /**
     * Set by attach and nulled in onDetachedFromWindow, so attach has to run again after the view
     * is re-attached.
     */
    private SKeyboardView keyboardView;

    /**
     * Optional parent that is made visible or gone together with the keyboard; null is allowed and
     * simply skipped.
     */
    private ViewGroup container;

    private KeyListener listener;

    private Keyboard numberKeyboard;

    private Keyboard englishKeyboard;

    private Keyboard symbolKeyboard;

    private List<KeyItem> numberRandomValues;

    private List<KeyItem> englishRandomValues;

    /**
     * True while the number or symbol keyboard is active and false for the English one. It decides
     * the direction of toggleKeyboard and whether onPress updates key previews.
     */
    private boolean numberMode = true;

    /**
     * Whether English letter labels are currently upper case; only toggleCase changes it.
     */
    private boolean uppercase = false;

    private Context context;

    /**
     * 自定义键盘切换监听事件
     * 用于自定义切换事件
     */
    public interface KeyListener
    {
        /**
         * Called when the key is pressed
         *
         * @param primaryCode this key's primary code
         */
        void onPress(int primaryCode);

        /**
         * Called when the keyboard is hidden
         *
         * @param byClick whether the keyboard being hidden is done by button click
         */
        void onHide(boolean byClick);

        /**
         * Called when the keyboard is shown
         */
        void onShow();
    }

    public EditView(Context context)
    {
        this(context, null);
    }

    public EditView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Keyboards are built here so they exist before attach or the KeyItem setters touch them.
     */
    public EditView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initKeyboards();
    }


    /**
     * True when the lowercased text is found inside the alphabet string, so a one-letter label of
     * either case passes while digits and symbols fail.
     */
    private boolean isLetter(String str) {
        String wordStr = "abcdefghijklmnopqrstuvwxyz";
        return wordStr.indexOf(str.toLowerCase()) > -1;
    }

    /**
     * 初始化键盘
     */
    private void initKeyboards()
    {
        numberKeyboard = new Keyboard(context, R.xml.keyboard_number);
        englishKeyboard = new Keyboard(context, R.xml.keyboard_english);
        symbolKeyboard = new Keyboard(context, R.xml.keyboard_symbol);
    }

    /**
     * Mutates the English keyboard's shared Keyboard.Key objects in place, and the caller re-sets
     * the keyboard so the view redraws. Only the first code changes, by 32, which moves an ASCII
     * letter to its other case, e.g. 97 'a' becomes 65 'A'.
     */
    private void toggleCase()
    {
        List<Keyboard.Key> keys = englishKeyboard.getKeys();
        for (Keyboard.Key key : keys)
        {
            if (key.label != null && isLetter(key.label.toString()))
            {
                if (uppercase)
                {
                    key.label = key.label.toString().toLowerCase();
                    key.codes[0] = key.codes[0] + 32;
                }
                else
                {
                    key.label = key.label.toString().toUpperCase();
                    key.codes[0] = key.codes[0] - 32;
                }
            }
        }
        // Flipped after the loop, so the branch above used the case that was showing before this
        // press.
        uppercase = !uppercase;
    }

    /**
     * Switches only between number and English. On the symbol keyboard numberMode is also true, so
     * a mode-change key there leads to English. The index passed to setCurrentKeyboard follows
     * SKeyboardView's 0/1/2 scheme.
     */
    private void toggleKeyboard()
    {
        if (numberMode)
        {
            keyboardView.setKeyboard(englishKeyboard);
            keyboardView.setCurrentKeyboard(1);
        }
        else
        {
            keyboardView.setKeyboard(numberKeyboard);
            keyboardView.setCurrentKeyboard(0);
        }
        numberMode = !numberMode;
    }

    /**
     * Turns the popup preview off for the mode-change, delete, shift, done and code 32 keys and on
     * for all others; onPress calls this only on the English keyboard.
     */
    private void setPreview(int primaryCode)
    {
        List<Integer> viewNotNeedPreviews = Arrays.asList(Keyboard.KEYCODE_MODE_CHANGE, Keyboard.KEYCODE_DELETE, Keyboard.KEYCODE_SHIFT, Keyboard.KEYCODE_DONE, 32);
        if (viewNotNeedPreviews.contains(primaryCode)) {
            keyboardView.setPreviewEnabled(false);
        }else {
            keyboardView.setPreviewEnabled(true);
        }
    }

    /**
     * 将 EditText与自定义键盘 绑定
     *
     * @param container        用于添加自定义键盘的父容器
     * @param keyboardView     系统的 {@link KeyboardView} 实例
     * @param numberKeyboard   是否是数字键盘
     */
    public void attach(ViewGroup container, SKeyboardView keyboardView, boolean numberKeyboard)
    {
        // Bindings are stored first because onKey, show and hide read them. Preview starts enabled
        // only for the English keyboard, and registering this view as the action listener routes
        // every key to onKey, onPress and onRelease.
        this.container = container;
        this.keyboardView = keyboardView;
        this.numberMode = numberKeyboard;
        if (numberKeyboard)
        {
            keyboardView.setKeyboard(this.numberKeyboard);
            keyboardView.setCurrentKeyboard(0);
        }
        else
        {
            keyboardView.setKeyboard(englishKeyboard);
            keyboardView.setCurrentKeyboard(1);
        }
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(!numberKeyboard);
        keyboardView.setOnKeyboardActionListener(this);
    }

    /**
     * 隐藏键盘
     *
     * @param byClick 隐藏事件是否通过按钮点击触发
     */
    public void hide(boolean byClick)
    {
        // Visibility changes only when the keyboard is currently visible, but onHide is reported
        // on every call, even when it was already hidden.
        if (keyboardView.getVisibility() == View.VISIBLE)
        {
            keyboardView.setVisibility(View.INVISIBLE);

            if (container != null)
            {
                container.setVisibility(View.GONE);
            }
        }
        if (listener != null)
        {
            listener.onHide(byClick);
        }
    }

    public boolean isShowing()
    {
        return keyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * 显示键盘
     */
    public void show()
    {
        // Both GONE and INVISIBLE count as hidden, since hide uses INVISIBLE; onShow fires on
        // every call whether or not anything changed.
        int visibility = keyboardView.getVisibility();
        if (visibility == View.GONE || visibility == View.INVISIBLE)
        {
            keyboardView.setVisibility(View.VISIBLE);
            if (container != null)
            {
                container.setVisibility(View.VISIBLE);
            }
        }
        if (listener != null)
        {
            listener.onShow();
        }
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Hides any system soft keyboard for this window so only the custom keyboard is used.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // With these references dropped, show, hide, isShowing, onKeyDown and onKey need a fresh
        // attach before use.
        keyboardView = null;
        container = null;
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes)
    {
        // Edits happen at the selection start. DONE is left to onRelease, which hides the keyboard
        // once the key is let go.
        Editable editable = getText();
        int start = getSelectionStart();
        switch (primaryCode)
        {
            case Keyboard.KEYCODE_DONE: // 完成，隐藏在 onRelease 中处理
                break;
            case Keyboard.KEYCODE_DELETE: // 回退
                if (editable != null && editable.length() > 0)
                {
                    // Removes the one character before the cursor, and nothing at position 0.
                    // Example: text "123" with the cursor at 3 becomes "12".
                    if (start > 0)
                    {
                        editable.delete(start - 1, start);
                    }
                }
                break;
            case Keyboard.KEYCODE_SHIFT: // 大小写切换
                toggleCase();
                // Setting the same Keyboard again makes the view redraw the relabelled keys.
                keyboardView.setKeyboard(englishKeyboard);
                break;
            case Keyboard.KEYCODE_MODE_CHANGE:// 数字键盘切换
                toggleKeyboard();
                break;
            // Custom codes from the keyboard XML select a layout directly. The symbol keyboard
            // also sets numberMode true, which stops preview updates and makes mode-change go to
            // English.
            case -10: // 数字键盘切换
                keyboardView.setKeyboard(numberKeyboard);
                keyboardView.setCurrentKeyboard(0);
                numberMode = true;
                break;
            case -11: //英文键盘切换
                keyboardView.setKeyboard(englishKeyboard);
                keyboardView.setCurrentKeyboard(1);
                numberMode = false;
                break;
            case -12: //符号键盘切换
                keyboardView.setKeyboard(symbolKeyboard);
                keyboardView.setCurrentKeyboard(2);
                numberMode = true;
                break;
            default: // 输入键盘值
                // Each character key cancels any running vibration, then plays a 50 ms pulse with
                // no delay; the -1 repeat index means the pattern plays once. The code is inserted
                // as a single char, so the key's code, not its label, decides the text.
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                long millisecond = 50;
                long[] pattern = { 0, millisecond };
                if (vibrator.hasVibrator()) {
                      vibrator.cancel();
                      vibrator.vibrate(pattern, -1);
                }
                editable.insert(start, Character.toString((char) primaryCode));
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed only while the keyboard is visible, hiding it with byClick false;
        // otherwise normal EditText handling applies.
        if (keyboardView.getVisibility() == View.VISIBLE && keyCode == KeyEvent.KEYCODE_BACK)
        {
            hide(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPress(int primaryCode)
    {
        if (this.listener != null)
        {
            this.listener.onPress(primaryCode);
        }
        // Previews are toggled only on the English keyboard; number and symbol keys keep the
        // current preview setting.
        if (!numberMode) setPreview(primaryCode);
    }

    @Override
    public void onRelease(int primaryCode)
    {
        // Hiding here rather than in onKey hides the keyboard after the DONE press completes and
        // reports it as a click.
        if (primaryCode == Keyboard.KEYCODE_DONE)
        {
            hide(true);
        }
    }

    @Override
    public void swipeLeft()
    {
    }

    @Override
    public void swipeRight()
    {
    }

    @Override
    public void swipeDown()
    {
    }

    @Override
    public void swipeUp()
    {
    }

    @Override
    public void onText(CharSequence text)
    {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // super still runs so the cursor is placed, then the system keyboard is hidden again, and
        // on finger-up the custom keyboard is shown if it is not already showing. Returning true
        // consumes every touch event.
        super.onTouchEvent(event);
        requestFocus();
        requestFocusFromTouch();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        if (event.getAction() == MotionEvent.ACTION_UP && !isShowing())
        {
            show();
        }
        return true;
    }

    /**
     * 自定义键盘按下/抬起监听
     */
    public void setOnKeyboardListener(KeyListener listener)
    {
        // Only one listener is held; a later call replaces it, and null stops the callbacks.
        this.listener = listener;
    }

    /**
     * 给英文键设置随机数
     *
     */
    public void setEnglishRandomValue(List<KeyItem> strings) {
        // Walks the English keys in layout order, skipping shift and keys without codes, and gives
        // the first 26 the label and code of the list item at the same index. The list needs as
        // many items as are consumed, up to 26, or List.get throws. Codes set here are what onKey
        // inserts and what toggleCase shifts by 32.
        this.englishRandomValues = strings;
        int count = 0; //读取26个英文字母
        List<Keyboard.Key> keys = englishKeyboard.getKeys();
        for (Keyboard.Key key : keys)
        {
            if (count < 26 && key.codes != null && key.codes[0] != Keyboard.KEYCODE_SHIFT) {
                key.label = strings.get(count).getLabel();
                key.codes = new int[] { strings.get(count).getCode() };
                count++;
            }
        }
    }

    /**
     * 给数字键设置随机数
     *
     */
    public void setNumRandomValue(List<KeyItem> list) {
        // Unlike the other setters, count grows for every key, so the first nine keys in layout
        // order are overwritten whatever their codes. The list must then hold at least nine items
        // when the keyboard has nine or more keys.
        this.numberRandomValues = list;
        int count = 0; //读取9个数字键
        List<Keyboard.Key> keys = numberKeyboard.getKeys();
        for (Keyboard.Key key : keys)
        {
            if (count < 9) {
                key.label = list.get(count).getLabel();
                key.codes = new int[] { list.get(count).getCode() };
            }
            count++;
        }
    }

    /**
     * 给符号键设置随机数
     *
     */
    public void setSymbolRandomValue(List<KeyItem> list) {
        // Same walk as the English setter, but over up to 28 non-shift keys of the symbol
        // keyboard; the list is not kept.
        int count = 0; //读取28个符号键
        List<Keyboard.Key> keys = symbolKeyboard.getKeys();
        for (Keyboard.Key key : keys)
        {
            if (count < 28 && key.codes != null && key.codes[0] != Keyboard.KEYCODE_SHIFT) {
                key.label = list.get(count).getLabel();
                key.codes = new int[] { list.get(count).getCode() };
                count++;
            }
        }
    }
}
