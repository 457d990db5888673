package com.brilavo.smartphonepos.base;

import android.view.View.OnClickListener;

import com.brilavo.smartphonepos.model.PayOrderModel;

/**
 * Adds order display and a confirm dialog to the navigation contract, so one host serves both.
 */
public interface PayOrderView extends FragmentNavigator{
	/**
	 * 显示支付单界面
	 * @param requestId
	 * @param order
	 */
	public abstract void showPayOrder(int requestId,PayOrderModel order);
	/**
	 * 显示确定按钮提示框
	 * @param msg
	 * @param l
	 */
	public abstract void showConfirmDialog(String msg,OnClickListener l);
}
