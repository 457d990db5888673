/*
 * Main-thread handler for HandOverFragment's shift-end flow. Message 1 shows the loading dialog,
 * sets actionType to 2 and sends the payment report request. Replies 6110–6112 reset payMode and
 * close the loading dialog. A 6112 with payload is decrypted into LoginOutModel, and its exit
 * date, or the local time, goes into a shift slip sent to printShift. A 6111, or a 6112 without
 * payload, instead reloads the staff password and finishes the activity with extra end=2.
 */
package com.brilavo.smartphonepos.ui.handover;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.database.PosDatabase;
import com.brilavo.smartphonepos.model.LoginOutModel;
import com.brilavo.smartphonepos.printer.CashPrintModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.CryptoUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Main-thread handler for the shift hand-over reply. It ignores messages while detached and
 * shows the qtsb message when handling a reply throws.
 */
class HandOverFragmentHandler extends Handler {
    final HandOverFragment fragment;

    HandOverFragmentHandler(HandOverFragment handOverFragment) {
        this.fragment = handOverFragment;
    }

    @Override
    public void handleMessage(Message message) {
        try {
            if (this.fragment.getActivity() != null) {
                Intent intent;
                switch (message.what) {
                    case 1:
                        this.fragment.loadingDialog.show();
                        this.fragment.actionType = 2;
                        this.fragment.requestPaymentReport();
                        return;
                    case 6110:
                        // Every reply code resets payMode to 0 before anything else.
                        this.fragment.payMode = 0;
                        if (this.fragment.loadingDialog.isShowing()) {
                            this.fragment.loadingDialog.dismiss();
                            return;
                        }
                        return;
                    case 6111:
                        this.fragment.payMode = 0;
                        if (this.fragment.loadingDialog.isShowing()) {
                            this.fragment.loadingDialog.dismiss();
                        }
                        if (message.obj != null) {
                            // 6111 shows the server's text if there is any, then ends the shift
                            // screen the same way as a 6112 with no payload.
                            Toast.makeText(this.fragment.getActivity(), (String) message.obj, 3000).show();
                        }
                        // loadGpwd runs for AppData.landModel's staffno, and the database is
                        // closed straight after.
                        PosDatabase posDatabase = new PosDatabase(this.fragment.getActivity());
                        AppData appData = (AppData) this.fragment.getActivity().getApplication();
                        posDatabase.loadGpwd(AppData.landModel.getStaffno());
                        posDatabase.close();
                        intent = new Intent();
                        intent.putExtra("end", 2);
                        // -1 is Activity.RESULT_OK, so the calling activity receives OK together
                        // with the extra end=2.
                        this.fragment.getActivity().setResult(-1, intent);
                        this.fragment.getActivity().finish();
                        return;
                    case 6112:
                        this.fragment.payMode = 0;
                        if (this.fragment.loadingDialog.isShowing()) {
                            this.fragment.loadingDialog.dismiss();
                        }
                        if (message.obj != null) {
                            String decrypted = CryptoUtil.decrypt(message.obj.toString());
                            LoginOutModel loginOutModel = null;
                            try {
                                loginOutModel = AppData.gson.fromJson(decrypted, LoginOutModel.class);
                            } catch (Exception e) {
                            }
                            // Fall back to the local time when the server gives no exit date
                            Date date = new Date();
                            String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
                            // Only a parsed reply with ret 0 replaces the local time with
                            // getExitdate. A failed decrypt or parse keeps the local time, and the
                            // slip still prints.
                            if (loginOutModel != null && loginOutModel.getRet() == 0) {
                                format = loginOutModel.getExitdate();
                            }
                            // The slip is built only once and reused. A later printShift of
                            // printList, such as the one from HandOverPrintCallback's confirm,
                            // prints the same exit time.
                            if (this.fragment.printList == null) {
                                CashPrintModel buildShiftPrint = this.fragment.buildShiftPrint(this.fragment.collectRecord, format);
                                this.fragment.printList = new ArrayList();
                                this.fragment.printList.add(buildShiftPrint);
                            }
                            // Unlike the other 61xx branches, this path does not finish the
                            // activity itself.
                            this.fragment.printShift(this.fragment.printList, 1);
                            return;
                        }
                        // A 6112 with no payload is handled like 6111: a qtsb toast, the staff
                        // password reload, then finish with end=2.
                        Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.qtsb), 3000).show();
                        PosDatabase posDatabase1 = new PosDatabase(this.fragment.getActivity());
                        AppData appData1 = (AppData) this.fragment.getActivity().getApplication();
                        posDatabase1.loadGpwd(AppData.landModel.getStaffno());
                        posDatabase1.close();
                        intent = new Intent();
                        intent.putExtra("end", 2);
                        this.fragment.getActivity().setResult(-1, intent);
                        this.fragment.getActivity().finish();
                        return;
                    default:
                        return;
                }
            }
        } catch (Exception e2) {
            // The catch cleans up only while the fragment still has an activity, so a failure
            // after detaching stays silent.
            if (this.fragment.getActivity() != null) {
                if (this.fragment.loadingDialog.isShowing()) {
                    this.fragment.loadingDialog.dismiss();
                }
                Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.qtsb), Toast.LENGTH_LONG).show();
            }
        }
    }
}
