/*
 * Runs one form POST through an HttpRequester and packs the outcome into a ResultDataModel for
 * callers of ResultProvider. fetchResult sets rt to 1 at the start and changes it to 0 only after
 * post returns. If no network is reported, it returns early with a localized message. Each
 * exception type maps to its own string resource message. The finally block and stop both cancel
 * the requester, which aborts its request and clears its HTTP context.
 */
package com.brilavo.smartphonepos.client.http;

import android.content.Context;

import com.brilavo.smartphonepos.model.ResultDataModel;
import com.brilavo.smartphonepos.util.NetworkUtil2;
import com.brilavo.smartphonepos.util.LogUtil2;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.conn.HttpHostConnectException;

import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.List;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

/**
 * 功能 说明 数据请求任务
 */
public class HttpRequestTask implements
		com.brilavo.smartphonepos.net.ResultProvider
{
	private String charset = "UTF-8";
	private HttpRequester client;
	private List<? extends NameValuePair> params;

	public HttpRequestTask(String charset,List<? extends NameValuePair> params)
	{
		// A null or empty charset keeps UTF-8, which the requester then uses for the form entity
		// and for decoding the response.
		if (charset != null &&!charset.equals("")) {
			this.charset = charset;
		}
		this.params=params;
		this.client = new HttpRequester(this.charset);
	}

	@Override
	public ResultDataModel fetchResult(Context context,String requestUrl)
	{
		ResultDataModel res = new ResultDataModel();
		res.setRt(1);
		if (!NetworkUtil2.isNetworkAvailable(context, false)) {
			res.setMsg(context.getString(ResourceHelper.getStringId(context, "nonet")));
			return res;
		}
		try {
			String result = client.post(context, requestUrl, params);
			res.setResult(result);
			res.setRt(0);
		}catch (HttpHostConnectException e) {
			LogUtil2.log(context,requestUrl+":HttpHostConnectException");
			res.setMsg(context.getString(ResourceHelper.getStringId(context, "cantlinkserver1")));
			e.printStackTrace();
		}
		catch (SocketException e) {
			LogUtil2.log(context,requestUrl+":SocketException");
			res.setMsg(context.getString(ResourceHelper.getStringId(context, "cantlinkserver")));
			e.printStackTrace();
		} 
		catch (ConnectTimeoutException e) 
		{
			LogUtil2.log(context,requestUrl+":ConnectTimeoutException");
			res.setMsg(context.getString(ResourceHelper.getStringId(context, "linktimeout")));
			e.printStackTrace();
		} 
		catch (SocketTimeoutException e) 
		{
			LogUtil2.log(context,requestUrl+":SocketTimeoutException");
			res.setMsg(context.getString(ResourceHelper.getStringId(context, "linktimeout")));
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e) 
		{
			LogUtil2.log(context,requestUrl+":UnsupportedEncodingException");
			res.setMsg(context.getString(ResourceHelper.getStringId(context, "urlencodeerror")));
			e.printStackTrace();
		}
		catch (Exception e)
		{
			LogUtil2.log(context,requestUrl+":Exception");
			if(e.getStackTrace().length>0){
				LogUtil2.log(context,"errDetail:"+e.getStackTrace()[0].toString());
			}
			// With a stack trace, the message is the linkerror text, then e.toString(), a space
			// and the first frame; without a stack trace, it is only the text and e.toString().
			res.setMsg(e.getStackTrace().length>0?context.getString(ResourceHelper.getStringId(context, "linkerror"))+e.toString()+" "+e.getStackTrace()[0].toString():context.getString(ResourceHelper.getStringId(context, "linkerror"))+e.toString());
			e.printStackTrace(); 
		}finally{
			// Runs on every path; after a successful post, the requester has already cleared its
			// request, so this cancel finds nothing to abort.
			client.cancel();
		}
		return res;
	}

	@Override
	public void stop()
	{
		if(this.client!=null){
			client.cancel();
		}
	}
}
