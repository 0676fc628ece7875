package elearning.util.download.util;

import java.nio.charset.StandardCharsets;

/**
 * Default URL form for downloads: characters a request line cannot carry as they are (spaces,
 * control characters, non-ASCII such as Chinese file names) are percent-encoded as UTF-8; all
 * other characters, including '%' escapes already present, are kept.
 */
public class Encode implements IEncode {

	@Override
	public String getUrl(String url) {
		if (url == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Printable ASCII from '!' to '~' is kept as is; space, DEL and everything else is
			// encoded.
			if (c > 0x20 && c < 0x7f) {
				sb.append(c);
				continue;
			}
			// a surrogate pair is encoded as one character
			int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
			for (byte b : url.substring(i, end).getBytes(StandardCharsets.UTF_8)) {
				// Masking with 0xff maps the signed byte to 0..255, e.g. a byte of -28 prints as
				// E4.
				sb.append('%').append(String.format("%02X", b & 0xff));
			}
			i = end - 1;
		}
		return sb.toString();
	}
}
