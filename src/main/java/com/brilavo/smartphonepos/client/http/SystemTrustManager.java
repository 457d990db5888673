/*
 * Checks server certificate chains against the platform's default trust store. checkServerTrusted
 * builds a TrustManagerFactory initialized with a null KeyStore, which selects the system
 * defaults. It then passes the chain to every trust manager the factory returns.
 */
package com.brilavo.smartphonepos.client.http;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class SystemTrustManager
		implements X509TrustManager
{

	public SystemTrustManager()
	{
	}

	@Override
	public void checkClientTrusted(X509Certificate chain[], String authType)
	{
	}

	@Override
	public void checkServerTrusted(X509Certificate chain[], String authType)
			throws CertificateException
	{
		try
		{
			TrustManagerFactory factory = TrustManagerFactory.getInstance("X509");
			factory.init((KeyStore)null);
			TrustManager trustManagers[] = factory.getTrustManagers();
			TrustManager managers[] = trustManagers;
			int count = managers.length;
			for(int i = 0; i < count; i++)
			{
				TrustManager manager = managers[i];
				X509TrustManager tm = (X509TrustManager)manager;
				tm.checkServerTrusted(chain, authType);
			}

		}
		catch(Exception e)
		{
			// Any failure is rethrown as a CertificateException, including a rejected chain or a
			// manager that is not an X509TrustManager.
			throw new CertificateException(e);
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers()
	{
		return null;
	}
}
