/*
 * Handles messages on the thread that built it, for a card and coupon screen, and acts on the
 * shared CardCouponFragment. Codes 2 and 3 read the fragment's number field and start a lookup or
 * an order submission. Codes 257, 360, 4027 and 4067 hide the keyboard, start password validation
 * or fill the number field. The 61xx codes carry request results: each resets the fragment's
 * requestState to 0, and most dismiss the loading dialog. Several of them decrypt the payload with
 * CryptoUtil, parse it with Gson and then start a follow-up request, switch the layout, open a pay
 * page or show a message dialog.
 */
package com.brilavo.smartphonepos.ui.consume;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.MemberDetailModel;
import com.brilavo.smartphonepos.model.MemberInfoModel;
import com.brilavo.smartphonepos.model.Model;
import com.brilavo.smartphonepos.model.PayListModel;
import com.brilavo.smartphonepos.model.PayModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.DialogHelper;
import com.brilavo.smartphonepos.util.Logger;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.PermissionHelper;
import com.brilavo.smartphonepos.util.ScreenUtil;

/**
 * Keeps no state of its own beyond the fragment reference, so each branch reads and writes the
 * fragment's fields (numberEdit, loadingDialog, memberNo, memberList, payAmount, money) directly,
 * and those must be set up before messages arrive.
 */
class CardCouponHandler extends Handler {

    final CardCouponFragment couponFragment;

