/*
 * Entry point for a tapped notification. It rebuilds a LineMessage from the intent extras, stores
 * it in the static message field and starts MainActivity with the detail action. CLEAR_TOP
 * together with SINGLE_TOP brings a running MainActivity to the top and delivers the intent
 * through its onNewIntent. It then finishes itself.
 */
package elearning;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import elearning.config.AppConfig;
import elearning.constants.Constant.LineMessageConstant;
import elearning.entity.ConfigGetter;
import elearning.entity.LineMessage;
import elearning.view.LaunchingControler;

/**
 * 通知栏点击入口: 由通知带来的字段生成消息, 交给MainActivity打开通知详情页(1002)
 */
public class NotificationActivity extends Activity {

	public static final String PUSH_MESSAGE_DETAIL = "elearning.PUSH_MESSAGE_DETAIL_RECEIVER";
	// PushMessageDetailPage取走后置空
	public static LineMessage message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 应用进程已结束时由通知启动: 先做LaunchingActivity的初始化
		if (App.getApplicationContext() == null) {
			new LaunchingControler(this).initApp();
			AppConfig.setConfigXmlInputStreamGetter(new ConfigGetter());
			App.setApplicationContext(getApplicationContext());
			new Initializer(this);
		}
		Intent intent = getIntent();
		LineMessage lineMessage = new LineMessage();
		// Missing extras give id 0, unread, publish time 0, and a null title and content.
		lineMessage.id = intent.getIntExtra(LineMessageConstant.ID, 0);
		lineMessage.content = intent.getStringExtra(LineMessageConstant.CONTENT);
		lineMessage.title = intent.getStringExtra(LineMessageConstant.TITLE);
		lineMessage.hasRead = intent.getBooleanExtra(LineMessageConstant.HAS_READ, false);
		lineMessage.publishedTime = intent.getLongExtra(LineMessageConstant.PUBLISH_TIME, 0);
		// Set before MainActivity starts, so the detail page can find it.
		message = lineMessage;

		Intent main = new Intent(this, MainActivity.class);
		main.setAction(PUSH_MESSAGE_DETAIL);
		main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(main);
		finish();
	}
}
