/*
 * Masks a password by giving the view a character sequence that reads as '*' at every index. Its
 * length is read from the source on each call, so the mask's length matches what was typed.
 */
package com.brilavo.smartphonepos.util;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * Shows every character of a password field as "*", at once (no last-typed character left visible).
 */
public class PasswordMaskTransformation extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(final CharSequence source, View view) {
        return new CharSequence() {
            @Override
            public int length() {
                return source.length();
            }

            @Override
            public char charAt(int index) {
                return '*';
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                // Each character of the slice is replaced, line breaks too because of (?s), so
                // subSequence and toString agree with charAt.
                return source.subSequence(start, end).toString().replaceAll("(?s).", "*");
            }

            @Override
            public String toString() {
                return subSequence(0, length()).toString();
            }
        };
    }
}
