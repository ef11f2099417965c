package com.valvivel.util;

import java.util.regex.Pattern;

public class StringUtil {

	// 11 digits starting with 1 and a valid second digit (3-9)
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	// user name: 2 to 16 Chinese characters, letters, digits or '_'
	private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]{2,16}$");
	// comment text: Chinese characters, letters, digits, white space and common ASCII / Chinese punctuation
	private static final Pattern ITP = Pattern.compile(
			"^[\\u4e00-\\u9fa5A-Za-z0-9\\s\\p{Punct}，。！？、；：“”‘’（）《》【】…—～·]+$");

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isMobileNum(String s) {
		return s != null && MOBILE.matcher(s).matches();
	}

	public static boolean checkName(String name) {
		return name != null && NAME.matcher(name).matches();
	}

	public static boolean isValidStringContainItp(String s) {
		return s != null && ITP.matcher(s).matches();
	}
}
