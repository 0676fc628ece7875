/*
 * Collects request parameters as BasicNameValuePair entries in insertion order. getParams returns
 * the live list, so callers can still change it.
 */
package elearning.entity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class Param {
	private List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
	
	public void add(String key, String value) {
		list.add(new BasicNameValuePair(key, value));
	}
	
	/**
	 * Stores the int as its decimal string, for example 5 becomes "5".
	 */
	public void add(String key, int value) {
		list.add(new BasicNameValuePair(key, value + ""));
	}
	
	public List<BasicNameValuePair> getParams() {
		return list;
	}

}
