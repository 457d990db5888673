/*
 * Shows a full-screen dialog for typing a numeric code on an in-dialog keypad while the system
 * soft keyboard is kept hidden. onCreate inflates the layout, binds the keypad keys to onClick,
 * prefills any old text, caps the field at 18 characters and wires the confirm, cancel and clear
 * listeners; setupLayout then sizes the parts from screen fractions. Results leave only as
 * messages on the caller's Handler: 4067 with the trimmed text on confirm, 4068 on cancel. The
 * listener classes in this package read the package-private editView and handler.
 */
package com.brilavo.smartphonepos.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.base.TextAutoSizer;
import com.brilavo.smartphonepos.dialog.base.BaseDialog;
import com.brilavo.smartphonepos.storage.FileUtils;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ScreenUtil;
import com.brilavo.smartphonepos.widget.PasswordKeyBoard;

public class InputCodeDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    private Button cancelButton;
    /**
     * Package-private because PayCodeConfirmListener and SoftInputHider read it; assigned in
     * onCreate and null before that.
     */
    EditText editView;
    private LinearLayout clearLayout;
    private Runnable emptyTask = new EmptyRunnable(this);
    /**
     * The caller's Handler, which receives 4067 and 4068; the listeners and the PasswordKeyBoard
     * share it.
     */
    Handler handler;
    private ImageView imageView;
    private PasswordKeyBoard keyBoard;
    private String oldMessage;
    private int requestCode;
    private Button sureButton;
    private String title;
    private String currentText;
    /**
     * Upper bound that insertText checks before each insertion; the 18-character LengthFilter set
     * in onCreate still limits the field.
     */
    private int maxnum;

    /**
     * The context is cast to Activity, so any other Context throws ClassCastException here; title
     * becomes the field's hint, and oldMessage, if not null, its starting text.
     */
    public InputCodeDialog(Context context, int theme, int requestCode, String title, String oldMessage, Handler handler) {
        super(context, theme);
        this.handler = handler;
        this.activity = (Activity) context;
        this.requestCode = requestCode;
        this.oldMessage = oldMessage;
        this.title = title;
        this.currentText = "";
        this.maxnum = 25;
    }

    /**
     * Removes the one character just before the cursor. An empty field or a cursor at position 0
     * leaves the text unchanged, and a negative selection start also fails the cursorPos > 0 test.
     */
    private void deleteChar() {
        if (this.editView.getText().length() > 0) {
            int cursorPos = this.editView.getSelectionStart();
            if (cursorPos > 0) {
                this.editView.getText().delete(cursorPos - 1, cursorPos);
            }
        }
    }

    /**
     * Inserts at the cursor rather than appending, so a key pressed after moving the cursor lands
     * mid-text; null text is ignored, and the edit is only tried while the length is at most
     * maxnum. Example: "123" with the cursor after "1", plus "9", gives "1923".
     */
    private void insertText(String text) {
        if (text != null && this.editView.getText().length() <= this.maxnum) {
            int cursorPos = this.editView.getSelectionStart();
            this.editView.getText().insert(cursorPos, text);
        }
    }

    /**
     * Sizes the dialog from fixed fractions passed to ScreenUtil.scaleTextSize: minimum content
     * height from 0.315, title text from 0.025, title bar height from 0.05937, and a square keypad
     * from 0.8125, used for both width and height.
     */
    private void setupLayout() {
        float scaleFactor = 0.315f;
        float scaleFactor3 = 0.0347f;
        float scaleFactor4 = 0.025f;
        int contentHeight = ScreenUtil.scaleTextSize(activity, scaleFactor);
        LinearLayout contentLayout = findViewById(R.id.contentLayout);
        contentLayout.setMinimumHeight(contentHeight);
        ScreenUtil.scaleTextSize(activity, scaleFactor);
        ScreenUtil.scaleTextSize(activity, scaleFactor3);
        int titleTextSize = (int) ScreenUtil.scaleTextSize(getContext(), scaleFactor4);
        ((TextView) findViewById(R.id.title)).setTextSize(titleTextSize);
        findViewById(R.id.titleLayout).getLayoutParams().height = ScreenUtil.scaleTextSize(activity, 0.05937f);
        View gridLayout = findViewById(R.id.keyboardLayout);
        int keyboardSize = ScreenUtil.scaleTextSize(getContext(), 0.8125f);
        gridLayout.getLayoutParams().height = keyboardSize;
        gridLayout.getLayoutParams().width = keyboardSize;
        // getDimension returns pixels. Dividing by AppData.screenDensity gives unscaled sizes; for
        // example, 48px at a density of 2.0 gives 24.
        float digits = activity.getResources().getDimension(R.dimen.login_txt_size);
        float ff = AppData.screenDensity;
        float digits1 = digits / ff;
        float buttons = activity.getResources().getDimension(R.dimen.login_txt_size2);
        float ff2 = AppData.screenDensity;
        float buttons1 = buttons / ff2;
        // When screen scaling is on, the dimension-based sizes are replaced by values from
        // fractions 0.028 and 0.043.
        if (AppData.scaleTextByScreen) {
            digits1 = ScreenUtil.scaleTextSize(activity, 0.028f);
            buttons1 = ScreenUtil.scaleTextSize(activity, 0.043f);
        }
        TextAutoSizer.apply(this.editView, digits1, buttons1);
    }

    @Override
    public void onClick(View v) {
        // Digit keys insert at the cursor (R.id.night inserts "9"). shanchu deletes one character,
        // clearLayout and allClean empty the field, and shouqian posts 4067 with requestCode in
        // arg1 and arg2 and the trimmed text as obj before dismissing. Ids not listed have no
        // effect.
        switch (v.getId()) {
            case R.id.one:
                this.insertText("1");
                break;
            case R.id.two:
                this.insertText("2");
                break;
            case R.id.three:
                this.insertText("3");
                break;
            case R.id.four:
                this.insertText("4");
                break;
            case R.id.five:
                this.insertText("5");
                break;
            case R.id.six:
                this.insertText("6");
                break;
            case R.id.seven:
                this.insertText("7");
                break;
            case R.id.eight:
                this.insertText("8");
                break;
            case R.id.night:
                this.insertText("9");
                break;
            case R.id.zero:
                this.insertText("0");
                break;
            case R.id.shanchu:
                this.deleteChar();
                break;
            case R.id.clearLayout:
            case R.id.allClean:
                this.currentText = "";
                this.editView.setText("");
                break;
            case R.id.shouqian:
                String text = this.editView.getText().toString().trim();
                this.handler.sendMessage(Message.obtain(this.handler, 4067, this.requestCode, this.requestCode, text));
                this.dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_code);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);
        this.editView = findViewById(R.id.editView);
        this.imageView = findViewById(R.id.button_right);
        this.sureButton = findViewById(R.id.surebutton);
        this.cancelButton = findViewById(R.id.canclebutton);
        this.clearLayout = findViewById(R.id.clearLayout);
        FileUtils.disableSoftInput(activity, this.editView);
        this.keyBoard = new PasswordKeyBoard(activity, handler);
        this.keyBoard.bindKeys(findViewById(R.id.passwordLayout), this);
        this.editView.setHint(this.title);
        if (this.oldMessage != null) {
            this.editView.setText(this.oldMessage);
            // Moves the cursor to the end so keypad input continues after the prefilled text
            // instead of before it.
            this.editView.setSelection(this.editView.length());
        }
        // The filter is installed after setText, so a prefilled oldMessage longer than 18
        // characters is kept whole; only later edits are capped at 18.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(18);
        this.editView.setFilters(filters);
        this.clearLayout.setOnClickListener(new PromptReturnListener(this));
        // Confirm goes through PayCodeConfirmListener, which checks the length before posting
        // 4067; cancel posts 4068.
        this.sureButton.setOnClickListener(new PayCodeConfirmListener(this));
        this.cancelButton.setOnClickListener(new InputCodeCancelListener(this));
        if (AppData.typeface != null) {
            this.editView.setTypeface(AppData.typeface);
        }
        final View rootLayout = findViewById(R.id.linearLayout1);
        // Registered after editView is assigned, because SoftInputHider reads its window token on
        // every layout pass.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new SoftInputHider(this, rootLayout));
        // Runs last, once every view it sizes has been inflated.
        setupLayout();
    }
}
