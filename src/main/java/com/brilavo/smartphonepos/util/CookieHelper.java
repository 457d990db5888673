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
	public static String buildSessionToken(String paramString,
			long paramLong) {
		String str1 = paramString
				+ new SimpleDateFormat("yyyy-MM-dd")
						.format(new Date(paramLong)) + "YOUR_TOKEN_SALT";
		String str2 = ""
				+ str1.hashCode();
		return ScreenUtil.md5(str2).toUpperCase();
	}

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

	public static void setLoginCookie(Context paramActivity,
			LandModel paramLandModel, String paramString1,
			String paramString2) {
		CookieSyncManager.createInstance(paramActivity);
		CookieManager localCookieManager = CookieManager.getInstance();
		Date localDate = new Date();
		Calendar localCalendar = Calendar.getInstance();
		localCalendar.setTimeInMillis(localDate.getTime());
		localCalendar.add(10, 720);

		List<String> list = new ArrayList<String>();
		list.add(buildSessionToken(paramLandModel.getUserid(),
				System.currentTimeMillis()));

		if (null != paramLandModel.getUserid()) {
			list.add(paramLandModel.getUserid());
		} else {
			list.add("null");
		}

		if (null != paramLandModel.getUsername()) {
			list.add(paramLandModel.getUsername());
		} else {
			list.add("null");
		}

		if (null != paramLandModel.getTshopid()) {
			list.add(paramLandModel.getTshopid());
		} else {
			list.add("null");
		}

		if (null != paramLandModel.getTshopname()) {
			list.add(paramLandModel.getTshopname());
		} else {
			list.add("null");
		}

		if (null != paramLandModel.getUmobile()) {
			list.add(paramLandModel.getUmobile());
		} else {
			list.add("null");
		}

		if (null != paramLandModel.getIsgeneral()) {
			list.add(paramLandModel.getIsgeneral());
		} else {
			list.add("null");
		}

		if (null != paramLandModel.getGeneralid()) {
			list.add(paramLandModel.getGeneralid());
		} else {
			list.add("null");
		}

		if (null != paramLandModel.getIsbuy()) {
			list.add(paramLandModel.getIsbuy());
		} else {
			list.add("null");
		}

		if (null != paramLandModel.getTerminalno()) {
			list.add(paramLandModel.getTerminalno());
		} else {
			list.add("null");
		}

		if (null != paramLandModel.getMachinecode()) {
			list.add(paramLandModel.getMachinecode());
		} else {
			list.add("null");
		}

		if (null != paramString1) {
			list.add(paramString1);
		} else {
			list.add("null");
		}

		if (null != paramString2) {
			list.add(paramString2);
		} else {
			list.add("null");
		}

		String str3 = "Ipos_ulk="
				+ URLEncoder.encode(joinWithSeparator(list)) + ";expires="
				+ localCalendar.getTime().toGMTString();

		localCookieManager.setAcceptCookie(true);
		localCookieManager.removeSessionCookie();
		CookieSyncManager.getInstance().startSync();

		localCookieManager.setCookie(AppData.serverUrl, str3);

		Logger.logInfo("msg", "createOK");
	}
}
