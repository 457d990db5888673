/*
 * Handles results of raw byte printing for the owning PrintController. A finished job closes the
 * progress dialog, then either reports success to uiHandler or shows an error dialog. Messages
 * 4031 and 4032 drop the pending data and forward their text. Message 4030 prints the kept
 * printData again. printData is shared with the owner and stays set until a success or a 4031/4032
 * message.
 */
package com.brilavo.smartphonepos.print2;

import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;

import com.brilavo.smartphonepos.dialog.PrintResDialog;
import com.brilavo.smartphonepos.sxnx.R;

class PrintResultHandler extends Handler {

    private final PrintController owner;

    PrintResultHandler(PrintController controller) {
        this.owner = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 13:
                if (msg.arg1 == 1) {
                    // The dialog is closed before obj is checked, so a null obj still clears the
                    // screen and then ends the handling.
                    if (this.owner.dialog != null && this.owner.dialog.isShowing()) {
                        this.owner.dialog.dismiss();
                    }
                    if (msg.obj == null) {
                        return;
                    }
                    // obj must hold an integer as text; any other value throws
                    // NumberFormatException.
                    int ret = Integer.parseInt(msg.obj.toString());
                    if (ret == 7) {
                        if (this.owner.uiHandler != null) {
                            // printData is only released when uiHandler exists; without uiHandler
                            // it stays available for a 4030 reprint.
                            this.owner.printData.clear();
                            this.owner.printData = null;
                            this.owner.uiHandler.sendMessage(this.owner.uiHandler.obtainMessage(4368, 0, 0, this.owner.activity.getString(R.string.dycg)));
                        }
                    } else if (ret == 8) {
                        // printData is left untouched here, since the 4030 case below prints it
                        // again.
                        PrintResDialog aDialog = new PrintResDialog(this.owner.activity, R.style.dialogstyle2,
                                this.owner.printResultHandler);
                        aDialog.setIndex(1);
                        aDialog.setContent("", new SpannableString(this.owner.activity.getString(R.string.mispos_print_err)),
                                true);
                        aDialog.show();
                    }
                }
                break;
            case 4031:
            case 4032:
                // printData is dropped whatever arg1 is; only arg1 1 also forwards obj's text with
                // arg1 1 to uiHandler.
                this.owner.printData.clear();
                this.owner.printData = null;
                if(msg.arg1==1){
                    if(this.owner.uiHandler != null) {
                        this.owner.uiHandler.sendMessage(this.owner.uiHandler.obtainMessage(4368, 1, 0, msg.obj.toString()));
                    }
                }
                break;
            case 4030:
                if(msg.arg1==1){
                    // The data kept from the failed attempt is resent as job kind 1.
                    this.owner.startBytesPrint(this.owner.printData, 1);
                }
                break;
            default:
                break;
        }
    }


}
