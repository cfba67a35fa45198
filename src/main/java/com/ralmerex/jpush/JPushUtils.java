package com.ralmerex.jpush;

/**
 * Helpers for the push messages.
 */
public class JPushUtils {

	/**
	 * True for null, an empty string or one of blanks only.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
