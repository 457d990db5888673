/*
 * Runs a request/response exchange over HTTP POST, a plain socket or an SSL socket. The transport
 * comes from a CommuParams object or, when none is set, from the commu.xml configuration.
 * dataCommu checks its inputs, resolves the type and SSL flag, and initialises the chosen
 * connection on the caller's thread. It then starts a worker thread that connects, sends, receives
 * and disconnects. Socket progress reaches the shared CommuListener as status 0 to 4 (init,
 * connecting, connected, sent, data received), and failures arrive as error codes.
 */
package com.tormerix.commu;

import android.content.Context;
import android.util.Log;

import com.tormerix.commu.define.CommuListener;
import com.tormerix.commu.define.CommuParams;
import com.tormerix.commu.define.DataProcessListener;
import com.tormerix.commu.exception.ConnectException;
import com.tormerix.commu.exception.InitException;
import com.tormerix.commu.tools.XMLmanager;
import com.tormerix.language.LanguageUtils;
import com.tormerix.log.LogUtil;

/**
 * 通讯类，通信连接的总控类
 * 
 */
public class Commu {

	private static final String TAG = "tormerix.sdk.commu";

	// 实例
	private static Commu instance = null;
	// 回调监听类
	private CommuListener listener = null;
	// Socket通讯连接
	private Connection socket = null;
	// SSLSocket通讯连接
	private SSLConnection SSLsocket = null;
	// HTTPPost协议通讯连接
	private HttpPostCommu httpPostCommu = null;
	// 通讯线程对象
	private Thread threadComm = null;
	// 配置的通讯类型
	private int commuType = 999;
	// 接受到的返回信息
	private byte[] resp = null;
	// 通讯参数类
	private CommuParams commuparams = null;
	// 数据处理类
	private DataProcessListener processListener = null;
	//网络传输是否采用安全SSL
	private boolean ifSSL = false;
	//证书信息
	private String cer = null;
	//是否继续接收
	private boolean ifContinueRecv = false;

	/**
	 * 获得单例模式类
	 * 
	 * @return 单例
	 */
	public static Commu getInstence() {
		// Creates the single instance on first call, and later calls return the same object, so
		// every caller shares the listener, parameters and thread state.
		if (instance == null) {
			instance = new Commu();
		}
		return instance;
	}

	/**
	 * 设置数据处理监听
	 * 
	 * @param processListener
	 */
	public void setDataProcessListener(DataProcessListener processListener) {
		this.processListener = processListener;
	}

	/**
	 * 返回数据处理监听
	 * 
	 * @return
	 */
	public DataProcessListener getDataProcessListener() {
		return processListener;
	}

	/**
	 * Socket通讯，接收消息
	 */
	private void Recv() 
	{
		// Reports the received bytes as status 4. If ContinueRecv set the flag meanwhile, for
		// example from the OnStatus callback, it clears the flag and recurses for one more
		// receive, so each extra read needs another ContinueRecv call.
		resp = socket.receive();
		notifyStatus(4, resp);
		if(ifContinueRecv == true)
		{
			ifContinueRecv = false;
			Recv();
		}
	}
	
	/**
	 * SSLSocket通讯，接收消息
	 */
	private void RecvSSL() 
	{
		// Same receive loop as Recv, but on the SSL connection field.
		resp = SSLsocket.receive();
		notifyStatus(4, resp);
		if(ifContinueRecv == true)
		{
			ifContinueRecv = false;
			RecvSSL();
		}
	}
	/**
	 * 调用HttpPost通讯
	 */
	private void dataCommuHttpPost() 
	{
		threadComm = new Thread(new Runnable() {
			@Override
			public void run() {
				// HttpPostCommu gets the listener directly, so its callbacks do not pass through
				// notifyStatus or notifyErrorCode.
				httpPostCommu.dataCommu(commuparams, listener);
			}
		});
		threadComm.start();
	}

