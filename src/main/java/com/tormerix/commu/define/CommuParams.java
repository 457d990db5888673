/*
 * Holds the settings for one communication: a type code, IP and port, a timeout in seconds, a URL,
 * an HTTPS flag with certificate text, and two parameter lists. Callers queue key/value pairs into
 * paramsBeans with addHttpParams, may reorder them with sortParams, then call initHttpParams to
 * append them to params as NameValuePair objects for getHttpCommuParams. Both list getters return
 * the fields themselves, so changes a caller makes to those lists change this object.
 */
package com.tormerix.commu.define;

import android.util.Log;

import com.tormerix.utils.SignHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommuParams {
	private int type = 0;
	private String ip = "192.168.0.1";
	private int port = 8888;
	private int timeout = 60;	// seconds
	// http param
	private List<NameValuePair> params = new ArrayList<NameValuePair>();// basic
																		// param.
	private List<paramsBean> paramsBeans = new ArrayList<paramsBean>(); // wait
																		// to
																		// add
																		// params.
	private String URL = null;
	private boolean ifSSL = false;//是否开启HTTPS协议标识
	private String cer = null;// 证书内容

	private void addHttpParam(String key, String value) {
		Log.d("----HTTPCOMMUTEST----","addParam");
		System.out.println("addParam");
		params.add(new BasicNameValuePair(key, value));
	}

	public void addHttpParams(String inputKey, String inputValue) {
		Log.d("----HTTPCOMMUTEST----","addParams");
		System.out.println("addParams");
		paramsBeans.add(new paramsBean(inputKey, inputValue));
	}

	/**
	 * Empties both lists, so pairs already copied into params and pairs still queued are all
	 * dropped.
	 */
	public void clearHttpParams() {
		Log.d("----HTTPCOMMUTEST----","clearParams");
		System.out.println("clearParams");
		params.clear();
		paramsBeans.clear();
	}

	public String getCer() {
		return cer;
	}

	public List<NameValuePair> getHttpCommuParams() {
		return params;
	}

	public List<paramsBean> getHttpParams() {
		return paramsBeans;
	}

	public boolean getIfSSL() {
		return ifSSL;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public int getTimeout() {
		return timeout;
	}

	public int getType() {
		return type;
	}

	public String getURL() {
		return URL;
	}

	/**
	 * 把 paramsBeans 中的参数加入 params.
	 */
	public void initHttpParams() {
		// 循环初始化paramsBeans
		String[] keys = new String[paramsBeans.size()];
		// Each call appends every queued pair to params without clearing either list, so calling
		// it twice puts each pair into params twice; clearHttpParams resets both.
		String[] values = new String[paramsBeans.size()];
		for (int i = 0; i < paramsBeans.size(); i++) {
			keys[i] = paramsBeans.get(i).GetKey();
			values[i] = paramsBeans.get(i).GetValue();
		}
		for (int i = 0; i < keys.length; i++) {
			this.addHttpParam(keys[i], values[i]);
		}

	}

	public void setCer(String cer) {
		this.cer = cer;
	}

	public void setIfSSL(boolean ifSSL) {
		this.ifSSL = ifSSL;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}


	/**
	 * 用 SignHelper 对 paramsBeans 中的参数排序.
	 */
	public void sortParams() {
		// 调用排序
		String[] keys = new String[paramsBeans.size()];
		String[] values = new String[paramsBeans.size()];
		for (int i = 0; i < paramsBeans.size(); i++) {
			keys[i] = paramsBeans.get(i).GetKey();
			values[i] = paramsBeans.get(i).GetValue();
		}
		// The queued pairs are rebuilt from the key and value arrays SignHelper returns, in the
		// order it returns them, pairing entries that share an index.
		SignHelper mH = new SignHelper(keys, values);
		keys = mH.getKeys();
		values = mH.getValues();
		// Clearing before the rebuild keeps paramsBeans from holding both the old and the
		// reordered pairs.
		paramsBeans.clear();
		for (int i = 0; i < keys.length; i++) {
			paramsBeans.add(new paramsBean(keys[i], values[i]));
		}
	}
}
