/*
 * Declares one operation that maps a URL string to another URL string.
 */
package elearning.util.download.util;

public interface IEncode {
	String getUrl(String url);
}
