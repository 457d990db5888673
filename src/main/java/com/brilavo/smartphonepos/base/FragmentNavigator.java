/*
 * Contract for switching fragments by numeric id with an argument Bundle, with an animated
 * variant, and for going back.
 */
package com.brilavo.smartphonepos.base;

import android.os.Bundle;

public interface FragmentNavigator {
	
	public abstract void navigateTo(int fragmentId, Bundle b,int isNew);
	public abstract void navigateToAnimated(int fragmentId,
				Bundle b,int isNew,boolean shouldAddStack);
	public abstract void navigateBack ();
	
}
