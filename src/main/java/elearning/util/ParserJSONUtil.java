/*
 * Reads typed values from an org.json JSONObject, giving a default instead of failing when a key
 * is absent. Each getter checks has(key), fetches the value as a string with getString, and treats
 * the literal text "null" as absent. Only then does it parse the string to the target type. A
 * present value that does not parse still throws.
 */
package elearning.util;

import java.sql.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ParserJSONUtil {

	/**
	 * 功能：判断json中是否存在key
	 */
	public static boolean hasKey(String key, JSONObject jsonObject)
			throws Exception {
		return jsonObject.has(key);
	}

	/**
	 * 功能：解析json字符串
	 */
	public static String getString(String key, JSONObject jsonObject)
			throws JSONException {
		// Stays empty when the key is missing or its value reads as "null", so callers get ""
		// rather than null.
		String value = "";

		if (jsonObject.has(key)) {
			String result = jsonObject.getString(key);
			if (!result.equals("null")) {
				value = result;
			}
		}
		return value;
	}
	
	/**
	 * 功能：解析int
	 */
	public static int getInt(String key, JSONObject jsonObject) throws Exception {
		return getInt(key, jsonObject, 0);
	}

	/**
	 * 功能：解析int
	 */
	public static int getInt(String key, JSONObject jsonObject, int defaultValue) throws Exception {
		int value = defaultValue;

		if (jsonObject.has(key)) {
			String result = jsonObject.getString(key);
			if (!result.equals("null")) {
				// The value is parsed as a double and then truncated, so decimal text works: "3.9"
				// gives 3 and "-2.5" gives -2.
				value = (int)Double.parseDouble(result);
			}
		}
		return value;
	}

	/**
	 * 功能：解析boolean
	 */
	public static boolean getBoolean(String key, JSONObject jsonObject)
			throws Exception {
		boolean value = false;

		if (jsonObject.has(key)) {
			String result = jsonObject.getString(key);
			if (!result.equals("null")) {
				value = Boolean.parseBoolean(result);
			}
		}
		return value;
	}

	/**
	 * 功能：解析boolean
	 */
	public static Boolean getNullableBoolean(String key, JSONObject jsonObject)
			throws Exception {
		Boolean value = null;

		if (jsonObject.has(key)) {
			String result = jsonObject.getString(key);
			if (!result.equals("null")) {
				// Unlike getBoolean, a missing or "null" value gives null, so callers can tell
				// unset from false; any text other than "true", in any case, gives false.
				value = Boolean.parseBoolean(result);
			}
		}
		return value;
	}

	/**
	 * 功能：解析Long
	 */
	public static long getLong(String key, JSONObject jsonObject) throws Exception {
		long value = 0;
		if (jsonObject.has(key)) {
			String result = jsonObject.getString(key);
			if (!result.equals("null")) {
				// Long.parseLong rejects decimal text, so "12.0" throws here, while getInt would
				// accept it.
				value = Long.parseLong(result);
			}
		}
		return value;
	}

	/**
	 * 功能：解析Double
	 */
	@SuppressWarnings("deprecation")
	public static double getDouble(String key, JSONObject jsonObject)
			throws Exception {
		double value = 0;

		if (jsonObject.has(key)) {
			String result = jsonObject.getString(key);
			if (!result.equals("null")) {
				value = Double.parseDouble(result);
			}
		}
		return value;
	}

	/**
	 * 功能：解析时间
	 */
	@SuppressWarnings("deprecation")
	public static double getData(String key, JSONObject jsonObject)
			throws Exception {
		double value = 0;

		if (jsonObject.has(key)) {
			String result = jsonObject.getString(key);
			if (!result.equals("null")) {
				// Date.parse reads the text as milliseconds since the epoch, returned widened to a
				// double; text it cannot read throws IllegalArgumentException.
				value = Date.parse(result);
			}
		}
		return value;
	}

}
