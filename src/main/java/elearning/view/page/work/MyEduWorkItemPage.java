/*
 * Shows the web page of the work item that was picked on the list page. On focus it reads that
 * item from a static field, sets the title bar and loads the item's URL into a WebView. A
 * WebChromeClient moves a progress bar as the page loads. At 100 percent it posts a delayed
 * message, and the handler fades the bar out and hides it. The right title button reloads the
 * page. Back and the left button blank the WebView before the base class handles them.
 */
package elearning.view.page.work;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.feifanuniv.elearningmain.R;

import elearning.CustomActivity;
import elearning.NetworkReceiver;
import elearning.entity.MyEduWork;
import elearning.util.ToastUtil;
import elearning.view.Page;
import elearning.view.TitleBarStyle;
import elearning.webkit.WebViewSetting;

public class MyEduWorkItemPage extends Page{
	
	private MyEduWork myEduWork;

	private WebView webview;
	private ProgressBar progressBar;
	private Animation progressBarHideAnimation;
	
	/**
	 * Any message, whatever its what value, fades and hides the bar, so the message only acts as a
	 * timer.
	 */
	private Handler progressBarHideHandler = new Handler(){
		
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			progressBar.startAnimation(progressBarHideAnimation);
			progressBar.setVisibility(GONE);
		}
	};
	
	public MyEduWorkItemPage(CustomActivity c) {
		super(c);
		
		LayoutInflater.from(customActivity).inflate(R.layout.edu_work_item_view, this);
		
		progressBar = (ProgressBar) findViewById(R.id.edu_work_detail_progress);
		// The maximum matches the 0 to 100 range that onProgressChanged reports, so progress
		// values pass through unchanged.
		progressBar.setMax(100);
		
		progressBarHideAnimation = new AlphaAnimation(1, 0);
		progressBarHideAnimation.setDuration(600);
		
		webview = (WebView) findViewById(R.id.content);
		WebViewSetting.set(webview);
		
		webview.setWebChromeClient(new WebChromeClient(){
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressBar.setProgress(newProgress);
				if(newProgress == 100){
					// Waits one second after a full load before fading, so the full bar stays on
					// screen briefly.
					progressBarHideHandler.sendEmptyMessageDelayed(0, 1000);
				}
			}
		});
		
		webview.setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
	}
	
	@Override
	public void receiveFocus() {
		// Depends on the list page having set this static field on item click before it opened
		// this page.
		myEduWork = MyEduWorkPage.currentMyEduWork;
		
		titleBarStyle = new TitleBarStyle(myEduWork.name, 9, "刷新");
		
		// The toast only warns; update still runs and tries the load.
		if(!NetworkReceiver.isNetworkAvailable()){
			ToastUtil.toast(customActivity, "网络状态异常，请稍后尝试！");
		}
		
		update();
	}
	
	private void update() {
		if(myEduWork != null){
			// The bar has to be made visible again on each load, because the hide handler set it
			// GONE after the last load finished.
			progressBar.setVisibility(VISIBLE);
			webview.loadUrl(myEduWork.url);
		}
	}
	
	@Override
	public boolean onRightElementPressed() {
		update();
		return true;
	}
	
	@Override
	public void missFocus() {
		webview.clearView();
	}
	
	@Override
	public boolean onBackKeyDown() {
		back();
		return super.onBackKeyDown();
	}
	
	@Override
	public boolean onLeftElementPressed() {
		back();
		return super.onLeftElementPressed();
	}
	
	private void back() {
		// Replaces the shown content with an empty HTML document before the page is left.
		webview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
	}
	
}
