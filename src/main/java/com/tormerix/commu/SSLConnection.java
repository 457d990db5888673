package com.tormerix.commu;

import android.content.Context;

import com.tormerix.commu.define.CommuParams;
import com.tormerix.commu.exception.ConnectException;
import com.tormerix.commu.exception.InitException;

/**
 * 通讯接口
 * 
 */
public interface SSLConnection {

	/**
	 * 初始化，主要设置通讯的参数
	 * 
	 * @param context
	 *            上下文环境 ， 目前可能只有socket会用到
	 * @param para
	 */
	public void init(Context context, CommuParams para) throws InitException;

	/**
	 * 根据设置的通讯参数，进行连接
	 */
	public void connect() throws ConnectException;

	/**
	 * 进行数据的发送
	 * 
	 * @param data
	 *            要发送的数据
	 */
	public void send(byte[] data);

	/**
	 * 从连接中接收数据
	 * 
	 * @return 返回收到的数据
	 */
	public byte[] receive();

	/**
	 * 断开连接，释放资源
	 * 
	 * @throws ConnectException
	 */
	public void disconnect() throws ConnectException;
}
