/*
 * On click, posts what 4030 with index as both args. The object is hint when mode is 0 or index is
 * -1; otherwise it is mode, boxed as an Integer. The owner dialog closes only when index is not
 * -1.
 */
package com.brilavo.smartphonepos.dialog;

import android.os.Message;
import android.view.View;

class SelectIndexListener	implements View.OnClickListener {
	final PrintResDialog owner;
	SelectIndexListener(PrintResDialog pcd){
		owner = pcd;
	}
	@Override
	public void onClick(View v) {
		if(owner.index!=-1){
			if(owner.mode==0){
				owner.handler.sendMessage(Message.obtain(owner.handler, 4030,owner.index,owner.index,owner.hint));
			}else{				
				owner.handler.sendMessage(Message.obtain(owner.handler, 4030,owner.index,owner.index,owner.mode));
			}
			
			owner.dismiss();
		}else{
			owner.handler.sendMessage(Message.obtain(owner.handler, 4030,owner.index,owner.index,owner.hint));
		}
	}
};