    /**
     * The no-argument Handler constructor binds to the Looper of the calling thread, so this must
     * be built on the UI thread for the toasts, dialogs and view updates below to run there.
     */
    CardCouponHandler(CardCouponFragment fragment) {
        super();
        couponFragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            // Once the fragment is detached, getActivity returns null, and every branch needs the
            // activity for toasts, dialogs or the keyboard, so all messages are dropped at that
            // point.
            if (couponFragment.getActivity() == null) {
                return;
            }

            // Every message, whatever its code, goes to PermissionHelper before the switch runs.
            PermissionHelper.requestPermissions2(couponFragment, msg);

            switch (msg.what) {
                // Starts a lookup from the number field. Input exactly 11 characters long is sent
                // to requestCardList, and any other non-empty length goes straight to
                // requestCardInfo. For example, an 11-character entry starts a list search, while
                // "12345" fetches card info directly.
                case 2: {
                    String edit = couponFragment.numberEdit.getText()
                            .toString();
                    msg.obj.toString();
                    // Empty input shows a toast and returns before any request is made or the
                    // loading dialog is shown.
                    if (edit.length() == 0) {
                        Toast.makeText(couponFragment.getActivity(),
                                couponFragment.getString(R.string.hykhbnwk),
                                3000).show();
                        return;
                    }
                    if (edit.length() == 11) {
                        couponFragment.requestCardList(edit);
                    } else {
                        couponFragment.requestCardInfo(edit);
                    }

                    // The loading dialog is shown only after the request has been started, and
                    // only if the fragment created one.
                    if (couponFragment.loadingDialog != null) {
                        couponFragment.loadingDialog.show();
                    }
                    break;
                }
                // Submits an order. msg.obj gives the first argument of submitOrder, and the third
                // argument joins the number field with every otherCashList entry, separated by
                // "|".
                case 3: {
                    String edit = couponFragment.numberEdit.getText()
                            .toString();
                    String requestCount = msg.obj.toString();

                    if (edit.length() == 0) {
                        Toast.makeText(
                                couponFragment.getActivity(),
                                couponFragment.getString(R.string.dyyhqbnwk),
                                5000).show();
                        return;
                    }
                    String paramNo = edit;

                    // Entries are appended in list order. For example, number "A1" with entries
                    // "B2" and "C3" gives "A1|B2|C3". A single null or empty entry shows a toast
                    // and cancels the whole submission.
                    for (int i = 0; i < couponFragment.otherCashList.size(); i++) {
                        String entry = couponFragment.otherCashList.get(i).getEditstr();
                        if (entry == null || entry.length() == 0) {
                            Toast.makeText(couponFragment.getActivity(),
                                    couponFragment.getString(R.string.qcyhqbjksrh),
                                    5000).show();
                            return;
                        } else {
                            paramNo += "|" + entry;
                        }
                    }
                    // The member argument is null here, unlike the submitOrder call made after a
                    // successful 6198 result.
                    couponFragment.submitOrder(requestCount, null, paramNo);

                    if (couponFragment.loadingDialog == null) {
                        return;
                    }
                    couponFragment.loadingDialog.show();
                    break;
                }
                case 257:
                    ScreenUtil.hideSoftInput(couponFragment.getActivity());
                    return;
                // msg.obj holds the entered password text, which is validated against the current
                // memberNo. A null obj is ignored so that toString cannot be called on it.
                case 360:
                    if (msg.obj == null) {
                        return;
                    }

                    couponFragment.validatePassword(couponFragment.memberNo, msg.obj.toString());

                    couponFragment.showDialogMessage("请稍后");
                    return;
                // Whatever arg1 holds, both paths end with the soft keyboard hidden.
                case 4027:
                    if (msg.arg1 != 257) {
                        ScreenUtil.hideSoftInput(couponFragment.getActivity());
                        return;
                    }
                    ScreenUtil.hideSoftInput(couponFragment.getActivity());
                    ScreenUtil.hideSoftInput(couponFragment.getActivity());
                    return;
                // Only arg1 == 1 copies msg.obj into the number field. Any other arg1 leaves the
                // field unchanged.
                case 4067:
                    if (msg.arg1 != 1) {
                        return;
                    }
                    couponFragment.numberEdit.setText(msg.obj.toString());
                    return;
                // These result codes only clear the request state and close the loading dialog.
                // loadingDialog is dereferenced without a null check here, unlike in cases 2 and
                // 3.
                case 6155:
                case 6166:
                case 6186:
                case 6196:
                    couponFragment.requestState = 0;
                    if (couponFragment.loadingDialog.isShowing()) {
                        couponFragment.loadingDialog.dismiss();
                    }
                    return;
                // Picks the error text. conn_err is used only when the payload equals the
                // cantlinkserver1 string and NetworkUtil2 reports no network; every other payload
                // gets net_err. The dialog uses type 2 and reports back to this handler.
                case 6156: {
                    couponFragment.requestState = 0;
                    if (couponFragment.loadingDialog.isShowing()) {
                        couponFragment.loadingDialog.dismiss();
                    }

                    String message;
                    if (msg.obj.toString().equals(couponFragment
                            .getString(R.string.cantlinkserver1))
                            && !NetworkUtil2.isNetworkAvailable(couponFragment.getActivity(),
                            true)) {
                        message = couponFragment
                                .getString(R.string.conn_err);
                    } else {
                        message = couponFragment.getString(R.string.net_err);
                    }
                    DialogHelper.showMessageDialog(message, 2,
                            couponFragment.getActivity(),
                            couponFragment.couponHandler);
                    return;
                }
                // Same choice as 6156, but obj is cast to String. A non-String payload would throw
                // ClassCastException, which the outer catch absorbs, so no dialog appears.
                case 6167:
                case 6187:
                case 6197: {
                    couponFragment.requestState = 0;
                    if (couponFragment.loadingDialog.isShowing()) {
                        couponFragment.loadingDialog.dismiss();
                    }

                    String message;
                    if (((String) msg.obj).equals(couponFragment
                            .getString(R.string.cantlinkserver1))
                            && !NetworkUtil2.isNetworkAvailable(couponFragment.getActivity(),
                            true)) {
                        message = couponFragment
                                .getString(R.string.conn_err);
                    } else {
                        message = couponFragment.getString(R.string.net_err);
                    }
                    DialogHelper.showMessageDialog(message, 2,
                            couponFragment.getActivity(),
                            couponFragment.couponHandler);
                    return;
                }
                // Handles the order response. The payload is decrypted and parsed as PayModel, and
                // a parse failure is swallowed, leaving model null so the returnerror dialog is
                // shown.
                case 6157: {
                    couponFragment.requestState = 0;
                    if (couponFragment.loadingDialog.isShowing()) {
                        couponFragment.loadingDialog.dismiss();
                    }

                    // With a null payload, nothing is shown beyond closing the loading dialog.
                    if (msg.obj != null) {

                        String modelStr = msg.obj.toString();

                        modelStr = CryptoUtil.decrypt(modelStr);
                        Logger.logInfo("modelStr", modelStr);
                        PayModel model = null;

                        try {
                            model = AppData.gson.fromJson(modelStr, PayModel.class);
                        } catch (Exception e) {
                        }

                        if (model != null) {
                            if (model.getRet() == 0) {

                                String message = null;
                                String listName;
                                // Scans every list item and keeps the content of the last one
                                // whose name is one of the four listed names. For example, items
                                // named "卡无效" and then "券受限" show the second item's content.
                                for (PayListModel item : model.getList()) {
                                    listName = item.getListname();
                                    if ("卡无效".equals(listName)
                                            || "卡受限".equals(listName)
                                            || "券无效".equals(listName)
                                            || "券受限".equals(listName)) {
                                        message = item.getListcontent();
                                    }
                                }

                                // 若有卡无效或卡受限，则弹出提示对话框
                                if (message != null) {

                                    DialogHelper.showMessageDialog(message, 2,
                                            couponFragment.getActivity(),
                                            couponFragment.couponHandler);

                                } else {
                                    // With no prior payAmount, the parsed model opens the pay
                                    // page; any non-zero payAmount routes it to openPayBack
                                    // instead.
                                    if (couponFragment.payAmount == 0) {
                                        couponFragment.openPayPage(model);
                                    } else {
                                        couponFragment.openPayBack(model);
                                    }
                                }
                            } else {
                                // A non-zero ret shows the server's own message text.
                                DialogHelper.showMessageDialog(
                                        model.getMsg(), 2, couponFragment
                                                .getActivity(),
                                        couponFragment.couponHandler);

                            }
                        } else {

                            DialogHelper.showMessageDialog(
                                    couponFragment.getString(R.string.returnerror), 2,
                                    couponFragment.getActivity(),
                                    couponFragment.couponHandler);
                        }

                    }
                    return;
                }
                // Handles card info. A successful parse with ret 0 passes the model to
                // handleCardInfo. A parsed model with another ret shows its msg, and a failed
                // parse shows a fixed server-data error.
                case 6168: {
                    couponFragment.requestState = 0;
                    if (couponFragment.loadingDialog.isShowing()) {
                        couponFragment.loadingDialog.dismiss();
                    }
                    if (msg.obj != null) {
                        MemberDetailModel model = null;
                        try {
                            model = AppData.gson.fromJson(CryptoUtil.decrypt(msg.obj.toString()), MemberDetailModel.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (model != null && model.getRet() == 0) {
                            couponFragment.handleCardInfo(model);
                        } else if (model != null) {
                            DialogHelper.showMessageDialog(model.getMsg(),
                                    2, couponFragment.getActivity(),
                                    couponFragment.couponHandler);
                        } else {
                            DialogHelper.showMessageDialog(
                                    "服务器数据异常，请联系管理员", 2, couponFragment
                                            .getActivity(),
                                    couponFragment.couponHandler);
                        }
                    }
                    return;
                }
                // Handles a member search. Unlike the other result cases, requestState is reset
                // before the dialog decision, and the loading dialog is dismissed separately in
                // each branch.
                case 6188: {
                    couponFragment.requestState = 0;
                    if (msg.obj != null) {
                        String moderStr = msg.obj.toString();
                        moderStr = CryptoUtil.decrypt(moderStr);
                        Logger.logInfo("moderStr", moderStr);

                        MemberInfoModel moder = null;
                        try {
                            moder = AppData.gson.fromJson(moderStr, MemberInfoModel.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (moder != null && moder.getRet() == 0
                                && moder.getData() != null
                                && moder.getData().size() > 0) {
                            // With exactly one match, its ucid becomes memberNo and card info is
                            // requested at once. The loading dialog stays open because that
                            // follow-up request is pending.
                            if (moder.getData().size() == 1) {
                                couponFragment.memberNo = moder.getData().get(0).getUcid();
                                couponFragment.requestCardInfo(couponFragment.memberNo);
                                couponFragment.showDialogMessage("请稍后");
                                return;
                            } else {
                                // Several matches replace memberList in place rather than swapping
                                // in a new list, so the adapter that already holds this list sees
                                // the new rows after notifyDataSetChanged. switchLayout(2) then
                                // shows the list.
                                couponFragment.memberList.clear();
                                couponFragment.memberList.addAll(moder.getData());
                                couponFragment.adapter.notifyDataSetChanged();

                                couponFragment.switchLayout(2);

                                if (couponFragment.loadingDialog.isShowing()) {
                                    couponFragment.loadingDialog.dismiss();
                                }
                                return;
                            }
                        } else if (moder != null) {
                            DialogHelper.showMessageDialog(
                                    moder.getMsg(), 2, couponFragment
                                            .getActivity(),
                                    couponFragment.couponHandler);
                            if (couponFragment.loadingDialog.isShowing()) {
                                couponFragment.loadingDialog.dismiss();
                            }
                            return;
                        } else {
                            DialogHelper.showMessageDialog("服务器数据异常，请联系管理员",
                                    2, couponFragment.getActivity(),
                                    couponFragment.couponHandler);
                            if (couponFragment.loadingDialog.isShowing()) {
                                couponFragment.loadingDialog.dismiss();
                            }
                            return;
                        }
                    } else {
                        // A null payload gets a shorter error text than a payload that failed to
                        // parse.
                        DialogHelper.showMessageDialog("服务器数据异常", 2,
                                couponFragment.getActivity(),
                                couponFragment.couponHandler);
                        if (couponFragment.loadingDialog.isShowing()) {
                            couponFragment.loadingDialog.dismiss();
                        }
                        return;
                    }
                }
                // A successful result (ret 0) submits an order for the fragment's money, converted
                // to text by string concatenation, with memberNo as the member and no joined card
                // string. The loading dialog is shown again because a new request is now pending.
                case 6198: {
                    couponFragment.requestState = 0;
                    if (couponFragment.loadingDialog.isShowing()) {
                        couponFragment.loadingDialog.dismiss();
                    }

                    if (msg.obj != null) {
                        String modelStr = msg.obj.toString();
                        modelStr = CryptoUtil.decrypt(modelStr);
                        Model model = null;
                        try {
                            model = AppData.gson.fromJson(modelStr, Model.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (model != null) {
                            if (model.getRet() == 0) {
                                Logger.logInfo("ucid", "" + couponFragment.memberNo);
                                if (couponFragment.payAmount == 0) {
                                    couponFragment.submitOrder(couponFragment.money + "",
                                            couponFragment.memberNo, null);
                                } else
                                    couponFragment.submitOrder(couponFragment.money + "",
                                            couponFragment.memberNo, null);

                                if (couponFragment.loadingDialog != null) {
                                    couponFragment.loadingDialog.show();
                                }
                            } else {
                                DialogHelper.showMessageDialog(
                                        model.getMsg(), 2, couponFragment
                                                .getActivity(),
                                        couponFragment.couponHandler);
                            }

                        } else {
                            DialogHelper.showMessageDialog(
                                    couponFragment.getString(R.string.returnerror), 2,
                                    couponFragment.getActivity(),
                                    couponFragment.couponHandler);
                        }
                    }
                    return;
                }
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
