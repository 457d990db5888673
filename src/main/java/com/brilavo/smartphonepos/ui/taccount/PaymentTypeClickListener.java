/*
 * Turns a tap on a payment type into a ChargePayFragment. It picks the amount, refuses empty,
 * malformed or zero amounts with a toast, and otherwise replaces the main container with the pay
 * screen. The step is added to the back stack, so going back returns to the list.
 */
package com.brilavo.smartphonepos.ui.taccount;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.brilavo.smartphonepos.model.PaymentTypeModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.ToastUtil;

class PaymentTypeClickListener implements AdapterView.OnItemClickListener {

	final ChargeFragment fragment;
	
	PaymentTypeClickListener(ChargeFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		String amount;
		// 模式为0时取输入的金额，否则取购买金额
		if(fragment.mode == 0){
			// Mode 0 takes the typed, trimmed amount; any other mode converts the fragment's money
			// field to text.
			amount = fragment.amountInput.getText().toString().trim();
		} else {
			amount = fragment.money + "";
		}
		if(TextUtils.isEmpty(amount)){
			ToastUtil.show(fragment.getActivity(), fragment.getResources().getString(R.string.inputmemmoney));
			return;
		}
		// 正则表达式，如果金额不符合要求，提示并不继续给后台传数据
		if (!amount.matches("[0-9]+\\.{0,1}[0-9]{0,2}")) {
			// The pattern requires leading digits, at most one dot and at most two fraction
			// digits. So '12.5' and '12.' pass, while '.5' and '1.234' fail.
			ToastUtil.show(fragment.getActivity(),
					fragment.getResources().getString(R.string.moneyerror));
			return;
		}
		// Zero forms such as '0.' or '0.00' pass the pattern, so they are caught here instead.
		if(Double.parseDouble(amount) == 0){
			ToastUtil.show(fragment.getActivity(),
					fragment.getResources().getString(R.string.moneyerror));
			return;
		}

		// 选中一种方式后，显示对应的二维码界面
		Fragment payFragment = new ChargePayFragment();
		Bundle args = new Bundle();
		args.putString("tag", ((PaymentTypeModel) fragment.paymentTypes.get(position)).getPmt_tag());
		args.putString("amount", amount);
		args.putString("fragment", "pay");
		// The buy flag is put only when availableAmount is non-zero; otherwise the key is absent
		// from the arguments.
		if(0 != fragment.availableAmount){
			args.putBoolean("buy", true);
		}
		payFragment.setArguments(args);
		FragmentTransaction ft = fragment.getActivity().getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.main, payFragment);
		ft.addToBackStack(null);
		ft.commit();
	}
}
