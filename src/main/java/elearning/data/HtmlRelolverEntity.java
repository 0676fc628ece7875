/*
 * Carries one render request for HtmlRelolver: the HTML text, the Handler that receives the
 * Spanned result, the action that resolves HTML and image addresses, and the minimum image height.
 */
package elearning.data;

import android.os.Handler;

public class HtmlRelolverEntity {
	/**
	 * Despite the parameter name url, this holds the HTML that is passed to the action's getHtml.
	 */
	public String htmlString;
	public Handler callbackHandler;
	public HtmlReloverAction action;
	public int minHeight;
	public HtmlRelolverEntity(String url, Handler callbackHandler) {
		this(url, callbackHandler, null);
	}

	public HtmlRelolverEntity(String url, Handler callbackHandler, HtmlReloverAction action) {
		this(url, callbackHandler, action , 0);
	}
	public HtmlRelolverEntity(String url, Handler callbackHandler, HtmlReloverAction action , int imgMinHeight) {
		this.minHeight = imgMinHeight;
		this.htmlString = url;
		this.callbackHandler = callbackHandler;
		// Without an action, HTML and image sources pass through unchanged and no host is added.
		this.action = action == null ? new HtmlReloverAction() {
			
			@Override
			public String getImageUrl(String source) {
				return source;
			}
			
			@Override
			public String getHtml(String source) {
				return source;
			}

			@Override
			public String getHost() {
				return null;
			}
		} : action;
	}
}
