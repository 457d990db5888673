package com.tormerix.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored text form of a key's owner list: the items joined by ','.
 */
public class StringListConvert {

	public static String ListToString(List<Object> list) {
		StringBuilder sb = new StringBuilder();
		for (Object o : list) {
			if (sb.length() > 0) sb.append(',');
			sb.append(String.valueOf(o));
		}
		return sb.toString();
	}

	public static List<Object> StringToList(String s) {
		List<Object> list = new ArrayList<Object>();
		if (s == null || s.isEmpty()) return list;
		for (String item : s.split(",")) {
			list.add(item);
		}
		return list;
	}
}
