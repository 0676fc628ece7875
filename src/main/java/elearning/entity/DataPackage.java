package elearning.entity;

import java.util.HashMap;

/**
 * Extra key/value fields a server entry carries beyond the typed ones (e.g. key_list, courseUrl,
 * StartTime). A missing key reads as null.
 */
public class DataPackage {

	private HashMap<String, String> data = new HashMap<String, String>();

	/**
	 * Setting a key again replaces its value, and a null value reads the same as a missing key.
	 */
	public void setData(String key, String value) {
		data.put(key, value);
	}

	public String getData(String key) {
		return data.get(key);
	}
}
