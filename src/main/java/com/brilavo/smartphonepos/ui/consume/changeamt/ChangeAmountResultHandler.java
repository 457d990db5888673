/*
 * Processes the fragment's input messages. Message 1 caps the typed amount at fragment.maxAmount.
 * Message 1111 parses the amount and, if it is non-negative, ends the activity with it as the
 * result. Messages that arrive when the fragment has no activity are ignored.
 */
package com.brilavo.smartphonepos.ui.consume.changeamt;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brilavo.smartphonepos.sxnx.R;

class ChangeAmountResultHandler extends Handler {
    final ChangeAmountFragment fragment;

    ChangeAmountResultHandler(ChangeAmountFragment amountFragment) {
        super();
        fragment = amountFragment;

    }

    @Override
    public void handleMessage(Message message) {
        // Any exception during handling is swallowed and the message is dropped.
        try {
            Intent intent;
            if (fragment.getActivity() != null) {
                switch (message.what) {
                    case 1: // '\001'
                        double amount = fragment.parseAmount(fragment.amountEdit);
                        // For example, with maxAmount 90.0 and 95 typed, the field becomes "90.0"
                        // with the cursor at its end. The keyboard's own input buffer is reset to
                        // match, so the next key continues from 90.0.
                        if (amount > fragment.maxAmount)
                        {
                            amount = fragment.maxAmount;
                            fragment.amountEdit.setText((new StringBuilder()).append(amount).append("").toString());
                            fragment.amountEdit.setSelection(fragment.amountEdit.getText().length());
                            fragment.keyBoard.setCurrentInput((new StringBuilder()).append(fragment.maxAmount).append("").toString());
                        }
                        break;
                    case 1111:
                        double moneyResult = fragment.parseAmount(fragment.amountEdit);
                        // A parse failure yields -9999999 and ends in the toast branch. The amount
                        // is not clamped on this path.
                        if (moneyResult >= 0) {

                            intent = new Intent();
                            intent.putExtra("changemoney", moneyResult);

                            // The amount goes back as the double "changemoney".
                            fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                            fragment.getActivity().finish();
                        } else {
                            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.inputmoneyerror),
                                    Toast.LENGTH_SHORT).show();
                        }

                        break;

                }

            }
        } catch (Exception exception) {
            return;
        }
    }
}
