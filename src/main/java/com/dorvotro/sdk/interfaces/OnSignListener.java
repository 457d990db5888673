package com.dorvotro.sdk.interfaces;

import com.dorvotro.sdk.models.SignResult;

public interface OnSignListener extends BaseInterface {

	/**
	 * 交易完成后通知UI结果
	 *
	 * @param code    交易结果代码
	 * @param message 交易结果信息
	 * @param result  签到结果
	 */
	void onFinish(String code, String message, SignResult result);

}
