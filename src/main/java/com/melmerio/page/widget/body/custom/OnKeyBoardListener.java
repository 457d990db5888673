package com.melmerio.page.widget.body.custom;

import android.view.View;

/**
 * Callback method interface
 */
public interface OnKeyBoardListener {
	/**
	 * When key inputed called
	 *
	 * @param target the keyboard view
	 * @param key the label of the pressed key
	 */
	void onKeyPressed(View target, String key);

	/**
	 * when input be completed,called
	 *
	 * @param pwd - the password inputed
	 */
	void onComplete(String pwd);

	/**
	 * when input canceled, called
	 */
	void onCancel();

	/**
	 * when input length is changed , called
	 *
	 * @param length - the length of inputed
	 */
	void onPinCountChanged(int length);
}
