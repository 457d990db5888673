/*
 * Handles the merchant authentication fragment's messages on its looper and turns each message
 * code into updates of that fragment. Picked dates (17, 18) are checked against today and against
 * the chosen start date before they fill the date views. A picked location (24) is resolved
 * through the fragment's nested location model into a display name and a district id, and both are
 * saved to preferences. Request results clear requestState and the progress dialog, except for
 * 6188. They then parse the JSON reply with the shared Gson instance and either open the industry
 * or location picker, cache the rate platform, or show an error dialog that reports back to this
 * handler.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.codec.PayUtils;
import com.brilavo.smartphonepos.dialog.LocationChooserDialog;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.ErrorHelper;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.PrefsStore;
import com.brilavo.smartphonepos.util.ToastUtil;

import java.util.Date;

/**
 * Reads and writes the fragment's package-private fields and views directly, so renaming or
 * retyping them in the fragment breaks this class.
 */
class AuthHandler extends Handler {
     final AuthFragment fragment;

     AuthHandler(AuthFragment fragment) {
          this.fragment = fragment;
     }

     @Override
     public void handleMessage(Message msg) {
          String responseJson;

          switch (msg.what) {
               case 17:
                    // start date picked
                    String startDate = msg.obj.toString().replace("/", "-");

                    // Dates are compared as plain numbers. Removing the dashes from a YYYY-MM-DD
                    // string gives an eight-digit value that sorts like the date itself, provided
                    // fragment.dateFormat also formats as year-month-day with dashes.
                    long starTimestamp =
                         Long.parseLong(startDate.replace("-",
                              ""));
                    long currentTimestamp =
                         Long.parseLong(fragment.dateFormat
                              .format(new Date()).replace("-", ""));

                    // A start date later than today is rejected with a toast and leaves the view
                    // unchanged. Today itself is accepted.
                    if (starTimestamp <= currentTimestamp) {
                         fragment.startDateView.setText(startDate);
                         fragment.startDateView.setTextColor(fragment
                              .getResources().getColor(R.color.sec_deep_txt_color));
                    } else {
                         ToastUtil.show(fragment.getActivity(),
                              fragment.getString(R.string.wrong_time));
                    }
                    break;
               case 18:
                    // end date picked
                    String endDate = msg.obj.toString().replace("/", "-");

                    long endTimestamp =
                         Long.parseLong(endDate.replace("-",
                              ""));
                    long currentTimestamp2 =
                         Long.parseLong(fragment.dateFormat
                              .format(new Date()).replace("-", ""));

                    // An end date before today is rejected, but today is allowed. Returning here
                    // skips the view update below.
                    if (endTimestamp < currentTimestamp2) {
                         ToastUtil.show(fragment.getActivity(),
                              fragment.getString(R.string.end_line));
                         return;
                    }

                    // The start view's current text is the lower bound. If no start date has been
                    // chosen yet, only the check against today applies.
                    String startTimestampStr = fragment.startDateView.getText().toString();

                    // Expects the start view to hold a dash-separated numeric date such as the one
                    // case 17 writes; any other text makes parseLong throw NumberFormatException.
                    if (!TextUtils.isEmpty(startTimestampStr) &&
                         endTimestamp < Long.parseLong(startTimestampStr.replace("-", ""))) {
                         ToastUtil.show(fragment.getActivity(),
                              fragment.getString(R.string.wrong_time));
                         return;
                    }

                    fragment.endDateView.setText(endDate);
                    fragment.endDateView.setTextColor(fragment
                         .getResources().getColor(R.color.sec_deep_txt_color));
                    break;
               case 24:
                    // location picked as "province-city-district" indexes
                    String[] locationArr =
                         msg.obj.toString().split("-");
                    // Fewer than three dash-separated parts throws ArrayIndexOutOfBoundsException.
                    // Each part indexes the list at its level: 2-0-5 selects province 2, that
                    // province's city 0 and that city's district 5.
                    String locationI = locationArr[0];
                    String locationII = locationArr[1];
                    String locationIII = locationArr[2];

                    // Without a loaded location model the message is ignored, and nothing is shown
                    // or saved.
                    if (fragment.locationModel != null) {
                         int provienceId =
                              Integer.parseInt(locationI);
                         int cityId =
                              Integer.parseInt(locationII);
                         int districtId =
                              Integer.parseInt(locationIII);
                         StringBuffer sb =
                              new StringBuffer();
                         // A level's name is appended only when its list is non-empty. The display
                         // text is the names joined with no separator.
                         if (fragment.locationModel
                              .getCitys() != null &&
                              fragment.locationModel
                                   .getCitys().size() > 0) {
                              sb.append(fragment.locationModel
                                   .getCitys()
                                   .get(provienceId).getName());
                         }
                         // The city and district checks index the province list again without
                         // re-testing it. They therefore rely on that list being present whenever
                         // a location message arrives.
                         if (fragment.locationModel
                              .getCitys().get(provienceId)
                              .getCitys() != null
                              &&
                              fragment.locationModel
                                   .getCitys()
                                   .get(provienceId)
                                   .getCitys().size() > 0) {
                              sb.append(fragment.locationModel
                                   .getCitys()
                                   .get(provienceId)
                                   .getCitys().get(cityId)
                                   .getName());
                         }
                         if (fragment.locationModel
                              .getCitys()
                              .get(provienceId)
                              .getCitys().get(cityId)
                              .getDistricts() != null
                              &&
                              fragment.locationModel
                                   .getCitys()
                                   .get(provienceId)
                                   .getCitys().get(cityId)
                                   .getDistricts().size() > 0) {
                              sb.append(fragment.locationModel
                                   .getCitys()
                                   .get(provienceId)
                                   .getCitys().get(cityId)
                                   .getDistricts()
                                   .get(districtId)
                                   .getName());

                              // cityId takes the district's id, not the city's. When the district
                              // list is empty, cityId keeps its previous value while the text
                              // shows only province and city.
                              fragment.cityId = fragment.locationModel
                                   .getCitys()
                                   .get(provienceId)
                                   .getCitys().get(cityId)
                                   .getDistricts()
                                   .get(districtId).getId();
                         }

                         fragment.locationView.setText(sb.toString());
                         fragment.locationView.setTextColor(fragment
                              .getResources().getColor(R.color.sec_deep_txt_color));

                         // Written at pick time under cityid and cityName. AuthSubmitListener
                         // writes cityid again from the same field on submit.
                         PrefsStore.putString(fragment.getActivity(),
                              "cityid", fragment.cityId);
                         PrefsStore.putString(fragment.getActivity(),
                              "cityName", sb.toString());
                    }
                    break;
               // Reply to the basic-info request. The progress state is cleared first, even when
               // the reply body is null.
               case 6168:
                    pendingSuccessHook();
                    if (msg.obj == null) {
                         return;
                    }
                    responseJson = msg.obj.toString();
                    Model model = null;

                    // A malformed body leaves model null and ends in the generic returnerror
                    // dialog below.
                    try {
                         model =
                              AppData.gson.fromJson(
                                   responseJson, Model.class);
                    } catch (Exception e) {
                         e.printStackTrace();
                    }

                    // ret 0 marks success. buildResponse derives the string handed to
                    // parseBasicInfo, and any exception there or while opening a picker shows
                    // returnerror instead.
                    if (model != null && 0 == model.getRet()) {
                         try {
                              String keyStr =
                                   PayUtils.buildResponse(fragment.getActivity(), model);
                              fragment.parseBasicInfo(keyStr);

                              // pickerType selects the follow-up. 1 opens the industry list for a
                              // result with request code 1; any other value opens the location
                              // chooser.
                              if (fragment.pickerType == 1) {
                                   Intent intent =
                                        new Intent(fragment
                                             .getActivity(),
                                             IndustryChoiceActivity
                                                  .class);
                                   intent.putExtra("mctcls",
                                        fragment.industryModel);
                                   fragment
                                        .startActivityForResult(intent,
                                             1);
                              } else {
                                   // Passes 24, the same code the location case above handles,
                                   // along with authHandler.
                                   LocationChooserDialog dialog =
                                        new LocationChooserDialog(fragment
                                             .getActivity(),
                                             R.style.dialogstyle2, 24,
                                             fragment.locationModel.getCitys(), fragment.authHandler);
                                   dialog.show();
                              }
                         } catch (Exception e) {
                              e.printStackTrace();
                              // The isAdded guard matters because getString throws once the
                              // fragment is detached from its activity.
                              if (fragment.isAdded()) {
                                   DialogHelper.showMessageDialog(
                                        fragment.getString(R.string.returnerror),
                                        2,
                                        fragment.getActivity(), fragment.authHandler);
                              }
                         }
                    } else {
                         // Nothing is shown for a failed reply once the fragment is detached.
                         if (!fragment.isAdded()) {
                              return;
                         }
                         // A parsed reply with non-zero ret shows the server's msg. An unparseable
                         // reply shows returnerror.
                         String msgStr = "";
                         if (model != null) {
                              msgStr = model.getMsg();
                              DialogHelper.showMessageDialog(msgStr,
                                   2,
                                   fragment.getActivity(), fragment.authHandler);
                         } else {
                              msgStr =
                                   fragment.getString(R.string.returnerror);
                              DialogHelper.showMessageDialog(msgStr,
                                   2,
                                   fragment.getActivity(), fragment.authHandler);
                         }
                    }
                    break;
               // Connection failures. The text shown always comes from resources: conn_err when
               // the device reports a network, net_err when it does not.
               case 6167:
               case 6187:
                    fragment.requestState = 0;
                    fragment.dismissDialog();
                    String msgStr = (String) msg.obj;
                    if (!fragment.isAdded()) {
                         return;
                    }
                    if (NetworkUtil2.isNetworkAvailable(fragment
                         .getActivity(), true)) {
                         msgStr =
                              fragment.getString(R.string.conn_err);
                    } else {
                         msgStr =
                              fragment.getString(R.string.net_err);
                    }
                    DialogHelper.showMessageDialog(msgStr,
                         2, fragment
                              .getActivity(), fragment.authHandler);
                    break;
               // Rate-plan reply. Unlike 6168, it leaves requestState and the progress dialog
               // alone and shows nothing on success.
               case 6188:
                    if (msg.obj == null) {
                         return;
                    }
                    responseJson = msg.obj.toString();
                    Model model1 = null;

                    try {
                         model1 =
                              AppData.gson.fromJson(
                                   responseJson, Model.class);
                    } catch (Exception e) {
                         e.printStackTrace();
                    }

                    if (model1 != null && 0 == model1.getRet()) {
                         try {
                              // The derived string is cached under mct_platform. If buildResponse
                              // throws, the failure is only logged and the stored value is not
                              // replaced.
                              String platform =
                                   PayUtils.buildResponse(fragment.getActivity(), model1);

                              PrefsStore.putString(fragment
                                   .getActivity(), "mct_platform",
                                   platform);
                         } catch (Exception e) {
                              e.printStackTrace();
                         }
                    } else {
                         // A non-zero ret or an unparseable reply goes to ErrorHelper, which is
                         // given fragment.handler, a different field from authHandler.
                         ErrorHelper.handleRetCode(fragment
                              .getActivity(), model1,
                              fragment.handler);
                    }
                    break;
               // These codes only reset requestState and dismiss the progress dialog.
               case 6166:
               case 6186:
                    pendingErrorHook();
                    break;
          }
     }

     private void pendingSuccessHook() {
          fragment.requestState = 0;
          fragment.dismissDialog();
     }

     private void pendingErrorHook() {
          fragment.requestState = 0;
          fragment.dismissDialog();
     }
}
