/*
 * Sends form-encoded POST requests over one process-wide HttpClient, which is built lazily on the
 * first getClient call. That call picks the TLS setup from AppData.useBundledCertificate: either a
 * context that trusts only a certificate read from the app's assets, or a TLSv1.2 context backed
 * by SystemTrustManager. Both setups go through HostVerifyingSocketFactory inside a pooled
 * connection manager. Each instance holds its own request and HttpContext; post replaces them and
 * cancel clears them.
 */
package com.brilavo.smartphonepos.client.http;

import android.content.Context;
import android.content.res.AssetManager;

import com.brilavo.smartphonepos.AppData;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.client.protocol.HttpClientContext;
import cz.msebera.android.httpclient.config.Registry;
import cz.msebera.android.httpclient.config.RegistryBuilder;
import cz.msebera.android.httpclient.conn.socket.ConnectionSocketFactory;
import cz.msebera.android.httpclient.conn.socket.PlainConnectionSocketFactory;
import cz.msebera.android.httpclient.conn.ssl.SSLConnectionSocketFactory;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.impl.conn.PoolingHttpClientConnectionManager;
import cz.msebera.android.httpclient.protocol.HttpContext;
import cz.msebera.android.httpclient.ssl.SSLContexts;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * 功能 说明 数据请求
 */
public class HttpRequester
{
	private HttpGet getRequest;
	private HttpPost postRequest;
	private HttpContext context;
	private String charset = "UTF-8";
	/**
	 * Shared by every instance and guarded by clientLock; after a successful build, later calls
	 * get the same client whatever Context they pass.
	 */
	private static HttpClient sharedClient;
	private static Object clientLock=new Object();
	public HttpRequester(String charset)
	{
		this.charset = charset;
		context = HttpClientContext.create();
	}
	
	public static HttpClient getClient(Context context,String charset){
		synchronized (clientLock) {
			if(sharedClient==null){
				try{
					SSLContext sslcontext=null;
					if(AppData.useBundledCertificate){
						sslcontext = createCertSslContext(context);
					}else{
						sslcontext = createDefaultSslContext();
					}
					Registry<ConnectionSocketFactory> socketFactoryRegistry=null;
					if(AppData.useBundledCertificate){
						HostVerifyingSocketFactory sslSocketFactory = new HostVerifyingSocketFactory(sslcontext,new String[]{"TLSv1.1","TLSv1.2"}, null, SSLConnectionSocketFactory.getDefaultHostnameVerifier());
						socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.INSTANCE).register("https", sslSocketFactory).build();
					}
					else
					{
						HostVerifyingSocketFactory sslSocketFactory = new HostVerifyingSocketFactory(sslcontext);
						socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.INSTANCE).register("https", sslSocketFactory).build();

					}
					PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
					//设置最大连接数
					connectionManager.setDefaultMaxPerRoute(20);
					connectionManager.setMaxTotal(200);
					KeepAliveStrategy keepAliveStrat = new KeepAliveStrategy();
					sharedClient = HttpClients.custom().setConnectionManager(connectionManager).setKeepAliveStrategy(keepAliveStrat).build();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			return sharedClient;
		}
	}
	
	public static SSLContext createCertSslContext(Context context)
	{
		SSLContext sslcontext=null;
		try {
			 CertificateFactory cf = CertificateFactory.getInstance("X.509");  
			 AssetManager am = context.getResources().getAssets();  
			   
			 InputStream caInput = new BufferedInputStream(am.open("ganzhou_2.cer"));  
			 Certificate ca;  
			 try {  
			 ca = cf.generateCertificate(caInput);  
			 } finally {  
			 caInput.close();  
			 }  
			   
			 // Create a KeyStore containing our trusted CAs  
			 KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());  
			 // Loading with null creates an empty keystore; setCertificateEntry would throw on a
			 // keystore that was never loaded.
			 keyStore.load(null, null);  
			 keyStore.setCertificateEntry("ca", ca);  
			   
			// Only trust material is loaded, so the context presents no client key; any exception
			// above makes this method return null.
			sslcontext = SSLContexts.custom().loadTrustMaterial(keyStore, null).build();
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return sslcontext;
	}
	
	public static SSLContext createDefaultSslContext() throws KeyManagementException, NoSuchAlgorithmException
	{
		SSLContext sslcontext;
		sslcontext = SSLContext.getInstance("TLSv1.2");
		// With null key managers and a null random source, init uses platform defaults; server
		// certificate checks go to SystemTrustManager.
		sslcontext.init(null, (new TrustManager[] {new SystemTrustManager()}), null);
		return sslcontext;
	}
	
	
	public String post(Context appContext, String https, List<? extends NameValuePair> params) throws IOException
	{
		StringBuffer buffer = new StringBuffer();
		postRequest = new HttpPost(https);
		applyTimeouts(postRequest);
		if (params != null){
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, charset);
			postRequest.setEntity(entity);
		}
		// A previous cancel sets context to null, so a new one is created before the request runs.
		if(context==null)
		{
			context = HttpClientContext.create();
		}
		HttpClient client = getClient(appContext, charset);
		HttpResponse response = client.execute(postRequest, context);
		// Only a 200 response has its body read; any other status returns an empty string without
		// throwing. For example, a 404 gives "" and HttpRequestTask still reports rt 0.
		if (response.getStatusLine().getStatusCode() == 200){
			String content = EntityUtils.toString(response.getEntity(), charset);
			buffer.append(content);
		}
		if(response.getEntity()!=null){
			// Consuming the entity returns the connection to the pool; for a 200 response,
			// toString has already read the entity.
			EntityUtils.consume(response.getEntity());//关闭连接

		}
		cancel();
		return buffer.toString();
	}
	
	/**
	 * Aborts whichever request is held and drops the context; exceptions and errors raised while
	 * aborting are caught here rather than passed to the caller.
	 */
	public void cancel(){
		try{
			if(getRequest != null){
				getRequest.abort();
				getRequest=null;
			}
			if(postRequest != null){
				postRequest.abort();
				postRequest=null;
			}
			context=null;
		}catch(Exception e){
			e.printStackTrace();
		}catch(Error e1){
			// errors raised while aborting are ignored
		}

	}
	
	/**
	 * 设置网络连接超时时间
	 * @param req
	 */
	public void applyTimeouts(HttpRequestBase req)
	{
		// All three limits are 15000 ms: the wait for a pooled connection, opening the connection,
		// and the wait between data packets while reading.
		req.setConfig(RequestConfig.custom().setConnectionRequestTimeout(15000)
	            .setConnectTimeout(15000)
	            .setSocketTimeout(15000).build());
	}
}
