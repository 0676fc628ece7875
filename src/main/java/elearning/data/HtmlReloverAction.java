/*
 * Gives subclasses defaults: HTML is returned unchanged and the host is empty, so relative image
 * paths stay as they are unless getHost is overridden.
 */
package elearning.data;

// 非http开头的图片地址前补上host
public abstract class HtmlReloverAction implements IHtmlReloverAction {

	@Override
	public String getHost() {
		return "";
	}

	public String getImageUrl(String source) {
		return (source.startsWith("http://") || source.startsWith("https://")) ? source : getHost() + source;
	}

	public String getHtml(String source) {
		return source;
	}
}
