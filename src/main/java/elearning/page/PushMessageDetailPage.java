/*
 * Shows one notification's title, date and HTML body, and marks it read. Each time the page gains
 * focus, receiveFocus takes the message left in PushMessagePage.message, or otherwise in
 * NotificationActivity.message, clears that static slot and fills the views. An unread message is
 * flagged on the object, saved through LineMessageDBUtil, and reported to the server on a new
 * thread.
 */
package elearning.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.CustomActivity;
import elearning.NotificationActivity;
import elearning.db.push.LineMessageDBUtil;
import elearning.entity.LineMessage;
import elearning.entity.LineMsgUpdateManager;
import elearning.util.DateUtil;
import elearning.view.Page;
import elearning.view.TitleBarStyle;

public class PushMessageDetailPage extends Page {

	private WebView webView;
	private TextView mDate;
	private TextView mTitle;

	public PushMessageDetailPage(CustomActivity customActivity) {
		super(customActivity);
		needCache = false;
		title = "通知详情";
		titleBarStyle = new TitleBarStyle(title);
		View view = LayoutInflater.from(customActivity).inflate(R.layout.news_detail , null);
		this.addView(view);
		webView = (WebView)view.findViewById(R.id.news_detail_content);
		mDate = (TextView)view.findViewById(R.id.news_detail_date);
		mTitle = (TextView)view.findViewById(R.id.news_detail_title);
	}

	@Override
	public void receiveFocus() {
		// PushMessagePage's slot takes priority. Both slots are one-shot and cleared on read, so
		// refocusing without a new selection leaves the views showing the previous message.
		LineMessage msgItem = null;
		if (PushMessagePage.message != null) {
			msgItem = PushMessagePage.message;
			PushMessagePage.message = null;
		} else {
			msgItem = NotificationActivity.message;
			NotificationActivity.message = null;
		}
		if (null != msgItem) {
			mTitle.setText(msgItem.title);
			mDate.setText(DateUtil.getDateFromMillis(msgItem.publishedTime));
			webView.loadDataWithBaseURL(null, msgItem.content, "text/html",
					"UTF-8", webView.getOriginalUrl());
			// The flag is set on the same object the list page holds, so the list shows the read
			// color once it redraws.
			if (!msgItem.hasRead) {
				msgItem.hasRead = true;
				new LineMessageDBUtil(customActivity).mark(msgItem);
				// Copied into a final local so the anonymous thread can use it.
				final int id = msgItem.id;
				// report the read state to the server in the background
				new Thread(){
					public void run() {
						Bundle params = new Bundle();
						params.putString("id", id + "");
						LineMsgUpdateManager.getInstance(customActivity)
								.getDataFromServer(params);
					}
				}.start();
			}
		}
	}
	@Override
	public boolean isSingle() {
		return true;
	}
}
