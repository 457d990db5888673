/*
 * Gson type token that captures Map<String, String>, so JSON can be parsed into string maps with
 * the generic type kept.
 */
package com.brilavo.smartphonepos.ui.consume.cancel;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class ExternalStringMapTypeToken extends TypeToken<Map<String, String>> {
	final CancleTradeFragment fragment;

	ExternalStringMapTypeToken(CancleTradeFragment cancleTradeFragment) {
		this.fragment = cancleTradeFragment;
	}
}
