/*
 * Supplies fixed label strings and helpers that measure and pad text by column width. getStrLengt
 * counts two columns for a character whose UTF-8 form is three bytes and one column for any other.
 * The padding helpers subtract that width from a field of 2*count columns and return the gap as
 * spaces.
 */
package com.brilavo.smartphonepos.wifiprinter;

public class OrderMealConstant {
	public final static String TOTAL_AMOUNT2 = "总计";
	public final static String TOTAL_AMOUNT = "小计";
	public final static String AMOUNT = "金额";
	public final static String NUM = "数量";
	public final static String MEAL_NAME = "品名";
	public final static String MEAL_TITLE = "品名                数量    金额";
	public final static String DESK_NO = "台号：";
	public final static String ORDER_ID = "单号：";
	public final static String TIME = "时间：";
	public final static String DATE = "日期：";
	public final static String CUSTOM_NUM = "客数：";
	public final static String SERVICE_NAME = "服务员：";
	public final static String SERVICE_AMOUNT = "服务费";
	public final static String ADDRESS = "地址：";
	public final static String TEL = "电话：";

	/**
	 * A string wider than 2*count makes num negative, so the loop never runs and the result is
	 * empty.
	 */
	public static String getForNum(int count, String s) {
		int num = 2 * count - getStrLengt(s);
		StringBuffer b = new StringBuffer("");

		for (int i = 0; i < num; ++i) {
			b.append(" ");
		}

		return b.toString();
	}

	/**
	 * Builds a divider of exactly 32 dashes.
	 */
	public static String getHH() {
		StringBuffer c = new StringBuffer("");

		for (int i = 0; i < 32; ++i) {
			c.append("-");
		}

		return c.toString();
	}

	/**
	 * Spaces left after two strings share 2*count columns, clamped at zero: count 16 with widths 4
	 * and 6 gives 22.
	 */
	public static String getLeftNum(int count, String s1, String s2) {
		int num = 2 * count - getStrLengt(s1) - getStrLengt(s2);
		if (num < 0) {
			num = 0;
		}

		StringBuffer b = new StringBuffer("");

		for (int i = 0; i < num; ++i) {
			b.append(" ");
		}

		return b.toString();
	}

	/**
	 * Right-aligns s in 2*length columns: length 3 and "12" give four spaces, then "12". A wider s
	 * comes back unpadded.
	 */
	public static String getNumFormat(int length, String s) {
		int leghth = getStrLengt(s);
		StringBuffer b = new StringBuffer("");
		int num = 2 * length - leghth;

		for (int i = 0; i < num; ++i) {
			b.append(" ");
		}

		String res = b.append(s).toString();
		return res;
	}

	/**
	 * Returns 1 for ASCII digits, lowercase letters, space and the punctuation - . + / \ , ( ).
	 * Every other char, uppercase included, returns 2.
	 */
	public static float calStr(char tar) {
		if ((tar < 48 || tar > 57) && tar != 45 && tar != 46 && tar != 32 &&
				tar != 43 && tar != 47 && tar != 92 && tar != 44 &&
				tar != 40 && tar != 41 && (tar < 97 || tar > 122)) {
			float len = 2.0F;
			return len;
		}
		float len = 1.0F;
		return len;
	}

	public static int getStrLengt(String target) {
		float len = 0.0F;

		// A char whose encoding throws adds nothing to the width, so "品a" measures 2 + 1 = 3.
		for (int i = 0; i < target.length(); ++i) {
			try {
				int num = target.substring(i, i + 1).getBytes("UTF-8").length;
				if (num == 3) {
					len += 2.0F;
				} else {
					len += 1.0F;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return (int) len;
	}

}
