/*
 * Saves the tapped entry of CurrencyDialog's currencies list under the "currencySometime"
 * preference key and closes the dialog; position indexes the list directly, so the list and the
 * adapter rows must share one order.
 */
package com.brilavo.smartphonepos.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.brilavo.smartphonepos.util.PrefsStore;

class CurrencyItemClickListener implements AdapterView.OnItemClickListener {
    final CurrencyDialog dialog;

    CurrencyItemClickListener(CurrencyDialog currencyDialog) {
        this.dialog = currencyDialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PrefsStore.putString(this.dialog.context, "currencySometime", (String) this.dialog.currencies.get(position));
        this.dialog.dismiss();
    }
}
