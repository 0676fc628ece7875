/*
 * Turns a timestamp string into a short relative phrase in Chinese. parse tries three formats in
 * turn and returns the input unchanged if none match. It then compares the calendar fields with
 * now one by one, not the total elapsed time. Within the same year and under eight days apart it
 * returns phrases such as today, yesterday, hours or minutes ago. Otherwise it returns the date
 * reformatted, with minutes kept unless the input was a bare date.
 */
package elearning.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ParseDate {
	public static String parse(String dateOrTime) {
		boolean isDate = false;
		Calendar now = Calendar.getInstance();
		Calendar cal = (Calendar) now.clone();
		DateFormat df;
		Date theDate = null;
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// The order matters: full date-time first, then the Chinese date-time form, and the
			// bare date last. Only the last form sets isDate, which later drops the time of day.
			theDate = df.parse(dateOrTime);
		} catch (ParseException e) {
			df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
			try {
				theDate = df.parse(dateOrTime);
			} catch (ParseException e1) {
				df = new SimpleDateFormat("yyyy-MM-dd");
				try {
					theDate = df.parse(dateOrTime);
					isDate = true;
				} catch (ParseException e2) {
					e2.printStackTrace();
					return dateOrTime;
				}
			}
		}
		cal.setTime(theDate);

		// Each difference uses a single field. A time of 10:50 compared with 11:10 gives btwHours
		// 1 and so "1小时前", even though only 20 minutes have passed.
		int btwYears = now.get(Calendar.YEAR) - cal.get(Calendar.YEAR);
		int btwDays = now.get(Calendar.DAY_OF_YEAR)
				- cal.get(Calendar.DAY_OF_YEAR);

		int btwHours = now.get(Calendar.HOUR_OF_DAY)
				- cal.get(Calendar.HOUR_OF_DAY);

		int btwMinutes = now.get(Calendar.MINUTE) - cal.get(Calendar.MINUTE);

		int btwSeconds = now.get(Calendar.SECOND) - cal.get(Calendar.SECOND);
		String resultStr = null;
		if (!isDate) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			resultStr = format.format(theDate);
		} else {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			resultStr = format.format(theDate);
		}
		// Only same-year times fewer than eight days back get a relative phrase; later dates keep
		// the formatted string.
		if (btwYears == 0 && btwDays < 8) {
			if (isDate) {
				if (btwDays == 0) {
					resultStr = "今天";
				} else if (btwDays == 1) {
					resultStr = "昨天";
				} else if (btwDays == 2) {
					resultStr = "前天";
				} else {
					resultStr = new StringBuilder(String.valueOf(btwDays))
							.append("天前").toString();
				}
			} else {
				if (btwDays == 0) {
					if (btwHours > 0) {
						resultStr = new StringBuilder(String.valueOf(btwHours))
								.append("小时前").toString();
					} else {
						// Reached when the hour difference is zero or negative. Over 30 minutes
						// gives the half-hour phrase, 1 to 30 gives minutes, and otherwise the
						// seconds difference is shown.
						if (btwMinutes > 30) {
							resultStr = "半小时前";
						} else if (btwMinutes > 0) {
							resultStr = new StringBuilder(
									String.valueOf(btwMinutes)).append("分钟前")
									.toString();
						} else {
							resultStr = new StringBuilder(
									String.valueOf(btwSeconds)).append("秒前")
									.toString();
						}
					}
				} else if (btwDays == 1) {
					// Hour and minute are appended unpadded, so 09:05 shows as 9:5.
					resultStr = new StringBuilder("昨天  ")
							.append(cal.get(Calendar.HOUR_OF_DAY)).append(":")
							.append(cal.get(Calendar.MINUTE)).toString();
				} else if (btwDays == 2) {
					resultStr = new StringBuilder("前天  ")
							.append(cal.get(Calendar.HOUR_OF_DAY)).append(":")
							.append(cal.get(Calendar.MINUTE)).toString();
				} else {
					resultStr = new StringBuilder(String.valueOf(btwDays))
							.append("天前").toString();
				}
			}
		}
		return resultStr;
	}
}
