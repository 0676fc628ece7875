/*
 * One post or reply in a discussion thread, inflated from course_discuss_detail_item. The
 * constructor stores the reply, binds the layout's views and then fills them. The HTML body goes
 * into a newly created WebView, and the sender name has its HTML stripped. The creation time is
 * formatted according to App.schoolType. A like counter is wired only for QSXT, and a floor label
 * comes from index. A like is delegated to DiscussDetailPage.postUpDown after the reply id is
 * recorded on the page.
 */
package elearning.view.page.component;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.App;
import elearning.entity.PostReply;
import elearning.util.DateUtil;
import elearning.view.page.DiscussDetailPage;
import elearning.webkit.WebViewSetting;

public class ElementDiscussDetailView extends RelativeLayout {

    private TextView tv_postsender;
    private TextView tv_postsend_time;
    private TextView tv_post_sign;
    private LinearLayout contentontainer;
    private PostReply currentPostReply;
    private TextView tv_post_up;

    public ElementDiscussDetailView(final DiscussDetailPage discussDetailPage, PostReply postReply,
        int index) {
        super(discussDetailPage.customActivity);
        initData(postReply);
        initView(discussDetailPage, postReply, index);
    }

    private void initView(final DiscussDetailPage discussDetailPage, final PostReply postReply,
        int index) {
        bindView(discussDetailPage);
        setData(discussDetailPage, postReply, index);
    }

    private void setData(final DiscussDetailPage discussDetailPage, final PostReply postReply,
        int index) {
        initWebView(discussDetailPage, postReply);
        initSender(postReply);
        initTime(postReply);
        initPostUp(discussDetailPage, postReply);
        initSign(index);
    }

    private void initSign(int index) {
        // Index 0 hides the floor label. Any other index shows it with a suffix, so index 3 gives
        // "3楼".
        if (index == 0) {
            tv_post_sign.setVisibility(View.GONE);
        } else {
            tv_post_sign.setText(index + "楼");
        }
    }

    private void initPostUp(final DiscussDetailPage discussDetailPage, final PostReply postReply) {
        // The like counter is shown and given a listener only for QSXT. For other school types
        // tv_post_up keeps the visibility set by the layout.
        if (App.schoolType == App.SchoolType.QSXT) {
            tv_post_up.setVisibility(View.VISIBLE);
            tv_post_up.setText(postReply.upNumber + "");
            // A reply already liked (alreadyAgreed 1) gets the page's liked drawable immediately.
            if (postReply.alreadyAgreed == 1) {
                discussDetailPage.setUpDrawable(tv_post_up);
            }
            tv_post_up.setOnClickListener(new OnClickListener() {

                @Override public void onClick(View v) {
                    // currentPostReply is the same object passed in as postReply. A like is sent
                    // only while alreadyAgreed is not 1. The page's currentReplayId is set before
                    // postUpDown is called with the constants 2 and true.
                    if (currentPostReply.alreadyAgreed != 1) {
                        discussDetailPage.currentReplayId = currentPostReply.id;
                        discussDetailPage.postUpDown(tv_post_up, 2, true, currentPostReply);
                    }
                }
            });
        }
    }

    private void initTime(final PostReply postReply) {
        String result;
        // ZSDX shows the server time string unchanged. XBGY converts it to milliseconds and shows
        // only the date, and all other school types show date and time.
        if (App.schoolType == App.SchoolType.ZSDX) {
            result = postReply.createdTime;
        } else if (App.schoolType == App.SchoolType.XBGY) {
            result =
                DateUtil.getDateFromMillis(DateUtil.transServerData2Long(postReply.createdTime));
        } else {
            result = DateUtil.getDateTimeFromMillis(
                DateUtil.transServerData2Long(postReply.createdTime));
        }
        tv_postsend_time.setText(result);
    }

    private void initSender(final PostReply postReply) {
        // Html.fromHtml turns tags and entities in the name into plain text, which is then
        // trimmed.
        tv_postsender.setText(Html.fromHtml(postReply.userName).toString().trim());
    }

    private void initWebView(DiscussDetailPage discussDetailPage, PostReply postReply) {
        WebView wv = new WebView(discussDetailPage.customActivity);
        wv.setScrollbarFadingEnabled(false);

        WebViewSetting.set(wv);
        // The style rule sets a default text colour on every element of the post. Loading with
        // App's base URL lets relative links and images in the post resolve against the server.
        String htmlStyle = "<style>* {color:#434A54;}</style>";
        wv.loadDataWithBaseURL(App.getBaseURL(), htmlStyle + postReply.detail, "text/html", "utf-8",
            null);

        LayoutParams l = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The container is emptied first so it holds just this WebView.
        contentontainer.removeAllViews();
        contentontainer.addView(wv, l);
    }

    private void bindView(DiscussDetailPage discussDetailPage) {
        LayoutInflater.from(discussDetailPage.customActivity)
            .inflate(R.layout.course_discuss_detail_item, this);
        tv_postsender = (TextView) findViewById(R.id.tv_postsender);
        tv_postsend_time = (TextView) findViewById(R.id.tv_postsend_time);
        tv_post_sign = (TextView) findViewById(R.id.tv_post_sign);
        contentontainer = (LinearLayout) findViewById(R.id.tv_postdetail_content);
        tv_post_up = (TextView) findViewById(R.id.tv_post_up);
    }

    private void initData(PostReply postReply) {
        currentPostReply = postReply;
    }

}