	/**
	 * Socket通讯，通讯流程，先建立socket连接，然后发送，然后接收，然后断开连接
	 * 
	 * @param senddata
	 */
	private void dataCommuSocket(final byte[] senddata) {
		// The worker keeps its own connection; a later dataCommu call replaces only the field.
		final Connection socket = this.socket;
		threadComm = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Status 1 comes before connect, 2 after connect and 3 after send. A
					// ConnectException ends the sequence and is reported as an error.
					notifyStatus(1, null);
					socket.connect();
					notifyStatus(2, null);
					socket.send(senddata);
					notifyStatus(3, null);
					Recv();
				} catch (ConnectException e) {
					notifyErrorCode(e.getErrorCode(), e.getMessage());
				}
				finally
				{
					try {
						// Runs on success and on failure, after the last receive, including any
						// reads requested through ContinueRecv.
						socket.disconnect();
					} catch (ConnectException e) {
						notifyErrorCode(e.getErrorCode(), e.getMessage());
					}
				}
			}
		});
		threadComm.start();
	}
	
	/**
	 * SSL counterpart of dataCommuSocket, with the same status order and the same disconnect in
	 * finally.
	 */
	private void dataCommuSocketSSL(final byte[] senddata) {
		final SSLConnection SSLsocket = this.SSLsocket;
		threadComm = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					notifyStatus(1, null);
					SSLsocket.connect();
					notifyStatus(2, null);
					SSLsocket.send(senddata);
					notifyStatus(3, null);
					RecvSSL();
				} catch (ConnectException e) {
					notifyErrorCode(e.getErrorCode(), e.getMessage());
				}
				finally
				{
					try {
						SSLsocket.disconnect();
					} catch (ConnectException e) {
						notifyErrorCode(e.getErrorCode(), e.getMessage());
					}
				}
			}
		});
		threadComm.start();
	}
	/**
	 * 设置通讯参数
	 * 
	 * @param commuparams 通讯参数类
	 */
	public void setCommuParams( CommuParams commuparams ) 
	{
		this.commuparams = commuparams;
		// Passing null makes the next dataCommu fall back to commu.xml, which then needs a
		// non-null context.
		if( this.commuparams != null )
		{
			int mType = commuparams.getType();
			String mip = commuparams.getIp();
			int mport = commuparams.getPort();
			int mTimeout = commuparams.getTimeout();
			LogUtil.i(Commu.class, "setCommuParams : type = "+mType
					+" ip = "+mip+" port = "+mport+" timeout = "+mTimeout);
		}
	}

	/**
	 * 通讯函数，启动通讯过程
	 * 
	 * @param context 上下文环境
	 * @param sendByte 要发送的数据
	 * @param _listener 监听通讯信息
	 */
	public synchronized void dataCommu(final Context context, final byte[] sendByte,	final CommuListener _listener)
	{
		// Nothing is reported here because there may be no listener. A context is needed only when
		// parameters are absent, since it is used to read commu.xml.
		if (_listener == null || (commuparams == null && context == null) )
		{
			Log.e(TAG, "未设置回调监听或者没有办法获取到通讯参数，无法继续");
			return;
		}
		
		listener = _listener;
		
		if( threadComm != null )
		{
			threadComm.isAlive();
		}
		//检测是否有通讯参数实体类
		if( commuparams == null )
		{
			//没有获取到参数，通过xml读取配置
			LogUtil.i(Commu.class, "参数为空，读取xml文件");
			try {
				XMLmanager mXMLmanager = new XMLmanager();
				// If any XML step throws, error 10 is reported, but execution still reaches the
				// switch with the previous commuType. That value starts as 999, so the first call
				// then lands in the unsupported-type branch.
				String type = mXMLmanager.getNodeString(context, "commu.xml", "type");
				mXMLmanager = new XMLmanager();
				commuType = mXMLmanager.getCommuType(type);
				LogUtil.e(Commu.class, "commuType = "+commuType);
				mXMLmanager = new XMLmanager();
				// A positive node value such as 1 selects SSL, while 0 or a negative value selects
				// a plain socket.
				ifSSL = (mXMLmanager.getNodeInt(context, "commu.xml", "ifSSL")>0);
				LogUtil.e(Commu.class, "ifSSL = "+ifSSL);
			} catch (Exception e) {
				notifyErrorCode(10, e.getMessage());
			}
		}
		else
		{
			//获取到参数实体，直接使用
			LogUtil.i(Commu.class, "参数不为空，直接使用");
			commuType = commuparams.getType();
			ifSSL = commuparams.getIfSSL();
			LogUtil.i(Commu.class, "commuType = "+commuType);
			LogUtil.i(Commu.class, "ifSSL = "+ifSSL);
		}
		
		//检测通讯类型，一般是Socket和http
		switch (commuType) 
		{
			case 1:
				httpPostCommu = new HttpPostCommu();
				// HTTP needs explicit parameters with a URL and both HTTP parameter sets, so type
				// 1 read from commu.xml (commuparams null) ends in error 2.
				if( commuparams == null || commuparams.getURL() == null || commuparams.getHttpParams() == null || commuparams.getHttpCommuParams() == null )
				{
					notifyErrorCode(2, 
							LanguageUtils.getInstanse().getLanguageString("URL或者http参数未设置", 
									"The URL or HTTP parameter is not set "));
					break;
				}
				dataCommuHttpPost();
				break;
			case 0:
				if(ifSSL == false)
				{
					LogUtil.i(Commu.class, "socket通讯");
					socket = new SocketConnection();
					try {
						// Status 0 is sent on the caller's thread before init. If init throws, the
						// error is reported and no worker thread starts.
						notifyStatus(0, null);
						socket.init(context, commuparams);
					} catch (InitException e) {
						notifyErrorCode(e.getErrorCode(), e.getMessage());
						return;
					}
					dataCommuSocket( sendByte );
				}
				else
				{
					LogUtil.i(Commu.class, "SSL socket通讯");
					SSLsocket = new SSLSocketConnection();
					try {
						notifyStatus(0, null);
						SSLsocket.init(context, commuparams);
					} catch (InitException e) {
						notifyErrorCode(e.getErrorCode(), e.getMessage());
						return;
					}
					dataCommuSocketSSL( sendByte );
				}
				break;
			// Any type other than 0 or 1, including the initial 999, reports error 10.
			default:
			case 2:
			case 3:
			case 4:
				notifyErrorCode(10, 
						LanguageUtils.getInstanse().getLanguageString("通讯类型不支持", "Communication types are not supported"));
				break;
		}
		return;
	}

	/**
	 * 回调错误码给上层
	 * 
	 * @param code 错误码
	 * @param errorMessage 错误信息
	 */
	private synchronized void notifyErrorCode(int code, String errorMessage) 
	{
		// Synchronized on the instance like dataCommu, so a worker's callback waits while a
		// dataCommu call holds the lock.
		if (listener != null){
			listener.OnError(code, errorMessage);
		}
	}

	/**
	 * 回调通讯状态给上层
	 * 
	 * @param status 状态
	 * @param data 数据
	 */
	private synchronized void notifyStatus(int status, byte[] data)
	{

		if (listener != null)
		{
			listener.OnStatus(status, data);
		}
	}
	
	/**
	 * 继续接收数据
	 */
	public void ContinueRecv()
	{
		// Only sets a flag, which is read when the current receive returns and is consumed by a
		// single extra receive.
		ifContinueRecv = true;
	}
	
	/**
	 * 强制停止掉通信线程
	 */
	public void ForceStopThread()
	{
		// Interrupts only a live worker and then clears the field, while a finished thread stays
		// referenced.
		if( threadComm != null && threadComm.isAlive() == true )
		{
			threadComm.interrupt();
			threadComm = null;
		}
	}

}
