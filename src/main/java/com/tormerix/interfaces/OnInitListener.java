package com.tormerix.interfaces;

/**
 * Told when the service layer has (re)built its device binders.
 */
public interface OnInitListener {
	void onSucc();
}
