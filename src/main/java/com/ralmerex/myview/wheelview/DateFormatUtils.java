package com.ralmerex.myview.wheelview;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * Date text checks for the date wheels.
 */
public class DateFormatUtils {

	/**
	 * Whether text is a real date in the given pattern (strict: 2024-02-30 is not).
	 */
	public static boolean isValidDate(String text, String pattern) {
		if (text == null || text.length() == 0) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		try {
			format.parse(text);
			ParsePosition position = new ParsePosition(0);
			format.parse(text, position);
			return position.getIndex() == text.length();
		} catch (ParseException e) {
			return false;
		}
	}
}
