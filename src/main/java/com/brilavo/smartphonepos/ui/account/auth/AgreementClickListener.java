/*
 * Click handler that opens the user agreement screen from the payment step, passing the extra
 * "register" as false and starting it through the fragment.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.content.Intent;
import android.view.View;

import com.brilavo.smartphonepos.ui.account.register.UserAgreementActivity;

class AgreementClickListener implements View.OnClickListener {

	final PaymentFragment fragment;

	AgreementClickListener(PaymentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(fragment.getActivity(), UserAgreementActivity.class);
		intent.putExtra("register", false);
		fragment.startActivity(intent);
	}
}
