/*
 * Serializable holder of a single int useType, alongside a set of named int command codes.
 */
package com.brilavo.smartphonepos.model;

import java.io.Serializable;

/**
 * 
 * 功能描述：订单信息
 *
 */
public class OrderItem implements Serializable {
	/**
	 * Fixed so that serialized copies keep reading back after compatible class changes; changing
	 * it breaks reading older ones.
	 */
	private static final long serialVersionUID = 4093362896548174779L;

	public final static int COMMAND_UPDATE_APP=0x01;

	public final static int COMMAND_INSTALL_OK=0x06;

	public final static int SEND_PAY_DATA=0x03;

	public final static int CHECK_ERR_TRADE=0x09;

	public final static int DOWN_APP_URL=0x0a;


	public final static int INSTALL_APP_OK=0x0b;

	public final static int GET_PAY_LIST=0x0c;

	public final static int GET_SYSTEM_TIME=0x0d;

	/**
	 * 初始化店铺信息
	 */
	public final static int INIT_SHOP_INFO=0x0f;

	/**
	 * 蓝牙切换
	 */
	public final static int SWITCH_BLUETOOTH_SERVICE=0x10;

	/**
	 * 通知异步接口返回成功
	 */
	public final static int NOTIFY_CALLBACK=0x12;

	/**
	 * The setter stores any int; the constant values above are all distinct, so they can serve as
	 * switch cases.
	 */
	private int useType;

	public final int getUseType() {
		return this.useType;
	}

	public final void setUseType(int value) {
		this.useType = value;
	}
}
