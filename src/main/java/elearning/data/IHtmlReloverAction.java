/*
 * Declares the three hooks HtmlRelolver uses to resolve HTML and image addresses.
 */
package elearning.data;

public interface IHtmlReloverAction {
	
	abstract String getHost();
	
	abstract String getImageUrl(String source);
	
	abstract String getHtml(String source);
}
