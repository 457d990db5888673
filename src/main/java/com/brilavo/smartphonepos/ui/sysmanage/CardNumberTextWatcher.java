/*
 * Formats a card-number field into groups of four characters separated by spaces while the user
 * types. For each edit the framework calls beforeTextChanged, then onTextChanged, then
 * afterTextChanged. The first records the old length and space count and empties the buffer. The
 * second copies the new text into the buffer and decides whether to reformat. The third rewrites
 * the field and places the cursor.
 */
package com.brilavo.smartphonepos.ui.sysmanage;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

class CardNumberTextWatcher implements TextWatcher {

    final private CheckSettlementFragment fragment;
    final private EditText editText;

    /**
     * Set by onTextChanged when a reformat is due; the field's own setText re-enters the watcher
     * while this is true, which clears it and stops the rewrite from looping.
     */
    boolean pending;
    //position of cursor
    int cursor;

    private StringBuffer buffer;
    private char[] chars;
    int spaceCount;
    int lastLength;
    int newLength;

    CardNumberTextWatcher(CheckSettlementFragment fragment, EditText editText) {
        this.fragment = fragment;
        this.editText = editText;
        lastLength = 0;
        newLength = 0;
        pending = false;
        cursor = 0;
        buffer = new StringBuffer();
        spaceCount = 0;
    }

    @Override
    public void afterTextChanged(Editable editable) {

        if (pending) {
            cursor = editText.getSelectionEnd();

            int i;
            for (i = 0; ; i++) {
                if (i >= buffer.length()) {
                    break;
                }
                if (buffer.charAt(i) != ' ') {
                    continue;
                }
                buffer.deleteCharAt(i);
                //stay on the same index after a deletion
                i--;
            }

            int count = 0;
            for (i = 0; ; i++) {
                if (i >= buffer.length()) {
                    break;
                }
                // Spaces go at every fifth position of the growing buffer, giving groups of four:
                // "12345678" becomes "1234 5678", and a ninth digit gives "1234 5678 9"; positions
                // stop at 34, so at most seven spaces are added.
                if (i != 4 && i != 9 && i != 14 && i != 19 && i != 24 && i != 29 && i != 34) {
                    continue;
                }
                buffer.insert(i, ' ');
                count++;
            }

            // The cursor moves right by the number of spaces added, e.g. typing a fifth digit
            // after "1234" turns zero spaces into one and moves the cursor from 5 to 6; otherwise
            // it is only clamped below.
            if (count > spaceCount) {
                //incremental cursor position
                cursor = cursor + (count - spaceCount);
            }

            this.chars = new char[buffer.length()];
            buffer.getChars(0, buffer.length(), chars, 0);
            // str is taken before setText, because the before and on callbacks that setText
            // triggers clear and refill the buffer.
            String str = buffer.toString();

            if (cursor > str.length()) {
                cursor = str.length();
            } else if (cursor < 0) {
                cursor = 0;
            }
            editText.setText(str);
            Selection.setSelection(editText.getText(), cursor);
            pending = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int before, int count) {
        lastLength = sequence.length();
        if (buffer.length() > 0) {
            buffer.delete(0, buffer.length());
        }

        spaceCount = 0;
        for (int i = 0; i < sequence.length(); i++) {
            if (sequence.charAt(i) == ' ') {
                spaceCount++;
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        newLength = sequence.length();
        buffer.append(sequence.toString());

        // No reformat when the length did not change, when the text has at most three characters,
        // or when this call comes from the watcher's own setText with pending already true.
        if (newLength == lastLength || newLength <= 3 || pending) {
            pending = false;
        } else {
            pending = true;
        }
    }
}
