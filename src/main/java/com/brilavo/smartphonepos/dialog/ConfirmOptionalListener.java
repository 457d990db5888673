/*
 * Click handler for the owner PrintResDialog. While its buttons are shown, it posts what 4031 with
 * index as both arguments and hint as the object. The dialog closes only when index is not -1.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Message;
import android.view.View;

class ConfirmOptionalListener	implements View.OnClickListener {
	final PrintResDialog owner;
	ConfirmOptionalListener(PrintResDialog pcd){
		owner = pcd;
	}
	@Override
	public void onClick(View v) {
		if(owner.showButtons){
			if(owner.index!=-1){
				owner.handler.sendMessage(Message.obtain(owner.handler, 4031,owner.index,owner.index,owner.hint));
				owner.dismiss();
			}else{
				owner.handler.sendMessage(Message.obtain(owner.handler, 4031,owner.index,owner.index,owner.hint));
			}
		}
	}
}
