/*
 * Checks that the required pictures are set before submitting the qualification step. In
 * complement mode only licencePic2 can be required before submitBankInfo runs. Otherwise blPic,
 * both boss pictures and all three shop pictures must be set, followed by the same licencePic2
 * rule, before submitQualifications runs.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.text.TextUtils;
import android.view.View;

import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ToastUtil;

class QualificationsSubmitListener implements View.OnClickListener {
     final QualificationsFragment fragment;

     QualificationsSubmitListener(QualificationsFragment fragment) {
          this.fragment = fragment;
     }

     @Override
     public void onClick(View v) {
          if (fragment.getArguments().getBoolean("complement")) {
               // licencePic2 is required only when account_boss is 2 and haveCard is true. With
               // the defaults of 1 and true, an unset account_boss never requires it.
               int accountBoss =
                    PrefsStore.getInt(fragment.getActivity(),
                         "account_boss", 1);
               boolean haveCard =
                    PrefsStore.getBoolean(fragment.getActivity(),
                         "haveCard", true);
               if (accountBoss == 2 && haveCard && TextUtils
                    .isEmpty(fragment.licencePic2)) {
                    ToastUtil.show(fragment.getActivity(),
                         fragment.getString(R.string.info_not_null));
               } else {
                    fragment.submitBankInfo();
               }
          } else {
               if (TextUtils.isEmpty(fragment.blPic)
                    || TextUtils.isEmpty(fragment.bossBackPic) ||
                    TextUtils.isEmpty(fragment.bossPositivePic)
                    || TextUtils.isEmpty(fragment.shopPic1) ||
                    TextUtils.isEmpty(fragment.shopPic2)
                    || TextUtils.isEmpty(fragment.shopPic3)) {
                    ToastUtil.show(fragment.getActivity(),
                         fragment.getString(R.string.info_not_null));
               } else {
                    int accountBoss2 =
                         PrefsStore.getInt(fragment.getActivity(),
                              "account_boss", 1);
                    boolean haveCard2 =
                         PrefsStore.getBoolean(fragment.getActivity(),
                              "haveCard", true);
                    if (accountBoss2 == 2 && haveCard2 && TextUtils
                         .isEmpty(fragment.licencePic2)) {
                         ToastUtil.show(fragment.getActivity(),
                              fragment.getString(R.string.info_not_null));
                    } else {
                         // The picture receiver is unregistered just before the full submit, so
                         // later picture broadcasts no longer reach the fragment. The complement
                         // path leaves it registered.
                         fragment.broadcastManager
                              .unregisterReceiver(fragment.picReceiver);

                         fragment.submitQualifications();
                    }
               }
          }
     }
}
