package elearning.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import elearning.entity.StudyStatusManager;

/**
 * Date and time texts for display and for the servers.
 */
public class DateUtil {

	private static String format(String pattern, long millis) {
		// A new SimpleDateFormat on each call, because the class is not thread-safe. It uses the
		// device's default time zone.
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	/** "yyyy-MM-dd" */
	public static String getDateFromMillis(long millis) {
		return format("yyyy-MM-dd", millis);
	}

	/** "yyyy-MM-dd HH:mm:ss", the form ParseDate.parse and the servers read. */
	public static String getDateTimeFromMillis(long millis) {
		return format("yyyy-MM-dd HH:mm:ss", millis);
	}

	/** "HH:mm" */
	public static String getTimeFromMillis(long millis) {
		return format("HH:mm", millis);
	}

	/** "yyyy-MM-dd HH:mm" from seconds since 1970. */
	public static String getTimeFromSecond(long seconds) {
		return format("yyyy-MM-dd HH:mm", seconds * 1000);
	}

	/** Same text as StudyStatusManager.longToTimeSpan (argument in milliseconds). */
	public static String longToTimeSpan(long time) {
		return StudyStatusManager.longToTimeSpan(time);
	}

	/** Milliseconds to "mm:ss", e.g. 65000 gives "01:05". */
	public static String transSecond2Minute(int millis) {
		// Sub-second remainders are dropped, e.g. 65999 also gives "01:05".
		int seconds = millis / 1000;
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * Server date "/Date(1400000000000)/" or "/Date(1400000000000+0800)/" to milliseconds; plain
	 * digits are read as they are. Anything unreadable gives 0.
	 */
	public static long transServerData2Long(String date) {
		if (date == null) {
			return 0;
		}
		// Without '(' indexOf gives -1, so start is 0 and plain digits parse from the front.
		int start = date.indexOf('(') + 1;
		int end = start;
		// One leading minus is allowed for dates before 1970. The digit scan then stops at a '+'
		// offset, which is ignored.
		if (end < date.length() && date.charAt(end) == '-') {
			end++;
		}
		while (end < date.length() && Character.isDigit(date.charAt(end))) {
			end++;
		}
		try {
			return Long.parseLong(date.substring(start, end));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
