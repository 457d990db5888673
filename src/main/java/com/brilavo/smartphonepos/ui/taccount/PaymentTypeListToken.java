/*
 * Subclassing Gson's TypeToken captures List<PaymentTypeModel> as a generic type for parsing; the
 * token itself never uses the stored fragment.
 */
package com.brilavo.smartphonepos.ui.taccount;

import com.google.gson.reflect.TypeToken;
import com.brilavo.smartphonepos.model.PaymentTypeModel;

import java.util.List;

class PaymentTypeListToken extends TypeToken<List<PaymentTypeModel>> {

	final ChargeFragment fragment;
	
	PaymentTypeListToken(ChargeFragment fragment) {
		this.fragment = fragment;
	}
}
