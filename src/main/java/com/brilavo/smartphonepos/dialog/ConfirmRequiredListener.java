/*
 * While the owner's buttons are shown, a click posts what 4031 with index and hint, then dismisses
 * the dialog, whatever value index holds.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Message;
import android.view.View;

class ConfirmRequiredListener	implements View.OnClickListener {
	
	final PrintResDialog owner;
	ConfirmRequiredListener(PrintResDialog pcd){
		owner = pcd;
	}
	
	@Override
	public void onClick(View v) {
		if(owner.showButtons){
			owner.handler.sendMessage(Message.obtain(owner.handler, 4031,owner.index,owner.index,owner.hint));
			owner.dismiss();
		}
	}
}
