/*
 * Exercises the More tab, the settings page, the affairs list and the notification list, each
 * after logging in through LoginTest. Small helpers click a tab by its view id, find a More grid
 * entry by the page id its ImgTextBtn carries, read a TextView's text, and wait on the
 * notification list's message count. Every click is followed by Driver.idle so the page switch has
 * run before assertions read main.currentPage. The notification tests compare what the list shows
 * with what getDataFromServer reports and with the local LineMessageDBUtil store.
 */
package elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import config.ResourceFactory;
import elearning.constants.PageIdBase.MorePageId;
import elearning.db.push.LineMessageDBUtil;
import elearning.entity.LineMessage;
import elearning.entity.LineMessageManager;
import elearning.entity.LineMsgGetterManager;
import elearning.page.PushMessageDetailPage;
import elearning.page.PushMessagePage;
import elearning.view.page.AboutPage;
import elearning.view.page.AboutSchoolPage;
import elearning.view.page.AboutWhdxPage;
import elearning.view.page.AfterServicePage;
import elearning.view.page.FeedbackPage;
import elearning.view.page.MorePage;
import elearning.view.page.SettingPage;
import elearning.view.page.component.ImgTextBtn;
import elearning.util.download.FileUtil;
import elearning.view.page.work.MyEduWorkItemPage;
import elearning.view.page.work.MyEduWorkPage;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	/**
	 * Spinner positions, passed to LoginTest.login.
	 */
	static final int WHDX = 6, ZGDZ = 9;
	/**
	 * View ids of the tab items, which tab clicks through findViewById.
	 */
	static final int WORK = 2, MORE = 8, NOTICE = 10;

	static void tab(MainActivity main, int id) {
		main.findViewById(id).performClick();
		Driver.idle();
	}

	/** Clicks the entry of the More grid that opens the page. */
	static void entry(MainActivity main, int pageId) {
		find(main.currentPage, pageId).performClick();
		Driver.idle();
	}

	/**
	 * Depth-first search that returns the first ImgTextBtn whose info carries the page id. Buttons
	 * without info are skipped rather than failing. When nothing matches the result is null, and
	 * the click in entry then throws.
	 */
	private static View find(View view, int pageId) {
		if (view instanceof ImgTextBtn && ((ImgTextBtn) view).imgTextBtnInfo != null
				&& ((ImgTextBtn) view).imgTextBtnInfo.PageId == pageId) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), pageId);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void moreOpensEachOfItsPages() throws Exception {
		MainActivity main = LoginTest.login(WHDX);
		tab(main, MORE);
		assertTrue(main.currentPage instanceof MorePage);
		// Each row holds the page id to open, the page class expected, and the title expected in
		// the header's center element. Back must return to MorePage after each row so that the
		// next entry is found in its grid.
		Object[][] pages = { { MorePageId.ABOUT, AboutPage.class, "关于我们" }, { MorePageId.ABOUT_SCHOOL, AboutSchoolPage.class, "网院信息" },
				{ MorePageId.SETTING, SettingPage.class, "设置" }, { MorePageId.AFTER_SERVER, AfterServicePage.class, "售后服务" },
				{ MorePageId.ABOUT_WHDX, AboutWhdxPage.class, "关于学校" }, { MorePageId.FEEDBACK, FeedbackPage.class, "意见反馈" } };
		for (Object[] page : pages) {
			entry(main, (Integer) page[0]);
			assertEquals(page[1], main.currentPage.getClass());
			assertEquals(page[2], text(main, R.id.center_element));
			main.onKeyBack();
			assertTrue(main.currentPage instanceof MorePage);
		}
	}

	static SettingPage settings(MainActivity main) {
		tab(main, MORE);
		entry(main, MorePageId.SETTING);
		return (SettingPage) main.currentPage;
	}

	@Test
	public void settingSwitchesAreKeptOverARestart() throws Exception {
		SettingPage page = settings(LoginTest.login(ZGDZ));
		assertEquals("允许使用移动网络同步记录", ((Switch) page.findViewById(R.id.sync_switchBtn)).getText().toString());
		assertEquals("允许使用移动网络下载课件", ((Switch) page.findViewById(R.id.download_switchBtn)).getText().toString());
		assertFalse(((Switch) page.findViewById(R.id.sync_switchBtn)).isChecked());
		// Only the sync switch is turned on; after a relaunch it must still be on, while the
		// untouched download switch stays off.
		page.findViewById(R.id.sync_switchBtn).performClick();
		page = settings((MainActivity) Driver.launch());
		assertTrue(((Switch) page.findViewById(R.id.sync_switchBtn)).isChecked());
		assertFalse(((Switch) page.findViewById(R.id.download_switchBtn)).isChecked());
	}

	@Test
	public void spaceUsedIsWhatTheFilesTake() throws Exception {
		MainActivity main = LoginTest.login(ZGDZ);
		// the store's path is fixed when it is first read: other tests' files may be there
		FileUtil.deleteFile(new File(ResourceFactory.BASE_PATH_ON_SDCARD));
		// 3000 + 1000 = 4000 bytes, and 4000 / 1024 ≈ 3.906, shown as 3.91KB; this holds only if
		// both folders are counted at 1024 bytes per KB.
		write(ResourceFactory.BASE_PATH_ON_SDCARD + "/msf/course1/1.mp4", 3000);
		write(ResourceFactory.BASE_PATH_ON_SDCARD + "/download/a.pdf", 1000);
		SettingPage page = settings(main);
		// The usage text starts with 正在 ("in progress") while it is computed, so the test waits
		// until that prefix is gone.
		Driver.waitUntil(() -> !text(main, R.id.space_usage).startsWith("正在"));
		assertEquals("3.91KB", text(main, R.id.space_usage));
	}

	static void write(String path, int size) throws Exception {
		// Missing parent folders are created first; the file then gets size zero-valued bytes, so
		// its length is exactly size.
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(new byte[size]);
		}
	}

	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		MainActivity main = LoginTest.login(ZGDZ);
		ViewGroup update = (ViewGroup) settings(main).findViewById(R.id.new_verson);
		assertEquals("检查更新", ((TextView) update.getChildAt(0)).getText().toString());
		update.performClick();
		// The update views exist only once the offer is shown, so the wait checks for the view
		// before reading it; the offered version must read 2.2.0.
		Driver.waitUntil(() -> main.findViewById(R.id.downloader_version) != null && "2.2.0".equals(text(main, R.id.downloader_version)));
		assertEquals("修复已知问题", text(main, R.id.downloader_content));
		main.findViewById(R.id.downloader_function).performClick();
		// The button turns to 安装 ("install") once the download ends, and the file under external
		// storage must then be 20000 bytes long.
		Driver.waitUntil(() -> "安装".equals(text(main, R.id.downloader_function)));
		assertEquals(20000, new File(Environment.getExternalStorageDirectory(), "APK/elearning-2.2.0.apk").length());
	}

	@Test
	public void sameVersionIsReportedAsNewest() throws Exception {
		MainActivity main = LoginTest.login(ZGDZ);
		// Making the installed version name equal to the offered 2.2.0 makes the check report the
		// newest version instead of offering an update.
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "2.2.0";
		settings(main).findViewById(R.id.new_verson).performClick();
		Driver.waitUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void affairsListOpensAnItemInItsWebView() throws Exception {
		MainActivity main = LoginTest.login(WHDX);
		tab(main, WORK);
		assertTrue(main.currentPage instanceof MyEduWorkPage);
		ListView list = (ListView) main.findViewById(R.id.edu_work_listView);
		// The list must hold two rows. Row 1, 考试安排 ("exam arrangements"), opens in a web view,
		// which must have loaded the affair address for this user and item 1.
		Driver.waitUntil(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("考试安排", ((TextView) row.findViewById(R.id.title)).getText().toString());
		list.performItemClick(row, 1, 1);
		Driver.idle();
		assertTrue(main.currentPage instanceof MyEduWorkItemPage);
		assertEquals("考试安排", text(main, R.id.center_element));
		assertEquals("http://infocenter.service.example/student/affair?user=whdx001&item=1",
				shadowOf((WebView) main.findViewById(R.id.content)).getLastLoadedUrl());
	}

	static ListView rows(MainActivity main, int count) {
		ListView list = (ListView) main.findViewById(R.id.push_message_listview);
		// Besides the messages the list holds two more entries, one ahead of them (hence index + 1
		// in row) and one after. So count - 2 is the number of messages.
		Driver.waitUntil(() -> list.getCount() - 2 == count);
		return list;
	}

	/** Scrolls the list to a row and lets it lay out. */
	static void scroll(ListView list, int position) {
		list.setSelection(position);
		// Idling the main looper for 100 ms lets the list lay out after the jump, so a load
		// started by reaching the end can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static LineMessage row(ListView list, int index) {
		return (LineMessage) list.getItemAtPosition(index + 1);
	}

	/** Whether the stand-in lists the user's notification as read. */
	static boolean readOnServer(Context context, int id) {
		// Fetches with TypeId and PageIndex both "0" and returns the read flag of the message with
		// that id; an id not on that page gives false.
		android.os.Bundle params = new android.os.Bundle();
		params.putString("TypeId", "0");
		params.putString("PageIndex", "0");
		for (LineMessage message : LineMsgGetterManager.getInstance(context).getDataFromServer(params)) {
			if (message.id == id) {
				return message.hasRead;
			}
		}
		return false;
	}

	@Test
	public void notificationsArePagedFilteredByTypeAndReadWhenOpened() throws Exception {
		MainActivity main = LoginTest.login(ZGDZ);
		tab(main, NOTICE);
		assertTrue(main.currentPage instanceof PushMessagePage);
		ListView list = (ListView) main.findViewById(R.id.push_message_listview);
		Driver.waitUntil(() -> list.getCount() > 2);
		// Scrolling to the top and then to the last entry reaches the end of the first page of 20,
		// which loads the next page. The 23 messages are numbered from 23 down to 1.
		scroll(list, 0);
		scroll(list, list.getCount() - 2);
		rows(main, 23); // two pages of 20
		assertEquals("系统维护通知23", row(list, 0).title);
		assertEquals("系统维护通知1", row(list, 22).title);

		main.findViewById(R.id.drop_down_btn).performClick();
		Driver.idle();
		ListView types = (ListView) main.currentPage.findViewById(R.id.drop_down_listview);
		// Row 3 of the type drop-down filters the list to the 考试 ("exam") type, leaving three
		// messages; the first one's type label must show in the unread colour.
		types.performItemClick(types.getChildAt(3), 3, 3);
		rows(main, 3);
		assertEquals("考试", text(main, R.id.center_element));
		View view = list.getAdapter().getView(1, null, list);
		assertEquals("【考试】", ((TextView) view.findViewById(R.id.type)).getText().toString());
		assertEquals(main.getResources().getColor(R.color.message_unread), ((TextView) view.findViewById(R.id.type)).getCurrentTextColor());

		list.performItemClick(view, 1, 1);
		Driver.idle();
		assertTrue(main.currentPage instanceof PushMessageDetailPage);
		assertEquals("考试安排19", text(main, R.id.news_detail_title));
		// Opening the message must also mark it read on the server side, so the test polls until
		// message 19 is listed as read there.
		Driver.waitUntil(() -> readOnServer(main, 19));
	}

	/** The notification shown for the message of that title, once it shows. */
	static Notification shown(Context context, String title) {
		// Scans every notification posted through the shadow NotificationManager and matches on
		// the title extra. It returns null until that title has been posted, which suits the
		// caller's polling.
		for (Notification n : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications()) {
			if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
				return n;
			}
		}
		return null;
	}

	@Test
	public void polledNotificationIsKeptShownAndOpensTheDetailInANewProcess() throws Exception {
		MainActivity main = LoginTest.login(ZGDZ);
		// After login, polling must post a notification for message 23 and store all 23 messages
		// locally; a second fetch through LineMessageManager must then come back empty.
		Driver.waitUntil(() -> shown(main, "系统维护通知23") != null);
		assertEquals(23, new LineMessageDBUtil(main).getCount());
		assertTrue(new LineMessageManager(main).getDataFromServer(null).isEmpty());

		// The tap intent is saved before Driver.newProcess. NotificationActivity is then built
		// from it and must hand on to MainActivity showing the detail page.
		Intent tap = shadowOf(shown(main, "系统维护通知23").contentIntent).getSavedIntent();
		Driver.newProcess();
		MainActivity detail = (MainActivity) Driver.next(Robolectric.buildActivity(NotificationActivity.class, tap).setup().get());
		assertTrue(detail.currentPage instanceof PushMessageDetailPage);
		assertEquals("系统维护通知23", text(detail, R.id.news_detail_title));
		// Only the opened message, 23, becomes read in the local store; 22 stays unread.
		assertTrue(new LineMessageDBUtil(main).getLineMessagesById(23).hasRead);
		assertFalse(new LineMessageDBUtil(main).getLineMessagesById(22).hasRead);
	}
}
