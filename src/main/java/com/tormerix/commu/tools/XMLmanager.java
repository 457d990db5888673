/*
 * Reads configuration values from an XML file in the app's assets. getNodeString and getNodeInt
 * open the asset at the given path and hand the stream to getTagString or getTagInt, which
 * pull-parse the whole document for the text of a named element. Missing files, missing elements
 * and parse errors become InitException, rethrown through sneakyThrow so these methods declare no
 * checked exception. getCommuType separately maps a communication type name to a code from 0 to 5.
 */
package com.tormerix.commu.tools;

import android.content.Context;
import android.util.Xml;

import com.tormerix.commu.exception.InitException;
import com.tormerix.language.LanguageUtils;
import com.tormerix.log.LogUtil;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XMLmanager {

	/**
	 * @方法说明 读取string形式的node标签
	 * @param context 上下文环境
	 * @param path asset中的路径
	 * @param node 标签
	 * @return String
	 */
	public String getNodeString(Context context, String path, String node) {
		// Every failure, including the InitException thrown below, leaves through sneakyThrow, so
		// callers receive it unchanged without this method declaring it.
		try {
			InputStream is;
			try{
				is = context.getAssets().open(path);
			}catch(Exception e){
				throw new InitException(1, LanguageUtils.getInstanse().getLanguageString(
						"XML配置文件不存在", "The XML configuration file does not exist"));
			}
			try {
				String tag = getTagString(is, node);
				is.close();
				if(tag==null){
					throw new InitException(1, LanguageUtils.getInstanse().getLanguageString(
							"XML配置参数不存在", "XML configuration parameters do not exist"));
				}
				return tag;
			} catch (Exception e) {
				// Closing here covers failures inside getTagString, which skip the close above.
				try { is.close(); } catch (IOException ignored) { }
				throw new InitException(1, LanguageUtils.getInstanse().getLanguageString(
						"XML配置参数存在错误", "There are errors in the XML configuration parameters"));
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * @方法说明 读取int形式的node标签
	 * @param context 上下文环境
	 * @param path asset中的路径
	 * @param node 标签
	 * @return int
	 */
	public int getNodeInt(Context context, String path, String node) {
		try {
			InputStream is;
			try{
				is = context.getAssets().open(path);
			}catch(IOException  e){
				throw new InitException(0, LanguageUtils.getInstanse().getLanguageString(
						"XML配置文件不存在", "The XML configuration file does not exist"));
			}
			try {
				int tag = getTagInt(is, node);
				is.close();
				// -12345 is the not-found value getTagInt returns, so a node whose text is exactly
				// -12345 is reported as missing too.
				if(tag==-12345){
					throw new InitException(1, LanguageUtils.getInstanse().getLanguageString(
							"XML配置参数不存在", "XML configuration parameters do not exist"));
				}
				return tag;
			} catch (Exception e) {
				try { is.close(); } catch (IOException ignored) { }
				// Reusing the caught message keeps the missing-node text from above, and passes on
				// the NumberFormatException text when the node is not a number.
				throw new InitException(1, e.getMessage());
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * @方法说明 根据通讯类型字符串返回对应的常量
	 * @param u_type 通讯类型
	 * @return int
	 */
	public int getCommuType(String u_type) throws InitException{
		
		// Matching is exact and case-sensitive after trimming, so " http " gives 1 but "HTTP"
		// throws; a null argument throws NullPointerException.
		if(u_type.trim().equals("socket")){
			return 0;
		}
		else if(u_type.trim().equals("http")){
			return 1;
		}
		else if(u_type.trim().equals("bluetooth")){
			return 2;
		}
		else if(u_type.trim().equals("dial")){
			return 3;
		}
		else if(u_type.trim().equals("sound")){
			return 4;
		}
		else if(u_type.trim().equals("webservice")){
			return 5;
		}
		else{
			throw new InitException(1, LanguageUtils.getInstanse().getLanguageString(
					"未知通讯类型", "Unknown communication type"));
		}
	}
	
	/**
	 * @方法说明 读取string形式的tag
	 * @param is inputstream
	 * @param tag 标签
	 * @return string
	 */
	public String getTagString(InputStream is, String tag) throws IOException, XmlPullParserException{
		XmlPullParser mXPP = Xml.newPullParser();
		mXPP.setInput(is, "UTF-8");
		int event = mXPP.getEventType();
		String tagS = null;
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:

				break;
			case XmlPullParser.START_TAG:
				// The text kept is that of the event right after the matching start tag; a later
				// match overwrites it, so the last occurrence wins, and null is returned when
				// nothing matches.
				if (mXPP.getName().equals(tag)) {
					mXPP.next();
					tagS = mXPP.getText();
				}
				break;
			case XmlPullParser.END_TAG:

				break;
			case XmlPullParser.TEXT:

				break;
			}
			event = mXPP.next();
		}
		return tagS;
	}
	
	/**
	 * @方法说明 读取int形式的tag
	 * @param is inputstream
	 * @param tag 标签
	 * @return int
	 */
	public int getTagInt(InputStream is, String tag) throws IOException, XmlPullParserException{
		XmlPullParser mXPP = Xml.newPullParser();
		mXPP.setInput(is, "UTF-8");
		int event = mXPP.getEventType();
		String tagS = null;
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:

				break;
			case XmlPullParser.START_TAG:
				LogUtil.i(XMLmanager.class, "XmlPullParser.START_TAG = " + mXPP.getName());
				if (mXPP.getName().equals(tag)) {
					mXPP.next();
					tagS = mXPP.getText();
					LogUtil.i(XMLmanager.class, "tagInt = " + tagS);
				}
				break;
			case XmlPullParser.END_TAG:

				break;
			case XmlPullParser.TEXT:

				break;
			}
			event = mXPP.next();
		}
		// Integer.parseInt throws NumberFormatException on text that is not a plain integer, such
		// as " 8" with a leading space.
		if(tagS!=null)
			return Integer.parseInt(tagS);
		else
			return -12345;
	}

	/** 不声明受检异常地重新抛出 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call site, so the unchecked cast passes and
		// the original throwable is thrown as is; the method never returns, and callers write
		// throw before it only to end their code path.
		throw (T) thrown;
	}
}
