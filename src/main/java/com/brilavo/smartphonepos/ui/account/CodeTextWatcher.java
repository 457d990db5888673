/*
 * Keeps the fragment's clear button in step with the code input: visible while the field holds any
 * text, invisible when it is empty or null.
 */
package com.brilavo.smartphonepos.ui.account;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class CodeTextWatcher implements TextWatcher {
    final TerminalAtvFragment fragment;

    CodeTextWatcher(TerminalAtvFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Only afterTextChanged acts; INVISIBLE rather than GONE keeps the button's space in the
        // layout, so the input does not shift as it toggles.
        if (editable == null || TextUtils.isEmpty(editable.toString())) {
            this.fragment.clearButton.setVisibility(View.INVISIBLE);
        } else {
            this.fragment.clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
