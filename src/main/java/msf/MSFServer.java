/*
 * Escapes URLs byte by byte.
 */
package msf;

import java.io.UnsupportedEncodingException;

public class MSFServer {
	/**
	 * 把地址中的空格、非ASCII字符按UTF-8转成%XX，其余字符不变
	 */
	public static String encode(String url) {
		StringBuilder sb = new StringBuilder();
		try {
			for (byte b : url.getBytes("UTF-8")) {
				// Java bytes are signed, so every UTF-8 byte above 0x7F is negative and goes to
				// the escape branch.
				if (b > 0x20 && b < 0x7f) {
					sb.append((char) b);
				} else {
					sb.append(String.format("%%%02X", b & 0xff));
				}
			}
		} catch (UnsupportedEncodingException e) {
		}
		return sb.toString();
	}
}
