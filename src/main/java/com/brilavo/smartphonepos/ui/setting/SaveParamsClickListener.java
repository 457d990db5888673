/*
 * Copies the merchant and terminal parameters typed into NailParamsFragment into the shared
 * GlobalTransData instance, then moves on to the download activity. Merchant id, terminal id and
 * TPDU are required; the merchant name may be empty.
 */
package com.brilavo.smartphonepos.ui.setting;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.dorvotro.sdk.tools.GlobalTransData;
import com.brilavo.smartphonepos.ui.handover.DoDownLoadMYActivity;
import com.brilavo.smartphonepos.util.PrefsStore;

class SaveParamsClickListener implements android.view.View.OnClickListener {
    final NailParamsFragment fragment;

    SaveParamsClickListener(NailParamsFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        // Every field is trimmed, so an entry of only spaces counts as empty and " 123 " is stored
        // as "123".
        String s = fragment.merchantNameEditText.getText().toString().trim();
        String merchantId = fragment.merchantIdEditText.getText().toString().trim();
        String terminalId = fragment.terminalIdEditText.getText().toString().trim();
        String tpdu = fragment.tpduEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(merchantId) && !TextUtils.isEmpty(terminalId) && !TextUtils.isEmpty(tpdu)) {
            GlobalTransData.getInstance().setMerchantName(s);
            GlobalTransData.getInstance().setMerchantId(merchantId);
            GlobalTransData.getInstance().setTerminalId(terminalId);
            GlobalTransData.getInstance().setTpdu(tpdu);
            // The trace counter is increased only after all four values are set, and the
            // firstSetTpdu flag is cleared before the download activity starts.
            GlobalTransData.getInstance().increaseTrace();
            PrefsStore.putBoolean(fragment.getActivity(), "firstSetTpdu", false);
            Intent intent = new Intent(fragment.getActivity(), DoDownLoadMYActivity.class);
            fragment.getActivity().startActivity(intent);
        } else {
            // When any required field is empty, nothing is saved or launched; only a short toast
            // is shown.
            fragment.showToast("参数不能为空", 0);
        }
    }
}
