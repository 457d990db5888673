/*
 * Handles presses on the picture buttons of the payment grid, where each payment has two buttons.
 * Before opening SubmitPicActivity it records the pressed button and the supplement flag on the
 * fragment. It then uses the payment id as the request code, which onActivityResult matches to
 * store the result.
 */
package com.brilavo.smartphonepos.ui.account.auth;

import android.content.Intent;
import android.widget.ImageButton;

import com.brilavo.smartphonepos.adapter.PaymentGridAdapter;
import com.brilavo.smartphonepos.sxnx.R;

class PictureButtonListener implements PaymentGridAdapter.OnPaymentButtonListener {

	final PaymentItemListener owner;
	
	PictureButtonListener(PaymentItemListener owner) {
		this.owner = owner;
	}
	
	// even positions pick the agreement picture, odd positions the supplement picture
	// type 20: the picture screen uploads it itself and returns its address as "data"
	@Override
	public void onButtonClick(int position, ImageButton imageButton) {
		
		owner.fragment.clickedButton = imageButton;
		Intent intent = new Intent(owner.fragment.getActivity(), SubmitPicActivity.class);
		// Position 4 maps to payment 4/2 = 2 as its agreement picture, and position 5 maps to
		// (5-1)/2 = 2 as its supplement picture.
		if (position % 2 == 0) {
			intent.putExtra("name", owner.fragment.getString(R.string.agreement_, owner.fragment.payments.get(position/2).getPmt_name()));
			owner.fragment.isSupplement = false;
			intent.putExtra("supplyment", false);
			intent.putExtra("type", 20);
			intent.putExtra("pic", "");
			// Integer.parseInt needs a numeric payment id; any other id throws
			// NumberFormatException before the screen opens.
			owner.fragment.startActivityForResult(intent, Integer.parseInt(owner.fragment.payments.get(position/2).getPmt_id()));
		}
		else {
			intent.putExtra("name", owner.fragment.getString(R.string.supplyment, owner.fragment.payments.get((position-1)/2).getPmt_name()));
			owner.fragment.isSupplement = true;
			intent.putExtra("supplyment", true);
			intent.putExtra("type", 20);
			intent.putExtra("pic", "");
			owner.fragment.startActivityForResult(intent, Integer.parseInt(owner.fragment.payments.get((position-1)/2).getPmt_id()));
		}
	}

}
