/*
 * Contract with two methods, each returning a cookie as a string.
 */
package elearning.entity.imanager;

public interface ICookieCache {
	String getNewCookie();
	String getCookie();
}
