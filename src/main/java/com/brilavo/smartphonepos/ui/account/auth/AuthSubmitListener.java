/*
 * Validates the business-licence form of the authentication fragment on click. When the form
 * passes, it saves every field to preferences and moves on to the legal-person step. check returns
 * the first failure in priority order: any empty field first, then a licence number whose length
 * does not fit the selected licence type; onClick maps that code to a toast. On success a
 * LegalPersonFragment receives the same arguments bundle and replaces R.id.main with a back-stack
 * entry.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ToastUtil;

class AuthSubmitListener implements View.OnClickListener {
     final AuthFragment fragment;

     AuthSubmitListener(AuthFragment fragment) {
          this.fragment = fragment;
     }

     /**
      * Status codes returned by check. The value -1 means every check passed.
      */
     private static final int LEN_WRONG = 1;
     private static final int INFO_INCOMPLETE = 2;
     private static final int LEN_WRONG_15 = 3;

     @Override
     public void onClick(View v) {
          int checkStatus = check();

          if (LEN_WRONG == checkStatus) {
               ToastUtil.show(fragment.getActivity(),
                    fragment.getString(R.string.length_not_18));
          } else if (LEN_WRONG_15 == checkStatus) {
               ToastUtil.show(fragment.getActivity(),
                    fragment.getString(R.string.length_not_15));
          } else if (INFO_INCOMPLETE == checkStatus){
               ToastUtil.show(fragment.getActivity(),
                    fragment.getString(R.string.info_not_null));
          } else {
               // Runs only after check passes, so every key below gets a non-empty value. The
               // exception is bl_type, which always holds 1 or 2.
               PrefsStore.putString(fragment.getActivity(),
                    "mct_name_re",
                    fragment.mctNameEdit.getText()
                         .toString());

               PrefsStore.putString(fragment.getActivity(),
                    "bl_no",
                    fragment.licenseEdit.getText()
                         .toString());

               PrefsStore.putString(fragment.getActivity(),
                    "shop_name", fragment.shopNameEdit
                         .getText().toString());

               PrefsStore.putString(fragment.getActivity(),
                    "clsid", fragment.clsId);

               PrefsStore.putString(fragment.getActivity(),
                    "cityid", fragment.cityId);

               PrefsStore.putString(fragment.getActivity(),
                    "address",
                    fragment.locationDetailEdit.getText()
                         .toString());

               PrefsStore.putString(fragment.getActivity(),
                    "shop_tel", fragment.phoneEdit.getText()
                         .toString());

               // The yes radio button maps to bl_type 1. Any other state, including no selection,
               // stores 2.
               PrefsStore.putString(fragment.getActivity(),
                    "bl_type",
                    fragment.allInGroup.getCheckedRadioButtonId() ==
                         R.id.yes ? "1" : "2");

               PrefsStore.putString(fragment.getActivity(),
                    "bl_sdate",
                    fragment.startDateView.getText()
                         .toString());

               PrefsStore.putString(fragment.getActivity(),
                    "bl_edate",
                    fragment.endDateView.getText()
                         .toString());

               LegalPersonFragment lpFragment = new LegalPersonFragment();
               // Passes the same Bundle instance, so the next step sees the same register flag and
               // other arguments.
               lpFragment.setArguments(fragment.getArguments());
               FragmentManager fragmentManager = fragment.getActivity().getSupportFragmentManager();
               FragmentTransaction transaction = fragmentManager.beginTransaction();
               transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
               // The back-stack entry lets popBackStack bring this form back from the legal-person
               // step.
               transaction.addToBackStack("AuthFragment");
               transaction.replace(R.id.main, lpFragment);
               transaction.commit();
          }
     }

     private int check() {
          int result = -1;

          // cityId and clsId are fragment fields, not views. An unset one counts as empty here,
          // just like a blank edit field.
          boolean emptyFieldPresent = TextUtils
               .isEmpty(fragment.mctNameEdit.getText()
                    .toString())
               || TextUtils.isEmpty(fragment.shopNameEdit
               .getText().toString())
               || TextUtils.isEmpty(fragment.licenseEdit.getText
               ().toString()) ||
               TextUtils.isEmpty(fragment.phoneEdit.getText()
                    .toString())
               || TextUtils.isEmpty(fragment.cityId)
               || TextUtils.isEmpty(fragment.clsId)
               || TextUtils.isEmpty(fragment.locationDetailEdit.getText().toString()) ||
               TextUtils.isEmpty(fragment.startDateView.getText().toString()) ||
               TextUtils.isEmpty(fragment.endDateView.getText().toString());

          if (emptyFieldPresent) {
               return INFO_INCOMPLETE;
          }

          // The required licence length depends on the radio choice: yes needs exactly 18
          // characters and no needs exactly 15. With neither checked, no length check runs. For
          // example, a 15-character number with yes checked returns LEN_WRONG.
          if (fragment.allInGroup.getCheckedRadioButtonId() == R.id.yes
                    && fragment.licenseEdit.getText().toString().length() != 18) {
               return LEN_WRONG;
          }

          if (fragment.allInGroup.getCheckedRadioButtonId() == R.id.no
               && fragment.licenseEdit.getText().toString()
               .length() != 15) {
               return LEN_WRONG_15;
          }

          return result;
     }
}
