/*
 * Creates a new, empty, mutable list for HTTP name-value request parameters.
 */
package com.brilavo.smartphonepos.base;

import cz.msebera.android.httpclient.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public class ParamListFactory {
	
	public static List<NameValuePair> create(){
		return new ArrayList<NameValuePair>();
	}
	
}
