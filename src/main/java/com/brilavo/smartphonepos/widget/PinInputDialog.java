package com.brilavo.smartphonepos.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.dialog.base.BaseDialog;
import com.brilavo.smartphonepos.sxnx.R;
import com.dorvotro.sdk.interfaces.OnGetLayoutSucListener;
import com.dorvotro.sdk.interfaces.OnPinDialogListener;

/**
 * The on-screen PIN pad of a card payment. The secure PIN pad hands over its keys (setPinpadLayout:
 * one value a key, ASCII digits with function keys at index 9 and 11 and any after), the dialog
 * draws them three to a row and answers with where each key lies on screen (getLayout: eight bytes
 * a key, in key order: left, top, right and bottom as big-endian 16-bit pixels). The PIN itself
 * is collected by the PIN pad; the dialog shows one star per digit it reports (refreshPin).
 */
public class PinInputDialog extends BaseDialog {
    private static final int COLUMNS = 3;

    private final OnPinDialogListener listener;
    private final LinearLayout keysLayout;
    private final TextView pinView;
    private Button[] keyButtons = new Button[0];
    private byte[] layout = new byte[0];

    public PinInputDialog(Context context, String cardNo, String title, String amount, OnPinDialogListener listener) {
        super(context, R.style.dialogstyle2);
        this.listener = listener;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(line(context, title, 20));
        if (cardNo != null) {
            root.addView(line(context, cardNo, 16));
        }
        if (amount != null) {
            root.addView(line(context, amount, 16));
        }
        pinView = line(context, "", 24);
        root.addView(pinView);
        keysLayout = new LinearLayout(context);
        keysLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(keysLayout);
        setContentView(root);
        setCancelable(false);
        show();
        if (listener != null) {
            listener.OnCreateOver();
        }
    }

    private static TextView line(Context context, String text, int size) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(size);
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /**
     * Shows one star for each of the len digits entered so far.
     */
    public void refreshPin(int len, int key) {
        StringBuilder stars = new StringBuilder();
        for (int i = 0; i < len; i++) {
            stars.append('*');
        }
        pinView.setText(stars.toString());
    }

    /**
     * Draws a key for each value of keys, then, once they are laid out, records where they lie
     * and tells layoutListener.
     */
    public void setPinpadLayout(byte[] keys, final OnGetLayoutSucListener layoutListener) {
        keysLayout.removeAllViews();
        keyButtons = new Button[keys.length];
        LinearLayout row = null;
        for (int i = 0; i < keys.length; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                keysLayout.addView(row);
            }
            Button button = new Button(getContext());
            button.setText(keyLabel(i, keys[i]));
            button.setOnClickListener(new KeyClickListener(keyCode(i, keys[i])));
            row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            keyButtons[i] = button;
        }
        keysLayout.post(new Runnable() {
            @Override
            public void run() {
                layout = measureLayout();
                if (layoutListener != null) {
                    layoutListener.onSuc();
                }
            }
        });
    }

    private String keyLabel(int index, byte value) {
        if (value >= '0' && value <= '9') {
            return String.valueOf((char) value);
        }
        if (index == 9) {
            return getContext().getString(R.string.cancel);
        }
        if (index == 11) {
            return getContext().getString(R.string.sure);
        }
        return "\u2190";
    }

    private static int keyCode(int index, byte value) {
        if (value >= '0' && value <= '9') {
            return value;
        }
        if (index == 9) {
            return OnPinDialogListener.CANCEL;
        }
        if (index == 11) {
            return OnPinDialogListener.OK;
        }
        return value;
    }

    private byte[] measureLayout() {
        byte[] out = new byte[keyButtons.length * 8];
        int[] location = new int[2];
        for (int i = 0; i < keyButtons.length; i++) {
            Button button = keyButtons[i];
            button.getLocationOnScreen(location);
            int[] bounds = {location[0], location[1], location[0] + button.getWidth(), location[1] + button.getHeight()};
            for (int j = 0; j < 4; j++) {
                out[i * 8 + j * 2] = (byte) (bounds[j] >> 8);
                out[i * 8 + j * 2 + 1] = (byte) bounds[j];
            }
        }
        return out;
    }

    /**
     * Where the keys lie, eight bytes a key; empty until setPinpadLayout's keys are laid out.
     */
    public byte[] getLayout() {
        return layout;
    }

    private class KeyClickListener implements View.OnClickListener {
        private final int code;

        KeyClickListener(int code) {
            this.code = code;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.OnPinInput(code);
            }
        }
    }
}
