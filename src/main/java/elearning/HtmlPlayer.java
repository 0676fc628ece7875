/*
 * Shows an html lesson in a WebView. onCreate reads the Resource from the intent, sets the title
 * bar and loads the address built from the resource content. Links ending in .mp3 are played in
 * the audio bar inside the container instead of being navigated to. onDestroy stops the audio
 * player, releases the WebView and saves the study record.
 */
package elearning;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.feifanuniv.elearningmain.R;

import config.Resource;
import config.ResourceFactory;

import elearning.player.AudioPlayer;
import elearning.util.GotoCommand;
import elearning.view.TitleBar;
import elearning.view.TitleBarStyle;
import elearning.webkit.WebViewSetting;

/**
 * 网页课件：从课程存储中打开页面，页面中的音频链接在底部的音频条中播放
 */
public class HtmlPlayer extends Activity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The resource extra is required; without it, resource.title throws NullPointerException.
		Resource resource = (Resource) getIntent().getSerializableExtra(GotoCommand.INTENT_RESOURCE);
		setContentView(R.layout.player_html);
		showTitle(this, resource.title);
		final RelativeLayout container = (RelativeLayout) findViewById(R.id.player_html_container);
		webView = (WebView) findViewById(R.id.player_html_webview);
		WebViewSetting.set(webView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The match is exact and case sensitive, so an address like a.mp3?x=1 is loaded
				// normally. Returning true keeps the WebView from loading the audio link itself.
				if (url.endsWith(".mp3")) {
					AudioPlayer.getInstance(HtmlPlayer.this).play(container, url);
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		webView.loadUrl(ResourceFactory.getHost(resource.content));
	}

	@Override
	protected void onDestroy() {
		// Stops the audio that .mp3 links started through the same getInstance player.
		AudioPlayer.getInstance(this).stop();
		webView.destroy();
		App.getStudyRecordAction().saveRecord(this);
		super.onDestroy();
	}

	/** The player's title bar: the lesson's title, and back closes the player. */
	static void showTitle(final Activity player, String title) {
		// The empty right and drop handlers leave those title bar elements doing nothing.
		TitleBar titleBar = (TitleBar) player.findViewById(R.id.title_bar);
		titleBar.updateTitleBar(new TitleBarStyle(title));
		titleBar.setElementPressedListener(new TitleBar.ElementPressedListener() {
			public void leftPressed() {
				player.finish();
			}

			public void rightPressed() {
			}

			public void dropPressed() {
			}
		});
	}
}
