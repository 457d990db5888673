/*
 * Exchanges length-framed byte messages with a server over a plain TCP socket. init takes the
 * address and timeout from a CommuParams object, or reads them from commu.xml when none is given.
 * After that, connect opens the socket that send, receive and disconnect all share. Frames use a
 * two-byte big-endian length header unless Commu holds a data-process listener, in which case the
 * listener sets the header size, decodes the body length and builds outgoing frames. Each failure
 * is raised as a ConnectException with its own numeric code.
 */
package com.tormerix.commu;

import android.content.Context;

import com.tormerix.commu.define.CommuParams;
import com.tormerix.commu.exception.ConnectException;
import com.tormerix.commu.tools.DebugHelper;
import com.tormerix.commu.tools.XMLmanager;
import com.tormerix.language.LanguageUtils;
import com.tormerix.log.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

import lombok.SneakyThrows;

public class SocketConnection implements Connection {

	private Socket socket;
	private String ip;
	private int port;
	/**
	 * Held in seconds; every wait multiplies it by 1000, so a value of 5 allows 5000 ms for the
	 * connect and for each receive phase.
	 */
	private int timeout;
	/**
	 * A one-shot watchdog shared by startTimer and stopTimer; it is null whenever no send is being
	 * guarded.
	 */
	private Timer timer = null;
	private final static byte HEAD_BYTES = 2;

	/**
	 * Returns true only once the elapsed time is strictly greater than the limit.
	 */
	private boolean isTimeout(long startTime, int timeout) {
		long useTime = System.currentTimeMillis() - startTime;
		if (useTime > timeout) {
			return true;
		} else {
			return false;
		}
	}

	@SneakyThrows
	@Override
	public void init(Context cx, CommuParams parmas) {
		// The given parameters take precedence; commu.xml is read only when parmas is null.
		if (parmas != null) {
			LogUtil.i(SocketConnection.class, "直接从参数结构中初始化通讯参数");

			int type = parmas.getType();
			String ip = parmas.getIp();
			int port = parmas.getPort();
			int timeout = parmas.getTimeout();
			LogUtil.i(SocketConnection.class, "setCommuParams : type = " + type
					+ "" + ip + " port = " + port + " timeout = " + timeout);

			this.ip = parmas.getIp();
			this.port = parmas.getPort();
			this.timeout = parmas.getTimeout();
		} else {
			LogUtil.i(SocketConnection.class, "从XML中获取数据初始化通讯参数");
			XMLmanager xml = new XMLmanager();
			this.ip = xml.getNodeString(cx, "commu.xml", "ip");
			this.port = xml.getNodeInt(cx, "commu.xml", "port");
			this.timeout = xml.getNodeInt(cx, "commu.xml", "timeout");
		}
	}

	@Override
	public void connect() throws ConnectException {
		try {
			socket = new Socket();
			DebugHelper.d("SocketConnection", "------ <connect> [" + ip + " "
					+ port + "] timeout(" + timeout + "");
			// Code 1 means the connect failed or did not finish within timeout seconds.
			socket.connect(new InetSocketAddress(ip, port), timeout * 1000);
			DebugHelper.d("SocketConnection", "------ <connect> [" + ip + " "
					+ port + "] success");
		} catch (IOException e) {

			throw new ConnectException(1, LanguageUtils.getInstanse()
					.getLanguageString("", "Connection error"));

		}
	}

