/*
 * Small string helpers: null cleanup, kWh formatting of whole numbers, and a check for push alias
 * and tag strings.
 */
package com.alsaza.dianxiaobao.util;

import java.util.regex.Pattern;

public class StringUtils {

	// 别名、标签：1到40位，字母、数字、汉字及 _!@#$&*+=.|
	private static final Pattern VALID_TAG_ALIAS = Pattern.compile("^[\\u4E00-\\u9FA50-9a-zA-Z_!@#$&*+=.|]{1,40}$");

	/**
	 * 空值处理：null 或 "null" 返回空串
	 */
	public static String normalize(String s) {
		if (s == null || "null".equals(s)) {
			return "";
		}
		return s;
	}

	/**
	 * 整数电量：返回数值加 "kWh"，否则 "--"
	 */
	public static String formatInteger(String s) {
		// Whitespace is trimmed first, so " 12 " gives "12kWh". "1.5", "" and null all give "--",
		// the null case through the caught NullPointerException.
		try {
			return Long.parseLong(s.trim()) + "kWh";
		} catch (Exception e) {
			return "--";
		}
	}

	/**
	 * 校验推送别名、标签是否合法
	 */
	public static boolean isValid(String s) {
		return s != null && VALID_TAG_ALIAS.matcher(s).matches();
	}
}
