/*
 * Keeps a card-number field grouped in blocks of four characters separated by spaces while the
 * user types. beforeTextChanged records the old length and clears the working buffer.
 * onTextChanged copies the new text into the buffer and decides whether to reformat.
 * afterTextChanged rewrites the field and restores the cursor, and its setText call fires all
 * three callbacks again on this same instance.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

class CardNumberWatcher implements TextWatcher {
    private char[] chars;
    /**
     * Length of the text after the latest change, compared with lastLength to tell whether the
     * edit changed the length.
     */
    int currentLength;
    /**
     * Working copy of the field text, refilled on every change and reshaped in place before it is
     * written back.
     */
    private StringBuffer digits;
    final EditText editText;
    boolean formatPending;
    int lastLength;
    final SettlementInfoFragment owner;
    int cursorPos;
    int spaceCount;

    CardNumberWatcher(SettlementInfoFragment fragment, EditText editText) {
        this.owner = fragment;
        this.editText = editText;
        this.lastLength = 0;
        this.currentLength = 0;
        this.formatPending = false;
        this.cursorPos = 0;
        this.digits = new StringBuffer();
        this.spaceCount = 0;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        this.lastLength = s.length();
        if (this.digits.length() > 0) {
            this.digits.delete(0, this.digits.length());
        }
        this.spaceCount = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == ' ') {
                this.spaceCount++;
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.currentLength = s.length();
        this.digits.append(s.toString());
        // Cleared again for the nested change caused by setText in afterTextChanged
        this.formatPending = this.currentLength != this.lastLength && this.currentLength > 3 && !this.formatPending;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (this.formatPending) {
            this.cursorPos = this.editText.getSelectionEnd();
            int i = 0;
            // Strips every space first so the grouping starts from bare digits; deleteCharAt
            // shifts the rest left, so i only advances when nothing was removed.
            while (i < this.digits.length()) {
                if (this.digits.charAt(i) == ' ') {
                    this.digits.deleteCharAt(i);
                    continue;
                }
                i++;
            }
            int spaceCount2 = 0;
            for (int index = 0; index < this.digits.length(); index++) {
                    // The index is checked against the growing buffer, so every fifth slot becomes
                    // a space: "123456789" becomes "1234 56789" and then "1234 5678 9".
                    if (index == 4 || index == 9 || index == 14 || index == 19 || index == 24 || index == 29 || index == 34) {
                    this.digits.insert(index, ' ');
                    spaceCount2++;
                }
            }
            // The cursor stays after the same number of digits it followed before formatting. For
            // example, typing the fifth digit turns "12345" into "1234 5" and moves the cursor from 5 to 6.
            int digitsBefore = 0;
            for (int j = 0; j < this.cursorPos && j < s.length(); j++) {
                if (s.charAt(j) != ' ') {
                    digitsBefore++;
                }
            }
            int newPos = 0;
            int seen = 0;
            while (newPos < this.digits.length() && seen < digitsBefore) {
                if (this.digits.charAt(newPos) != ' ') {
                    seen++;
                }
                newPos++;
            }
            this.cursorPos = newPos;
            this.chars = new char[this.digits.length()];
            this.digits.getChars(0, this.digits.length(), this.chars, 0);
            String str = this.digits.toString();
            // Clamps the cursor into the new text so setSelection never gets an out-of-range
            // index.
            if (this.cursorPos > str.length()) {
                this.cursorPos = str.length();
            } else if (this.cursorPos < 0) {
                this.cursorPos = 0;
            }
            this.editText.setText(str);
            Selection.setSelection(this.editText.getText(), this.cursorPos);
            this.formatPending = false;
        }
    }
}
