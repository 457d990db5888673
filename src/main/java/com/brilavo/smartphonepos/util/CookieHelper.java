/*
 * Writes the login cookie that web content sends to AppData.serverUrl, and can wipe all cookies.
 * setLoginCookie joins a daily token with the user, shop and terminal fields using "++",
 * URL-encodes the result and stores it as Ipos_ulk with a 30-day expiry.
 */
package com.brilavo.smartphonepos.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.LandModel;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CookieHelper {
	/**
	 * The seed combines the user id, the calendar day of timeMillis in the device's time zone and
	 * a fixed suffix, so the token changes at local midnight; the seed's String hashCode, as
	 * decimal text, is hashed by ScreenUtil.md5 and upper-cased. A null userId enters the seed as
	 * "null".
	 */
	public static String buildSessionToken(String userId,
			long timeMillis) {
		String seed = userId
				+ new SimpleDateFormat("yyyy-MM-dd")
						.format(new Date(timeMillis)) + "YOUR_TOKEN_SALT";
		String hash = ""
				+ seed.hashCode();
		return ScreenUtil.md5(hash).toUpperCase();
	}

	/**
	 * Separators go only between items: [a, b, c] gives "a++b++c", one item gives itself, and an
	 * empty list gives an empty string.
	 */
	public static String joinWithSeparator(List<String> list) {
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i));
			if (i != list.size() - 1) {
				sb.append("++");
			}
		}
		return sb.toString();
	}

	public static void clearCookies(Context context) {
		CookieSyncManager.createInstance(context);
		android.webkit.CookieManager.getInstance().removeAllCookie();
		return;
	}

	public static void setLoginCookie(Context context,
			LandModel landModel, String pfid,
			String pfname) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		Date now = new Date();
		Calendar expires = Calendar.getInstance();
		expires.setTimeInMillis(now.getTime());
		// 720 hours puts the expiry 30 days ahead.
		expires.add(Calendar.HOUR, 720);

		// The order is fixed for whoever reads the cookie: token, ten model fields, then pfid and
		// pfname, with each null written as the text "null".
		List<String> list = new ArrayList<String>();
		list.add(buildSessionToken(landModel.getUserid(),
				System.currentTimeMillis()));

		if (null != landModel.getUserid()) {
			list.add(landModel.getUserid());
		} else {
			list.add("null");
		}

		if (null != landModel.getUsername()) {
			list.add(landModel.getUsername());
		} else {
			list.add("null");
		}

		if (null != landModel.getTshopid()) {
			list.add(landModel.getTshopid());
		} else {
			list.add("null");
		}

		if (null != landModel.getTshopname()) {
			list.add(landModel.getTshopname());
		} else {
			list.add("null");
		}

		if (null != landModel.getUmobile()) {
			list.add(landModel.getUmobile());
		} else {
			list.add("null");
		}

		if (null != landModel.getIsgeneral()) {
			list.add(landModel.getIsgeneral());
		} else {
			list.add("null");
		}

		if (null != landModel.getGeneralid()) {
			list.add(landModel.getGeneralid());
		} else {
			list.add("null");
		}

		if (null != landModel.getIsbuy()) {
			list.add(landModel.getIsbuy());
		} else {
			list.add("null");
		}

		if (null != landModel.getTerminalno()) {
			list.add(landModel.getTerminalno());
		} else {
			list.add("null");
		}

		if (null != landModel.getMachinecode()) {
			list.add(landModel.getMachinecode());
		} else {
			list.add("null");
		}

		if (null != pfid) {
			list.add(pfid);
		} else {
			list.add("null");
		}

		if (null != pfname) {
			list.add(pfname);
		} else {
			list.add("null");
		}

		String cookie = "Ipos_ulk="
				+ URLEncoder.encode(joinWithSeparator(list)) + ";expires="
				+ expires.getTime().toGMTString();

		cookieManager.setAcceptCookie(true);
		// Session cookies are cleared before the persistent login cookie is set.
		cookieManager.removeSessionCookie();
		CookieSyncManager.getInstance().startSync();

		cookieManager.setCookie(AppData.serverUrl, cookie);

		Logger.logInfo("msg", "createOK");
	}
}
