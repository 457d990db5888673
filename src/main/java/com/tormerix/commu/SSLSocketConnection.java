package com.tormerix.commu;

import android.content.Context;

import com.tormerix.commu.define.CommuParams;
import com.tormerix.commu.exception.ConnectException;
import com.tormerix.commu.tools.XMLmanager;
import com.tormerix.language.LanguageUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import lombok.SneakyThrows;

/**
 * The SSL form of SocketConnection: the same 2-byte length framing over a TLS socket made by the
 * platform's default SSL socket factory.
 */
public class SSLSocketConnection implements SSLConnection {

	private SSLSocket socket;
	private String ip;
	private int port;
	private int timeout;

	@Override
	public void init(Context context, CommuParams params) {
		if (params != null) {
			ip = params.getIp();
			port = params.getPort();
			timeout = params.getTimeout();
		} else {
			XMLmanager xml = new XMLmanager();
			ip = xml.getNodeString(context, "commu.xml", "ip");
			port = xml.getNodeInt(context, "commu.xml", "port");
			timeout = xml.getNodeInt(context, "commu.xml", "timeout");
		}
	}

	@Override
	public void connect() throws ConnectException {
		try {
			socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
			socket.connect(new InetSocketAddress(ip, port), timeout * 1000);
			socket.setSoTimeout(timeout * 1000);
			socket.startHandshake();
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(ip, socket.getSession())) {
				socket.close();
				throw new SSLPeerUnverifiedException("Hostname mismatch: " + ip);
			}
		} catch (IOException e) {
			throw new ConnectException(1, LanguageUtils.getInstanse().getLanguageString("连接错误", "Connection error"));
		}
	}

	@SneakyThrows
	@Override
	public void send(byte[] data) {
		try {
			OutputStream out = socket.getOutputStream();
			byte[] buff = new byte[2 + data.length];
			buff[0] = (byte) (data.length >> 8);
			buff[1] = (byte) data.length;
			System.arraycopy(data, 0, buff, 2, data.length);
			out.write(buff);
			out.flush();
		} catch (IOException e) {
			throw new ConnectException(2, LanguageUtils.getInstanse().getLanguageString("发送错误", "Send the wrong"));
		}
	}

	@SneakyThrows
	@Override
	public byte[] receive() {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			int len = in.readUnsignedShort();
			byte[] data = new byte[len];
			in.readFully(data);
			return data;
		} catch (java.net.SocketTimeoutException e) {
			throw new ConnectException(4, LanguageUtils.getInstanse().getLanguageString("接收超时", "Receive timeout"));
		} catch (IOException e) {
			throw new ConnectException(3, LanguageUtils.getInstanse().getLanguageString("接收错误", "Receive IO error"));
		}
	}

	@Override
	public void disconnect() throws ConnectException {
		try {
			if (socket != null) socket.close();
			socket = null;
		} catch (IOException e) {
			throw new ConnectException(6, LanguageUtils.getInstanse().getLanguageString("关闭链接出错", "Close link error"));
		}
	}
}
