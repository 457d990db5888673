/*
 * Extends EditText for entering an amount: the constructor sets a 0.00 hint, limits input to the
 * number class and attaches an AmountTextWatcher that is given this view.
 */
package com.melmerio.page.widget.body.custom;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

public class AMTEditText extends EditText {

    private Context context;

    private int minLength;

    private boolean formatted = true;


    /**
     * Package-visible and starting at 12; setMaxLength and setMinlength only store their values,
     * and the getters return them.
     */
    int maxLength = 12;
    int scale = 0;

    String placeholder = "";

    public AMTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setHint("0.00");
        setInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(new AmountTextWatcher(this));

    }


    public int getMaxLength() {
        return maxLength;
    }

    public int getMinlength() {
        return minLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setMinlength(int minLength) {
        this.minLength = minLength;
    }

}
