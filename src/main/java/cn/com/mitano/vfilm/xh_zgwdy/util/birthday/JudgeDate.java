/*
 * Checks a date string by parsing it strictly with the pattern; null input, a bad pattern or any
 * parse failure gives false.
 */
package cn.com.mitano.vfilm.xh_zgwdy.util.birthday;

import java.text.SimpleDateFormat;

public class JudgeDate {

	/** 判断 date 是否符合 pattern; false for null */
	public static boolean isDate(String date, String pattern) {
		if (date == null)
			return false;
		try {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			// Non-lenient, so out-of-range fields fail; with "yyyy-MM-dd", "2021-02-30" returns
			// false.
			format.setLenient(false);
			format.parse(date);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
