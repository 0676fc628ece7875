/*
 * Main screen. onCreate sets the static instance, loads AppConfig, builds the tabs and opens a
 * tab's root page when the tab changes. While the screen lives, a handler loop polls for
 * notifications every POLL_INTERVAL, storing each message in the local database and broadcasting
 * it inside this package. A push-detail intent, whether it arrives at creation or through
 * onNewIntent, opens the notification detail page.
 */
package elearning;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.util.List;

import elearning.config.AppConfig;
import elearning.constants.Constant.LineMessageConstant;
import elearning.constants.PageIdBase.NotificationPageId;
import elearning.db.push.LineMessageDBUtil;
import elearning.entity.LineMessage;
import elearning.entity.LineMessageManager;
import elearning.util.thread.ThreadProvider;
import elearning.util.thread.WorkerTask;
import elearning.view.TabItemContainer;

/**
 * 主界面: 按学校配置生成页签, 页签打开其根页面(页签 id x 100 + 1)
 */
public class MainActivity extends CustomActivity {
	public static MainActivity instance;
	/** 轮询新通知的间隔 */
	private static final long POLL_INTERVAL = 60 * 1000;
	private Handler pollHandler = new Handler();
	/** 主界面在时按间隔在工作线程上轮询新通知: 存入Push.db, 由LineMessageReceiver显示 */
	private Runnable poll = new Runnable() {
		public void run() {
			// The network call runs as a worker task, while the next poll is queued on the UI
			// handler straight away, so a slow request does not delay the timer. Polling repeats
			// every 60 s until onDestroy removes the callback.
			ThreadProvider.getInstance().scheduleTask("LineMessagePolling", new WorkerTask() {
				public void run() {
					List<LineMessage> messages = new LineMessageManager(MainActivity.this).getDataFromServer(null);
					// 旧的先通知, 最新的一条最后显示
					for (int i = messages == null ? -1 : messages.size() - 1; i >= 0; i--) {
						LineMessage message = messages.get(i);
						new LineMessageDBUtil(MainActivity.this).insert(message);
						sendBroadcast(new Intent("elearning.PUSH_MESSAGE_RECEIVER").setPackage(getPackageName())
								.putExtra(LineMessageConstant.ID, message.id).putExtra(LineMessageConstant.TITLE, message.title)
								.putExtra(LineMessageConstant.CONTENT, message.content)
								.putExtra(LineMessageConstant.HAS_READ, message.hasRead)
								.putExtra(LineMessageConstant.PUBLISH_TIME, message.publishedTime));
					}
				}
			});
			pollHandler.postDelayed(this, POLL_INTERVAL);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		new AppConfig(this);
		tabItemContainer.setOnTabChangedListener(new TabItemContainer.OnTabChangedListener() {
			public void changed(int id) {
				openRootPage(id * 100 + 1);
			}
		});
		tabItemContainer.init(AppConfig.tabItems);
		openPushMessage(getIntent());
		pollHandler.post(poll);
	}

	@Override
	protected void onDestroy() {
		// Ends the loop by removing the next queued poll.
		pollHandler.removeCallbacks(poll);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent returning the latest intent for later reads.
		setIntent(intent);
		openPushMessage(intent);
	}

	/** 通知栏点击: NotificationActivity已存好消息, 打开通知详情页 */
	private void openPushMessage(Intent intent) {
		if (NotificationActivity.PUSH_MESSAGE_DETAIL.equals(intent.getAction())) {
			openNewPage(NotificationPageId.PUSH_MESSAGE_DETAIL);
		}
	}

	public Activity getCurrentActivity() {
		return this;
	}
}
