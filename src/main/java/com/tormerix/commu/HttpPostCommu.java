package com.tormerix.commu;

import com.tormerix.commu.define.CommuListener;
import com.tormerix.commu.define.CommuParams;
import com.tormerix.language.LanguageUtils;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends the parameters of a CommuParams as a form POST to its URL and reports the reply body
 * through the listener with the same status codes as the socket session.
 */
public class HttpPostCommu {

	public void dataCommu(CommuParams params, CommuListener listener) {
		HttpURLConnection conn = null;
		try {
			listener.OnStatus(1, null);
			StringBuilder body = new StringBuilder();
			if (params.getHttpCommuParams() != null) {
				for (NameValuePair p : params.getHttpCommuParams()) {
					if (body.length() > 0) body.append('&');
					body.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
				}
			}
			conn = (HttpURLConnection) new URL(params.getURL()).openConnection();
			conn.setConnectTimeout(params.getTimeout() * 1000);
			conn.setReadTimeout(params.getTimeout() * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.connect();
			listener.OnStatus(2, null);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			listener.OnStatus(3, null);
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) reply.write(buf, 0, n);
			}
			listener.OnStatus(4, reply.toByteArray());
		} catch (Exception e) {
			listener.OnError(3, LanguageUtils.getInstanse().getLanguageString("HTTP通讯失败:", "HTTP communication failed: ")
					+ e.getMessage());
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
