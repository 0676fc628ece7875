package elearning;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import elearning.config.AppConfig;
import elearning.constants.PageIdBase.NotificationPageId;
import elearning.view.TabItemContainer;

/**
 * 主界面: 按学校配置生成页签, 页签打开其根页面(页签 id x 100 + 1)
 */
public class MainActivity extends CustomActivity {
	public static MainActivity instance;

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
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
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
