/*
 * Chooses between a Chinese and an English string based on the current resource locale, and can
 * force the app's resource locale to Chinese, English or the default. init must be called on the
 * lazily created singleton first. Until then both locale methods catch the resulting
 * NullPointerException and log a hint.
 */
package com.tormerix.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.tormerix.log.LogUtil;

import java.util.Locale;

/**
 * 只有中英两种语言可供切换，<br>
 * 使用LanguageUtils语言工具类之前需要先调用{@link LanguageUtils#init init()} 方法进行初始化<br>
 * 
 */
public class LanguageUtils {
	private static LanguageUtils languageUtils = null;

	private LanguageUtils() {
	}

	/**
	 * 获取LanguageUtils语言工具类的实例对象 ，使用当前工具类之前必须先调用当前方法的{@link LanguageUtils#init init()}
	 * 方法进行初始化
	 */
	public static LanguageUtils getInstanse() {
		synchronized (LanguageUtils.class) {
			if (languageUtils == null) {
				languageUtils = new LanguageUtils();
			}
		}
		return languageUtils;
	}

	/** 自动语言 */
	public final static int AUTO_LANGUAGE = 0;
	/** 中文 */
	public final static int CHINESE_LANGUAGE = 1;
	/** 英语 */
	public final static int ENGLISH_LANGUAGE = 2;
	/**
	 * 当前语言<br>
	 * 1 是中文<br>
	 * 2 是英语<br>
	 */
	private int LANGUAAGE_STATE;

	/**
	 * 获取当前语言,默认中文
	 */
	private int getLanguage() {
		try {
			Locale l = context.getResources().getConfiguration().locale;
			String language = l.getLanguage().toString();
			// Only zh and en are told apart; any other language, such as fr, maps to Chinese (1).
			if (language.equals("zh")) {
				// 中文
				LogUtil.e(getClass(), "当前系统语言为中文");
				LANGUAAGE_STATE = CHINESE_LANGUAGE;

			} else if (language.equals("en")) {
				// 英文
				LogUtil.e(getClass(), "The current system language is English");
				LANGUAAGE_STATE = ENGLISH_LANGUAGE;
			} else {
				LANGUAAGE_STATE = CHINESE_LANGUAGE;
				LogUtil.e(getClass(), "当前系统语言为默认");
			}
		} catch (NullPointerException e) {
			LogUtil.i(LanguageUtils.class, "LanguageUtils未初始化，请先调用LanguageUtils.getInstanse().init(context);进行初始化");
		}

		// Before init this returns the stored value: 0 at first, which getLanguageString treats as
		// Chinese.
		return LANGUAAGE_STATE;
	}

	private Context context;

	/**
	 * 初始化语言工具类，使用当前工具类之前必须先调用当前方法进行初始化
	 * 
	 * <pre>
	 * 例：
	 * <code>{@code LanguageUtils.getInstanse().init(context);}</code>
	 * </pre>
	 * 
	 * @param context
	 *            当前有效的上下文对象
	 */
	public void init(Context context) {
		this.context = context;

	}

	/**
	 * 设置使用当前语言
	 * 
	 * @param languageType
	 *            AUTO_LANGUAGE = 0;<br>
	 *            CHINESE_LANGUAGE = 1;<br>
	 *            ENGLISH_LANGUAGE = 2;<br>
	 */
	public void setLanguage(int languageType) {
		Locale myLocale = null;
		try {
			Resources resources = context.getResources();
			Configuration config = resources.getConfiguration();
			switch (languageType) {

			// AUTO_LANGUAGE (0) and any other value besides 1 and 2 use
			// Locale.getDefault().
			case CHINESE_LANGUAGE:

				myLocale = Locale.CHINA;

				break;
			case ENGLISH_LANGUAGE:

				myLocale = Locale.ENGLISH;

				break;
			default:

				myLocale = Locale.getDefault();

				break;
			}

			config.locale = myLocale;
			// Updating the resource configuration also changes what getLanguage reads, so after
			// setLanguage(2) getLanguageString returns en_s.
			resources.updateConfiguration(config, null);
		} catch (NullPointerException e) {
			LogUtil.i(LanguageUtils.class, "LanguageUtils未初始化，请先调用LanguageUtils.getInstanse().init(context);进行初始化");
		}
	}

	/**
	 * 根据当前语言返回不同的字符串
	 * 
	 * @param ch_s
	 *            中文字符串
	 * @param en_s
	 *            英文字符串
	 */
	public String getLanguageString(String ch_s, String en_s) {
		String str = "";

		// The locale is read again on every call, so a system or setLanguage change takes effect
		// at once.
		int language = getLanguage();
		switch (language) {
		case CHINESE_LANGUAGE:
			str = ch_s;
			break;

		case ENGLISH_LANGUAGE:
			str = en_s;
			break;

		default:
			str = ch_s;
			break;
		}

		return str;
	}

}
