/*
 * Pairs a row View with the text entered for it.
 */
package com.brilavo.smartphonepos.model;

import android.view.View;

public class OtherCashModel {

	/**
	 * Starts as an empty string, so getEditstr returns non-null text until it is set otherwise.
	 */
	private String editstr="";
	private View convertView;
	
	public View getConvertView() {
		return convertView;
	}
	public void setConvertView(View convertView) {
		this.convertView = convertView;
	}
	public String getEditstr() {
		return editstr;
	}
	public void setEditstr(String editstr) {
		this.editstr = editstr;
	}
	
	
}
