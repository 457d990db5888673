/*
 * Closes the owner LocationChooserDialog on click without posting any result to its handler.
 */
package com.brilavo.smartphonepos.dialog;

import android.view.View;

class LocationChooserCloseListener	implements View.OnClickListener {
	final LocationChooserDialog owner;
	LocationChooserCloseListener(LocationChooserDialog pcd){
		owner = pcd;
	}
	
	@Override
	public void onClick(View v) 
	{
    	owner.dismiss();
	}
};
