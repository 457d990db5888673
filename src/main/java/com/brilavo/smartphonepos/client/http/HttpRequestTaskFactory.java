/*
 * Each create call builds a fresh HttpRequestTask, and with it a fresh HttpRequester, and every
 * task shares the params list given here. charset is never set, so every task uses UTF-8.
 */
package com.brilavo.smartphonepos.client.http;

import com.brilavo.smartphonepos.net.ProviderFactory;
import com.brilavo.smartphonepos.net.ResultProvider;

import cz.msebera.android.httpclient.NameValuePair;

import java.util.List;

/**
 * 功能 说明 数据请求生成构造类
 */
public class HttpRequestTaskFactory implements ProviderFactory
{
	private List<? extends NameValuePair> params;
	private String charset;
	
	public HttpRequestTaskFactory()
	{}
	
	public HttpRequestTaskFactory(List<? extends NameValuePair> params)
	{
		this.params=params;
	}

	@Override
	public ResultProvider create()
	{
		return new HttpRequestTask(charset,params);
	}
}
