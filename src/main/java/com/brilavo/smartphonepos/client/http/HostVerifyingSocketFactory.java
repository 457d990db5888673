/*
 * Supplies the HTTPS socket factory that HttpRequester registers. It opens TLS sockets from a
 * given SSLContext and returns no socket whose session fails the platform's default hostname
 * check. connectSocket builds and connects a fresh socket itself: it limits the socket to TLSv1.1
 * and TLSv1.2 and sets the SNI host name before the handshake. createLayeredSocket lets the
 * library add TLS over an existing socket and then applies the same hostname check. Both
 * constructors keep the SSLContext so that connectSocket can draw sockets from it.
 */
package com.brilavo.smartphonepos.client.http;

import android.annotation.TargetApi;

import com.brilavo.smartphonepos.util.Logger;

import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.conn.ssl.SSLConnectionSocketFactory;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

public class HostVerifyingSocketFactory extends SSLConnectionSocketFactory {

	private  SSLContext sslContext;
    /**
     * Only connectSocket uses this list; the supportedProtocols given to the four-argument
     * constructor go to the superclass and do not change it.
     */
    private  String[] protocols = new String[]{"TLSv1.1","TLSv1.2"};

	public HostVerifyingSocketFactory(SSLContext sslContext) {
		super(sslContext);

		this.sslContext=sslContext;
	}

	public HostVerifyingSocketFactory(
            final SSLContext sslContext, 	final String[] supportedProtocols, final String[] supportedCipherSuites, final HostnameVerifier hostnameVerifier) {
		super(sslContext, supportedProtocols, supportedCipherSuites, hostnameVerifier);
		this.sslContext=sslContext;
	}

	@Override
	public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpContext context) throws IOException {
		Logger.logInfo("haha","connectSocket");
		// A new socket is taken from the stored context on every call; the socket argument is read
		// only for its read timeout below.
		Socket sock = sslContext.getSocketFactory().createSocket();
		try {
			if (socket != null) {
				sock.setSoTimeout(socket.getSoTimeout());
			}
			if (localAddress != null) {
				sock.bind(localAddress);
			}
			// If the platform rejects this protocol list, the exception is printed and the
			// connection goes on without it.
			try{
				((SSLSocket) sock).setEnabledProtocols(protocols);
			}catch (Exception e) {
				e.printStackTrace();
			}
			try{
				// enable SNI where the platform socket supports it
				Method m=  ((SSLSocket) sock).getClass().getMethod("setHostname", String.class);
				m.invoke((SSLSocket)sock, host.getHostName());
				Logger.logInfo("haha","sslSetHostNameOk:"+host.getHostName());
			}catch (Exception e) {
				Logger.logInfo("haha","sslSetHostNameFailed:"+e);
			}
			sock.connect(remoteAddress, connectTimeout);
			SSLSocket ssl = (SSLSocket) sock;
			// Forcing the handshake here makes certificate and hostname failures happen inside
			// this method, where the catch below closes the socket.
			ssl.startHandshake();
			SSLSession session = ssl.getSession();
			if (session == null) {
				throw new SSLException("Cannot verify SSL socket without session");
			}
			// The platform default verifier is used here whatever verifier was passed to the
			// constructor.
			HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
			if (!hv.verify(host.getHostName(), session)) {
				throw new SSLPeerUnverifiedException("Cannot verify hostname: " + host.getHostName());
			}
			return sock;
		} catch (IOException e) {
			// Any IOException, including the SSL exceptions thrown above, closes the half-built
			// socket before it propagates.
			sock.close();
			throw e;
		}
	}


	@Override
	@TargetApi(17)
	public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {

		// Delegates to super for layering, then verifies the resulting session.
		Socket layered = super.createLayeredSocket(socket, target, port, context);
		// After the superclass returns the layered socket, its session is checked against target
		// with the platform default verifier.
		SSLSession session = ((SSLSocket) layered).getSession();
		if (session == null) {
			throw new SSLException("Cannot verify SSL socket without session");
		}
		HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
		if (!hv.verify(target, session)) {
			throw new SSLPeerUnverifiedException("Cannot verify hostname: " + target);
		}

		return layered;
	}
	@Override
	public Socket createSocket(HttpContext context) throws IOException {
		return super.createSocket(context);
	}

	@Override
	protected void prepareSocket(SSLSocket socket) throws IOException {
		super.prepareSocket(socket);
	}
}
