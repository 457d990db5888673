/*
 * Tells the pooled HTTP client how long, in milliseconds, an idle connection may be reused.
 */
package com.brilavo.smartphonepos.client.http;

import com.brilavo.smartphonepos.AppData;

import cz.msebera.android.httpclient.HeaderElement;
import cz.msebera.android.httpclient.HeaderElementIterator;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.conn.ConnectionKeepAliveStrategy;
import cz.msebera.android.httpclient.message.BasicHeaderElementIterator;
import cz.msebera.android.httpclient.protocol.HTTP;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * Keeps a pooled connection alive for the time the server's Keep-Alive header gives, else for
 * AppData.defaultTimeout seconds.
 */
class KeepAliveStrategy implements ConnectionKeepAliveStrategy {
	@Override
	public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
		// Walks each element of every Keep-Alive header. For "timeout=5, max=100" the timeout
		// element gives 5000 ms.
		HeaderElementIterator it = new BasicHeaderElementIterator(response.headerIterator(HTTP.CONN_KEEP_ALIVE));
		while (it.hasNext()) {
			HeaderElement he = it.nextElement();
			if ("timeout".equalsIgnoreCase(he.getName()) && he.getValue() != null) {
				// A timeout that is not a number is skipped and the search goes on, so a bad value
				// falls through to the default.
				try {
					return Long.parseLong(he.getValue()) * 1000L;
				} catch (NumberFormatException ignore) {
				}
			}
		}
		// For example, a defaultTimeout of 30 gives 30000 ms.
		return AppData.defaultTimeout * 1000L;
	}
}
