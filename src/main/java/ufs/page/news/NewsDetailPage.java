/*
 * Shows one news item, the one held in the static NewsListPage.currentNews. The constructor builds
 * the views, sets up the WebView and schedules a worker task. That task fetches the full item,
 * through NewsDetailManager for regular news or AcademyInfoDetailManager for study-centre news,
 * and posts message 0 or 1 to handler. On the page's thread, handler then either shows a "no data"
 * dialog or fills the title, date and WebView through load or loadAcademy. The WebChromeClient
 * drives the progress bar and hides it once loading completes, and Back walks the WebView history
 * before leaving the page.
 */
package ufs.page.news;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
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
import elearning.entity.AcademyInfo;
import elearning.entity.AcademyInfoDetailManager;
import elearning.util.DateUtil;
import elearning.util.thread.ThreadProvider;
import elearning.util.thread.WorkerTask;
import elearning.view.Page;
import elearning.view.TitleBarStyle;
import elearning.webkit.WebViewSetting;

import ufs.entity.news.News;
import ufs.entity.news.NewsDetailManager;

public class NewsDetailPage extends Page {

    private NewsDetailManager newsManager;
    private TextView titleTxt, dateTxt;
    private ProgressBar progressBar;
    private Animation progressBarHideAnimation;
    private WebView content;
    /**
     * Filled by the worker task only for study-centre news and read by handler case 1, so it stays
     * null for regular news.
     */
    public AcademyInfo academyInfo;

    public NewsDetailPage(final CustomActivity activity) {
        super(activity);
        title = "新闻内容";
        needCache = false;
        titleBarStyle = new TitleBarStyle(title);
        LayoutInflater.from(customActivity).inflate(R.layout.news_detail, this);
        titleTxt = (TextView) findViewById(R.id.news_detail_title);
        dateTxt = (TextView) findViewById(R.id.news_detail_date);
        progressBar = (ProgressBar) findViewById(R.id.news_detail_progress);
        // Matches the 0 to 100 scale that WebChromeClient.onProgressChanged reports.
        progressBar.setMax(100);
        // Fades the bar from opaque to transparent over 600 ms, started by progressBarHideHandler
        // once loading reaches 100.
        progressBarHideAnimation = new AlphaAnimation(1.0f, 0.0f);
        progressBarHideAnimation.setDuration(600);
        content = (WebView) findViewById(R.id.news_detail_content);
        WebViewSetting.set(content);
        // Uses cached resources even when expired, and goes to the network only when nothing is
        // cached.
        content.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        content.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    // Waits one second at full progress before the bar is faded and hidden; the
                    // message's what value is not read.
                    progressBarHideHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        });
        content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true; // 拦截页面中的链接，不进行跳转
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 清空之前的空白页，返回时直接离开页面
                view.clearHistory();
            }
        });

        // Keyed by the current news id; NewsListPage.currentNews must already be set when this
        // page is constructed.
        ThreadProvider.getInstance().scheduleTask(NewsListPage.currentNews.id,
            new WorkerTask() {
                public void run() {
                    showLoadingView(null);

                    if (!NewsListPage.currentNews.isStudyCenterNews) {
                        // Replaces the shared currentNews with the server result, which may be
                        // null; handler case 0 then shows the "暂无数据" dialog instead of loading.
                        NewsListPage.currentNews = new NewsDetailManager(customActivity,
                            NewsListPage.currentNews).getDataFromServer(null);
                        handler.sendEmptyMessage(0);
                    } else {
                        // 智慧学习中心加载数据
                        Bundle bundle = new Bundle();
                        // Study-centre items use the news id as the academy id for the detail
                        // request.
                        bundle.putString("AcademyId", NewsListPage.currentNews.id);
                        academyInfo = new AcademyInfoDetailManager(
                            customActivity).getDataFromServer(bundle);
                        handler.sendEmptyMessage(1);
                    }

                    hideLoadingView();
                }
            });
    }

    /**
     * This field initializer and handler's both run before the constructor body, so both handlers
     * exist when the WebView callbacks and the worker task use them.
     */
    private Handler progressBarHideHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            progressBar.startAnimation(progressBarHideAnimation);
            progressBar.setVisibility(View.GONE);
        }
    };

    /** 加载公告详细信息 */
    Handler handler = new Handler() {
        public void dispatchMessage(android.os.Message msg) {
            super.dispatchMessage(msg);
            // Message 0 comes from the regular-news path and 1 from the study-centre path, each
            // checking the field that its path filled.
            switch (msg.what) {
                case 0:
                    if (NewsListPage.currentNews == null) {
                        customActivity.showTipsDialogWithGoBack("暂无数据", NewsDetailPage.this);
                    } else {
                        load();
                    }
                    break;
                case 1:
                    if (academyInfo == null) {
                        customActivity.showTipsDialogWithGoBack("暂无数据", NewsDetailPage.this);
                    } else {
                        loadAcademy();
                    }
                    break;
                default:
                    break;
            }
        };
    };

    // 加载智慧学习中心的数据
    private void loadAcademy() {
        titleTxt.setText(academyInfo.title);
        dateTxt.setText(academyInfo.publishedTime);
        progressBar.setVisibility(View.VISIBLE);
        // With a null base URL the content is loaded as about:blank, so relative links in it do
        // not resolve against any host, unlike load, which uses news.host.
        content.loadDataWithBaseURL(null, academyInfo.content, "text/html",
            "utf-8", null);
    }

    /**
     * Called by handler after currentNews has been refreshed from the server; the blank page
     * loaded first is dropped from history by onPageFinished.
     */
    public void load() {
        News news = NewsListPage.currentNews;

        // 先清空上一次的内容
        content.loadUrl("about:blank");

        if (news == null) {
            titleTxt.setText("");
            dateTxt.setText("");
        } else {
            titleTxt.setText(news.title);
            if (App.schoolType == App.SchoolType.ZSDX
                || App.schoolType == App.SchoolType.JLDX) {
                // 这些学校不显示发布时间
                dateTxt.setVisibility(View.GONE);
            } else {
                // createTime is taken as epoch milliseconds.
                dateTxt.setText(DateUtil.getDateFromMillis(news.createTime));
            }
            progressBar.setVisibility(View.VISIBLE);
            // When isUrl is false, content is HTML and news.host serves as base URL for its
            // relative links.
            if (!news.isUrl) {
                content.loadDataWithBaseURL(news.host, news.content,
                    "text/html", "utf-8", null);
            } else {
                String url = null;
                // Any content starting with "http", including "https", is used as is; otherwise
                // host and content are joined with no separator, so host + "a.html" needs host to
                // end with a slash.
                if (!news.content.startsWith("http")) {
                    url = news.host + news.content;
                } else {
                    url = news.content;
                }
                content.loadUrl(url);
            }
        }
    }

    @Override
    public void receiveFocus() {

    }

    @Override
    public boolean onBackKeyDown() {
        // Back first steps through pages visited inside the WebView and leaves the page only when
        // there is no history left.
        if (content.canGoBack()) {
            content.goBack();
        } else {
            customActivity.goBackPage();
        }
        // Always reports the key as handled, whichever branch ran.
        return true;
    }
}
