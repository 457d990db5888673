/*
 * Click handler for the amount visibility toggle. Each click flips the clicked view's activated
 * state and masks or restores the amount TextView kept in that view's tag. It then saves the
 * choice on the fragment and in PrefsStore under "isHideAmount".
 */
package com.brilavo.smartphonepos.ui.main;

import android.view.View;
import android.widget.TextView;

import com.brilavo.smartphonepos.model.DataReportModel;
import com.brilavo.smartphonepos.util.PrefsStore;

class AmountToggleListener implements View.OnClickListener {
    final MainPageFragment fragment;

    final DataReportModel.IncomeBean bean;

    AmountToggleListener(MainPageFragment mainPageFragment, DataReportModel.IncomeBean incomeBean) {
        fragment = mainPageFragment;
        bean = incomeBean;
    }

    @Override
    public void onClick(View view) {
        view.setActivated(!view.isActivated());

        TextView dailyPay = (TextView) view.getTag();
        String number = "*****";
        if (view.isActivated()) {
            fragment.hideAmount = true;
            number = "*****";
        } else {
            fragment.hideAmount = false;
            number = bean.getCurrency_sign() + " 0.00";
            // The TextView's own tag carries the formatted amount. Without it, a zero amount with
            // the bean's currency sign is shown, e.g. "$ 0.00".
            if (dailyPay.getTag() != null) {
                number = (String) dailyPay.getTag();
            }
        }
        dailyPay.setText(number);

        PrefsStore.putBoolean(fragment.getActivity(), "isHideAmount", fragment.hideAmount);
    }
}
