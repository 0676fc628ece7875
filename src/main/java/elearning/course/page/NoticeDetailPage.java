/*
 * Shows one course notice's title and HTML body in a WebView. On construction a worker task
 * fetches the detail of the notice last tapped in CourseNoticePage and stores it in detail. It
 * then messages handler, which either shows a no-data dialog that goes back or calls load. A
 * progress bar follows the WebView load and fades out one second after reaching 100. Taps on links
 * inside the content are swallowed.
 */
package elearning.course.page;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.App;
import elearning.CustomActivity;
import elearning.course.contant.NoticeConstant.NoticeDetail;
import elearning.course.manager.NoticeDetailMng;
import elearning.course.model.CourseNotice;
import elearning.util.thread.ThreadProvider;
import elearning.util.thread.WorkerTask;
import elearning.view.Page;
import elearning.view.TitleBarStyle;
import elearning.webkit.WebViewSetting;

/**
 * 通知详情
 * 
 *
 */
@SuppressWarnings("deprecation")
public class NoticeDetailPage extends Page {
	private TextView titleTxt;
	private TextView dateTxt;
	private WebView content;
	private CourseNotice detail;
	private ProgressBar progressBar;

	/**
	 * Created without a Looper argument, so it runs on the constructing thread; every message,
	 * whatever its what, leads to the null check below.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (detail == null) {
				customActivity.showTipsDialogWithGoBack("暂无数据", NoticeDetailPage.this);
			} else {
				load();
			}
		}
	};

	public NoticeDetailPage(CustomActivity customActivity) {
		super(customActivity);

		needCache = false;
		initTitle();
		initAnim();
		initView(customActivity);
		// Runs last because the fetch's result ends in load, which needs the views that initView
		// sets up.
		initData();
	}

	/**
	 * 获取数据
	 */
	private void initData() {
		ThreadProvider.getInstance().scheduleTask(new WorkerTask() {
			@Override
			public void run() {
				showLoadingView(null);

				Bundle bundle = new Bundle();
				bundle.putString(NoticeDetail.OPEN_COURSE_ID, App.currentCourse.id);
				// Precondition: a notice must have been selected in CourseNoticePage before this
				// page is built.
				bundle.putString(NoticeDetail.NOTICE_ID, CourseNoticePage.getCurNotice().getId());
				// Blocking fetch; detail is null when the manager's parse fails, and the handler
				// turns that into the no-data dialog.
				detail = new NoticeDetailMng(customActivity).getDataFromServer(bundle);
				
				// Hands the result to the handler's thread so the views are updated there and not
				// on this worker.
				handler.sendEmptyMessage(0);
				
				hideLoadingView();
			}
		});

	}

	public void load() {
		// Blanks the WebView first so the previous content never lingers during a new load.
		content.loadUrl("about:blank");
		if (detail == null) {
			// Reached only when load is called directly with no detail; the handler calls it only
			// once detail is set.
			titleTxt.setText("");
			dateTxt.setText("");
		} else {
			titleTxt.setText(detail.getTitle());
			
			progressBar.setVisibility(VISIBLE);
			// Loads the HTML string with no base URL; dateTxt stays hidden, so no publish time is
			// shown.
			content.loadDataWithBaseURL(null, detail.getContent(), "text/html", "utf-8", null);
		}
	}

	@Override
	public boolean onBackKeyDown() {
		// Back steps through the WebView's history first and leaves the page only when none
		// remains; the key is always consumed.
		if (content.canGoBack()) {
			content.goBack();
		} else {
			customActivity.goBackPage();
		}
		return true;
	}

	/**
	 * Nothing to refresh: the detail is fetched once in the constructor.
	 */
	@Override
	public void receiveFocus() {
	}

	private void initView(CustomActivity customActivity) {
		LayoutInflater.from(customActivity).inflate(R.layout.news_detail, this);

		titleTxt = (TextView) findViewById(R.id.news_detail_title);
		dateTxt = (TextView) findViewById(R.id.news_detail_date);
		progressBar = (ProgressBar) findViewById(R.id.news_detail_progress);
		progressBar.setMax(100);
		initWebView();
		dateTxt.setVisibility(GONE);
	}

	private void initWebView() {
		content = (WebView) findViewById(R.id.news_detail_content);
		WebViewSetting.set(content);
		// Uses cached responses when available and goes to the network only otherwise.
		content.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		content.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressBar.setProgress(newProgress);
				// At 100 the bar is hidden one second later through progressBarHideHandler.
				if (newProgress == 100) {
					progressBarHideHandler.sendEmptyMessageDelayed(0, 1000);
				}
			}
		});

		// 拦截页面内的所有链接跳转
		content.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading any URL tapped inside the content.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// 清空之前的空白页，返回时直接离开页面
				view.clearHistory();
			}
		});

	}

	/**
	 * Plays initAnim's 600 ms fade on the bar, then sets it GONE.
	 */
	private Handler progressBarHideHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			progressBar.startAnimation(progressBarHideAnimation);
			progressBar.setVisibility(GONE);

		}
	};

	/**
	 * Null until initAnim runs in the constructor, which happens before initView and any page
	 * load.
	 */
	private Animation progressBarHideAnimation;

	private void initAnim() {
		progressBarHideAnimation = new AlphaAnimation(1, 0);
		progressBarHideAnimation.setDuration(600);
	}

	private void initTitle() {
		title = "通知详情";
		titleBarStyle = new TitleBarStyle(title);
	}
}