	@SneakyThrows
	@Override
	public byte[] receive() {
		InputStream in;
		try {
			in = socket.getInputStream();
			byte[] head;
			int recvLeng;

			// With no listener, the default framing is used: a 2-byte header carrying the body
			// length.
			if (Commu.getInstence().getDataProcessListener() == null) {
				recvLeng = 2;
				head = new byte[50];
				long startTime = System.currentTimeMillis();
				// Polls every 100 ms until the whole header is buffered, so the read below does
				// not block; code 4 is a timeout, code 5 an interrupted sleep.
				while (in.available() < recvLeng) {
					if (isTimeout(startTime, timeout * 1000)) {
						throw new ConnectException(
								4,
								LanguageUtils.getInstanse().getLanguageString(
										"", "Receive timeout"));
					}

					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						throw new ConnectException(5, LanguageUtils.getInstanse().getLanguageString("","Receiving interrupt"));
					}

				}
				// Masking stops sign extension. For example, bytes 0x01 0xC8 give 0x0100 | 200 =
				// 456, not a negative number.
				in.read(head, 0, recvLeng);
				// 两字节大端长度头
				int realRecvLeng = ((head[0] << 8) & 0x0000ff00)
						| (head[1] & 0x000000ff);
				DebugHelper.d("SocketConnection", "------ <recv> "
						+ realRecvLeng + "(bytes) to receive ------");
				startTime = System.currentTimeMillis();
				while (in.available() < realRecvLeng) {
					if (isTimeout(startTime, timeout * 1000)) {
						// Bytes that already arrived are discarded on timeout, so the next receive
						// does not begin partway through this frame.
						if (in.available() > 0) {
							in.read(new byte[in.available()]);
						}
						throw new ConnectException(
								4,
								LanguageUtils.getInstanse().getLanguageString(
										"", "Receive timeout"));
					}

					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						throw new ConnectException(5, LanguageUtils.getInstanse().getLanguageString("","Receiving interrupt"));
					}

				}
				byte[] dataRecv = new byte[realRecvLeng];
				int receiveLeng = in.read(dataRecv);
				DebugHelper.d("SocketConnection", "------ <recv> receive "
						+ receiveLeng + "(bytes) ------");
				DebugHelper.dumpHex("<recv>", dataRecv);
				return dataRecv;
			} else {
				// The listener states how many header bytes to wait for. That count must not
				// exceed the 50-byte head buffer.
				recvLeng = Commu.getInstence().getDataProcessListener()
						.getRecvDataLength();
				head = new byte[50];
				long startTime = System.currentTimeMillis();
				while (in.available() < recvLeng) {
					if (isTimeout(startTime, timeout * 1000)) {
						throw new ConnectException(
								4,
								LanguageUtils.getInstanse().getLanguageString(
										"", "Receive timeout"));
					}

					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						throw new ConnectException(5, LanguageUtils.getInstanse().getLanguageString("","Receiving interrupt"));
					}

				}
				in.read(head, 0, recvLeng);
				// The listener decodes the body length from the header bytes just read. The wait
				// and read below then follow the same path as the default framing.
				int realRecvLeng = Commu.getInstence()
						.getDataProcessListener().getRecvDataRealLength(head);
				DebugHelper.d("SocketConnection", "------ <recv> "
						+ realRecvLeng + "(bytes) to receive ------");
				startTime = System.currentTimeMillis();
				while (in.available() < realRecvLeng) {
					if (isTimeout(startTime, timeout * 1000)) {
						if (in.available() > 0) {
							in.read(new byte[in.available()]);
						}
						throw new ConnectException(
								4,
								LanguageUtils.getInstanse().getLanguageString(
										"", "Receive timeout"));
					}

					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						throw new ConnectException(5, LanguageUtils.getInstanse().getLanguageString("","Receiving interrupt"));
					}

				}
				byte[] revcBuf = new byte[realRecvLeng];
				int reveiveLength = in.read(revcBuf);
				DebugHelper.d("SocketConnection", "------ <recv> receive "
						+ reveiveLength + "(bytes) ------");
				DebugHelper.dumpHex("<recv>", revcBuf);
				return revcBuf;
			}
		} catch (IOException e) {

			throw new ConnectException(3, LanguageUtils.getInstanse()
					.getLanguageString("", "Receive IO error"));

		}
	}

	@SneakyThrows
	@Override
	public void send(byte[] data) {
		OutputStream out;
		try {
			out = socket.getOutputStream();
			if (Commu.getInstence().getDataProcessListener() == null) {

				// The frame is the length header followed by the payload. A 300-byte payload gets
				// header 0x01 0x2C, and only the low 16 bits of the length are kept.
				byte[] buff = new byte[HEAD_BYTES + data.length];
				// 两字节大端长度头
				byte[] head = { (byte) (data.length >> 8), (byte) data.length };
				System.arraycopy(head, 0, buff, 0, HEAD_BYTES);
				System.arraycopy(data, 0, buff, HEAD_BYTES, data.length);
				// The write is bracketed by the watchdog, so a write that blocks for 5 s ends with
				// an IOException, reported as code 2.
				startTimer(out);
				out.write(buff);
				stopTimer();
				DebugHelper.d("SocketConnection", "------ <send> " + buff.length + "(bytes) ------");

			} else {
				// The listener returns the complete frame, which is written exactly as it comes
				// back.
				byte[] buf = Commu.getInstence().getDataProcessListener()
						.DoSendLength(data);
				startTimer(out);
				out.write(buf);
				stopTimer();
				DebugHelper.d("SocketConnection", "------ <send> " + buf.length + "(bytes) ------");
			}
			// Only the unframed payload is dumped, not the header.
			DebugHelper.dumpHex("<send>", data);

		} catch (IOException e) {

			throw new ConnectException(2, LanguageUtils.getInstanse()
					.getLanguageString("", "Send the wrong"));

		}
	}

	@Override
	public void disconnect() throws ConnectException {
		try {
			// The socket is set to null in every case, so connect must be called again before any
			// further send or receive.
			if (socket.isConnected()) {
				this.socket.close();
			}

			socket = null;
			DebugHelper.d("SocketConnection", "------ <disconnect> [" + ip + " "
					+ port + "] ------");
		} catch (Exception e) {
			throw new ConnectException(6, LanguageUtils.getInstanse()
					.getLanguageString("关闭链接出错", "Close link error"));
		}
	}

	//开始发送调度器 5S后中断
	private void startTimer(final OutputStream out) {
		LogUtil.i(SSLSocketConnection.class, "-----startTimer-----");
		// A new watchdog is scheduled only when none is pending, and it fires once after 5000 ms.
		if (timer == null) {
			timer = new Timer();
			LogUtil.i(SSLSocketConnection.class, "-----timer非null-----");
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						// Closing a socket's output stream closes the socket as well, which aborts
						// the write in progress.
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					stopTimer();
				}
			}, 5000);
		}
	}

	// 停止发送调度器
	private void stopTimer() {
		LogUtil.i(SSLSocketConnection.class, "-----stopTimer-----");
		// Cancelling and clearing the timer lets the next send schedule a fresh watchdog.
		if (timer != null) {
			LogUtil.i(SSLSocketConnection.class, "-----timer非null-----");
			timer.cancel();
			timer = null;
		}
	}

}
