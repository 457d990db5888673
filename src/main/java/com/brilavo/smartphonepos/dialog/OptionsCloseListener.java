/*
 * Dismisses the owner OptionsDialog on click; no option callback is made.
 */
package com.brilavo.smartphonepos.dialog;

import android.view.View;

class OptionsCloseListener implements View.OnClickListener {
	final OptionsDialog owner;
	OptionsCloseListener(OptionsDialog pcd){
		owner = pcd;
	}
	
	@Override
	public void onClick(View v) 
	{
    	owner.dismiss();
	}
}
