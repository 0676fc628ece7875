/*
 * Converts between 1-based positions and letters or Chinese numerals.
 */
package elearning.util;

public class LetterNumeralUtil {

	public static int letterToNumeral(String s) {
		// Reads only the first character, and an empty string throws. Codes at or above 'a'
		// subtract 96, the rest subtract 64; 'C' (67) gives 3, and numeralToLetter(3, false)
		// reverses it.
		int result = s.charAt(0);
		if (result >= 'a')
			result -= 96;
		else
			result -= 64;
		return result;
	}

	public static String numeralToLetter(int temp, boolean isLowerCase) {
		char s;
		if (isLowerCase) {
			s = (char) (temp + 96);
		} else {
			s = (char) (temp + 64);
		}
		return String.valueOf(s);
	}

	public static String numeralToCHLetter(int temp) {
		String s;
		switch (temp) {
		case 1:
			s = "一";
			break;
		case 2:
			s = "二";
			break;
		case 3:
			s = "三";
			break;
		case 4:
			s = "四";
			break;
		case 5:
			s = "五";
			break;
		case 6:
			s = "六";
			break;
		case 7:
			s = "七";
			break;
		case 8:
			s = "八";
			break;
		case 9:
			s = "九";
			break;
		default:
			s = "";
			break;
		}
		return s;
	}
}
