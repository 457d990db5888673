/*
 * Turns a communication progress code into display text: codes 0 to 4, INIT_COMMU through FINISH,
 * each pass a Chinese and an English message to LanguageUtils, whose getLanguageString returns the
 * string used.
 */
package com.tormerix.commu.define;

import com.tormerix.language.LanguageUtils;

/**
 * @ClassName: CommuStatus
 * @Description: 接受通讯的回调结果码
 */
public class CommuStatus {

	/**
	 * @Fields INIT_COMMU 初始化通讯
	 */
	public final static int INIT_COMMU = 0;
	
	/**
	 * @Fields CONNECTING 正在连接服务器
	 */
	public final static int CONNECTING = 1;
	
	/**
	 * @Fields SENDING 正在发送数据
	 */
	public final static int SENDING = 2;
	
	/**
	 * @Fields RECVING 正在接收数据
	 */
	public final static int RECVING = 3;
	
	/**
	 * @Fields FINISH 通讯完成
	 */
	public final static int FINISH = 4;

	public static String getStatusMsg(int status) {

		switch (status) {
		case INIT_COMMU:
			return LanguageUtils.getInstanse().getLanguageString("初始化通讯",
					"Initialization communication");

		case CONNECTING:
			return LanguageUtils.getInstanse().getLanguageString("正在连接服务器",
					"The server is being connected");

		case SENDING:
			return LanguageUtils.getInstanse().getLanguageString("正在发送数据",
					"Sending data");

		case RECVING:
			return LanguageUtils.getInstanse().getLanguageString("正在接收数据",
					"Receiving data");

		case FINISH:
			return LanguageUtils.getInstanse().getLanguageString("通讯完成",
					"Communications to complete");

		// Any other code, negative or above 4, gets the unknown-state text rather than an
		// exception.
		default:
			return LanguageUtils.getInstanse().getLanguageString("未知状态",
					"Unknown state");
		}
	}

}
