/*
 * Dispatches the qualifications fragment's message codes. A passed image check (4024) clears
 * checkCard and submits either bank info or qualifications according to the complement argument. A
 * failed check (4025, 4026) shows a toast and closes all dialogs. The submit reply (6168) either
 * finishes the activity in complement mode or opens the payment step. A rate-plan reply (6188)
 * caches the platform string, and 6166 and 6167 reset state and show a network message.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ToastUtil;

class QualificationsHandler extends Handler {
     final QualificationsFragment fragment;

     QualificationsHandler(QualificationsFragment fragment) {
          this.fragment = fragment;
     }

     @Override
     public void handleMessage(Message msg) {
          switch (msg.what) {
               case 6188:
                    getRatePlanSuccess(msg);
                    break;
               case 4024:
                    imageCheckSuccess();
                    break;
               case 4025:
               case 4026:
                    imageCheckError();
                    break;
               case 6166:
                    pendingSuccessHook();
                    // no break: continues into the error handling below
               case 6167:
                    responseError(msg);
                    break;
               case 6168:
                    responseJsonNeedGetRatePlanHook(msg);
                    break;
          }
     }

     private void pendingSuccessHook() {
          fragment.requestState = 0;
          fragment.dismissProgress();
     }

     private void imageCheckError() {
          ToastUtil.show(fragment.getActivity(), fragment
               .getActivity().getString(R.string.check_card));
          DialogHelper.dismissAll();
     }

     private void imageCheckSuccess() {
          // The complement flag picks the same branch QualificationsSubmitListener takes: bank
          // info alone, or the full qualification set.
          fragment.checkCard = false;

          if (fragment.getArguments().getBoolean("complement")) {
               fragment.submitBankInfo();
          } else {
               fragment.submitQualifications();
          }
     }

     private void responseJsonNeedGetRatePlanHook(Message msg) {
          fragment.requestState = 0;
          fragment.dismissProgress();

          Object obj = msg.obj;

          // requestState and the progress dialog are reset before the null and detached checks, so
          // they are cleared even when nothing else runs.
          if (obj == null || !fragment.isAdded()) {
               return;
          }

          String responseJson = obj.toString();
          Model model = null;

          try {
               model = AppData.gson.fromJson(responseJson, Model.class);
          } catch (Exception e) {
               e.printStackTrace();
          }

          // In complement mode a successful reply ends the flow with a toast and closes the
          // activity without calling buildResponse.
          if (model != null && 0 == model.getRet()) {
               boolean isJustForSettlementInfoSubmit =
                    fragment.getArguments().getBoolean("complement");

               if (isJustForSettlementInfoSubmit) {
                    ToastUtil.show(fragment.getActivity(), fragment.getString(R.string.submit_success));
                    fragment.getActivity().finish();
                    return;
               }

               try {
                    // The value returned here is unused. Any exception from it or from the
                    // transaction is logged and the returnerror dialog is shown instead.
                    PayUtils.buildResponse(fragment.getActivity(), model);

                    Fragment payFragment = new PaymentFragment();

                    Bundle b = new Bundle();
                    b.putAll(fragment.getArguments());

                    payFragment.setArguments(b);

                    payFragment.setArguments(fragment.getArguments());

                    FragmentManager fragmentManager = fragment.getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();

                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // The entry named SettlementInfoFragment is what PaymentBackListener's
                    // popBackStack returns to.
                    transaction.addToBackStack("SettlementInfoFragment");
                    transaction.replace(R.id.main, payFragment);
                    transaction.commit();
               } catch (Exception e) {
                    e.printStackTrace();
                    DialogHelper.showMessageDialog(fragment.getString(R.string.returnerror), 2,
                         fragment.getActivity(), fragment.requestHandler);
               }
               return;
          }

          // ret 3023 gets a confirm dialog carrying the server's msg, with requestHandler as its
          // handler. Every other failure gets a plain message dialog.
          if (model != null && 3023 == model.getRet()) {
               DialogHelper.showConfirmDialog(true, "", model.getMsg(),
                    fragment.getActivity(), fragment.requestHandler);
               return;
          }

          String msgStr;
          if (model != null) {
               msgStr = model.getMsg();
          } else {
               msgStr = fragment.getString(R.string.returnerror);
          }

          DialogHelper.showMessageDialog(msgStr, 2,
               fragment.getActivity(), fragment.requestHandler);
     }

     /**
      * A non-zero ret or unparseable JSON is handed to ErrorHelper along with fragment.handler. On
      * success the derived platform string is cached under mct_platform, and a failure while
      * deriving it is only logged.
      */
     private void getRatePlanSuccess(Message msg) {
          Object obj = msg.obj;

          if (obj == null) {
               return;
          }

          String responseJson = obj.toString();
          Model model = null;

          try {
               model = AppData.gson.fromJson(responseJson, Model.class);
          } catch (Exception e) {
               e.printStackTrace();
          }

          if (model == null || 0 != model.getRet()) {
               ErrorHelper.handleRetCode(fragment.getActivity(), model, fragment.handler);
               return;
          }

          try {
               String platform = PayUtils.buildResponse(fragment.getActivity(), model);

               PrefsStore.putString(fragment.getActivity(), "mct_platform", platform);
          } catch (Exception e) {
               e.printStackTrace();
          }
     }

     /**
      * Reached for 6167 and, through the fall-through, for 6166. msg.obj is cast to String before
      * the isAdded check, so a non-String payload throws ClassCastException.
      */
     private void responseError(Message msg) {
          fragment.requestState = 0;
          fragment.dismissProgress();

          String msgStr = (String) msg.obj;
          if (!fragment.isAdded()) {
               return;
          }
          // The network check only chooses the wording: conn_err when a network is available,
          // net_err when it is not.
          if (NetworkUtil2.isNetworkAvailable(fragment.getActivity(), true)) {
               msgStr = fragment.getString(R.string.conn_err);
          } else {
               msgStr = fragment.getString(R.string.net_err);
          }

          DialogHelper.showMessageDialog(msgStr, 2,
               fragment.getActivity(), fragment.requestHandler);
     }
}
