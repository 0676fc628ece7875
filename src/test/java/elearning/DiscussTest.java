/*
 * Drives the course discussion and notice pages end to end under Robolectric. Each test calls
 * course(), which resets shared static state, logs in to one school and taps the course button for
 * a page id. The test then clicks views and polls with Driver.waitUntil until the server's replies
 * show in the lists. Posting, replying, liking and attaching a camera or album picture are checked
 * through row texts, toasts and the HTML handed to each post's WebView.
 */
package elearning;

import static elearning.CommunityTest.count;
import static elearning.CommunityTest.right;
import static elearning.CommunityTest.row;
import static elearning.CommunityTest.rows;
import static elearning.CommunityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import config.ResourceFactory;
import elearning.constants.PageIdBase.CoursePageId;
import elearning.course.page.NoticeDetailPage;
import elearning.entity.OnlineScoreStat;
import elearning.util.download.FileUtil;
import elearning.view.page.CourseSchedulePage;
import elearning.view.page.DiscussDetailPage;
import elearning.view.page.DiscussPage;
import elearning.view.page.DiscussReplyPage;

@RunWith(RobolectricTestRunner.class)
public class DiscussTest {
	/**
	 * School numbers that course() passes to LoginTest.login; each test picks the school whose
	 * course it drives.
	 */
	static final int QSXT = 3, XNJD = 8, ZGDZ = 9;

	@Test
	public void topicsListANewTopicComesFirstAndAReplyGrowsItsCount() throws Exception {
		MainActivity main = course(ZGDZ, CoursePageId.DISCUSS_LIST);
		DiscussPage page = (DiscussPage) main.currentPage;
		ListView topics = page.findViewById(R.id.course_discuss_listview);
		// The first load must stop at exactly 20 rows, and scrolling to position 20 must then load
		// further rows, which the await below checks as a count above 20.
		Driver.waitUntil(() -> count(topics) == 20);
		String rows = rows(topics);
		// The row texts are the failure message, so a mismatch prints the whole list; the two
		// named topics must be adjacent and in that order.
		assertTrue(rows, rows.contains("极限的定义怎么理解\n第一章习题答案\n") && !rows.contains("英语听力资料"));
		topics.setSelection(20);
		CourseTest.await(() -> count(topics) > 20);

		right(main);
		DiscussReplyPage reply = (DiscussReplyPage) main.currentPage;
		// Submitting with both fields empty shows the title check first; only once a title is set
		// does the content check appear, so the two toasts come in this order.
		reply.findViewById(R.id.submit_post).performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		// nanoTime makes the title unique between runs, so the row 0 check below can't match an
		// older post with the same name.
		String title = "新帖" + System.nanoTime();
		((TextView) reply.findViewById(R.id.title_editText)).setText(title);
		reply.findViewById(R.id.submit_post).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) reply.findViewById(R.id.content_editText)).setText("第一次发帖");
		reply.findViewById(R.id.submit_post).performClick();
		// Success means the same DiscussPage instance is shown again with the new title at row 0,
		// so new topics are listed first.
		Driver.waitUntil(() -> main.currentPage == page && count(topics) > 0 && title.equals(text(row(topics, 0), R.id.tv_post_theme)));

		// Item positions are one past the row index (see the 1 + indexOf in aLikeCountsOnce), so
		// position 1 opens the topic at row 0.
		topics.performItemClick(null, 1, 0);
		DiscussDetailPage detail = (DiscussDetailPage) main.currentPage;
		ListView replies = detail.findViewById(R.id.course_discuss_detail_listview);
		// A new topic's detail list holds only the topic post itself at row 0.
		Driver.waitUntil(() -> count(replies) == 1);
		assertEquals(title, text(row(replies, 0), R.id.tv_post_title));
		right(main);
		detail.findViewById(R.id.submit_image).performClick();
		assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) detail.findViewById(R.id.replay_content)).setText("我来回复");
		detail.findViewById(R.id.submit_image).performClick();
		Driver.waitUntil(() -> count(replies) == 2);
		// The first reply sits at row 1, after the topic, and is labelled 1楼.
		assertEquals("1楼", text(row(replies, 1), R.id.tv_post_sign));
		assertTrue(web(row(replies, 1)).contains("我来回复"));
		// Going back must reload the topic list so that row 0 shows the new reply count.
		main.onKeyBack();
		Driver.waitUntil(() -> "回复:1".equals(text(row(topics, 0), R.id.tv_post_viewcount)));
	}

	@Test
	public void aLikeCountsOnce() throws Exception {
		MainActivity main = course(QSXT, CoursePageId.DISCUSS_LIST);
		ListView topics = main.currentPage.findViewById(R.id.course_discuss_listview);
		Driver.waitUntil(() -> rows(topics).contains("第一章习题答案"));
		// The same topic is opened twice: on pass 0 each post starts at 0 likes and on pass 1 at
		// 1, so a like survives leaving and reopening and a second click adds nothing.
		for (int pass = 0; pass < 2; pass++) {
			// The topic's position is its index among the newline-separated row texts plus one;
			// for example, a topic at row 2 is clicked at position 3.
			topics.performItemClick(null, 1 + Arrays.asList(rows(topics).split("\n")).indexOf("第一章习题答案"), 0);
			ListView replies = main.currentPage.findViewById(R.id.course_discuss_detail_listview);
			Driver.waitUntil(() -> count(replies) == 2);
			for (int i = 0; i < 2; i++) {
				// Copies the loop index into an effectively final local so the lambdas below can
				// capture it.
				int row = i;
				assertEquals(pass + "", text(row(replies, row), R.id.tv_post_up));
				row(replies, row).findViewById(R.id.tv_post_up).performClick();
				Driver.waitUntil(() -> "1".equals(text(row(replies, row), R.id.tv_post_up)));
				row(replies, row).findViewById(R.id.tv_post_up).performClick();
				// Lets the main looper run once after the second click; the next pass's expected
				// count of 1 is what shows that the click did not count twice.
				Driver.idle();
			}
			main.onKeyBack();
		}
	}

	@Test
	public void topicsWithAPictureFromTheCameraOrTheAlbumShowIt() throws Exception {
		MainActivity main = course(XNJD, CoursePageId.DISCUSS_LIST);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ListView topics = main.currentPage.findViewById(R.id.course_discuss_listview);
		// Pass 0 takes the dialog's positive button (camera) and pass 1 its negative button
		// (album); each pass posts one topic with one picture.
		for (int i = 0; i < 2; i++) {
			right(main);
			DiscussReplyPage reply = (DiscussReplyPage) main.currentPage;
			reply.findViewById(R.id.take_photo).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(i == 0 ? DialogInterface.BUTTON_POSITIVE
					: DialogInterface.BUTTON_NEGATIVE).performClick();
			Driver.idle();
			// The app's request is taken from the activity's started-activity queue; result stays
			// empty for the camera, which writes to the EXTRA_OUTPUT file the app named.
			Intent asked = shadowOf(main).getNextStartedActivity(), result = new Intent();
			assertEquals(i == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, asked.getAction());
			File picture = i == 0 ? new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
					: new File(main.getCacheDir(), "album.png");
			// Writes a real 4x4 PNG where the app will read it, so the picture can be decoded and
			// shown.
			try (OutputStream out = new FileOutputStream(picture)) {
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			if (i == 1) {
				// For the album, Album answers queries on the media authority with this file's
				// path.
				Album.path = picture.getPath();
				ShadowContentResolver.registerProviderInternal("media", new Album());
				// Appends id 1 to the pick intent's data Uri, making the Uri of the chosen item.
				result.setData(Uri.withAppendedPath(asked.getData(), "1"));
			}
			shadowOf(main).receiveResult(asked, Activity.RESULT_OK, result);
			GridView grid = reply.findViewById(R.id.gridView);
			// Waits until the grid holds two items, the state reached once the picture result is
			// handled.
			Driver.waitUntil(() -> grid.getAdapter().getCount() == 2);
			String title = "带图" + i;
			((TextView) reply.findViewById(R.id.title_editText)).setText(title);
			((TextView) reply.findViewById(R.id.content_editText)).setText("看图");
			reply.findViewById(R.id.submit_post).performClick();
			// Here the page check only requires that the reply page was left, since the list page
			// is not held in a variable.
			Driver.waitUntil(() -> main.currentPage != reply && count(topics) > 0 && title.equals(text(row(topics, 0), R.id.tv_post_theme)));
			// The title is the failure message, so it tells which pass lost its icon.
			assertEquals(title, View.VISIBLE, row(topics, 0).findViewById(R.id.IV_post_ICON).getVisibility());
		}
		// Opens row 0, the newest topic, which is the album post from pass 1.
		topics.performItemClick(null, 1, 0);
		ListView replies = main.currentPage.findViewById(R.id.course_discuss_detail_listview);
		Driver.waitUntil(() -> count(replies) == 1);
		// The post's HTML must point at the uploaded picture under the Upload/Discuss path.
		assertTrue(web(row(replies, 0)).contains("<img src=\"/Upload/Discuss/"));
	}

	@Test
	public void noticesListNewestFirstAndOneOpens() throws Exception {
		MainActivity main = course(ZGDZ, CoursePageId.COURSE_NOTICE);
		ListView notices = main.currentPage.findViewById(R.id.notice_listview);
		// This course has two notices, and row 0 is the newer one.
		Driver.waitUntil(() -> count(notices) == 2);
		View first = row(notices, 0);
		assertEquals("第二章课件已更新 2025-10-18 教务处", text(first, R.id.listview_item_1_text) + " "
				+ text(first, R.id.listview_item_1_date) + " " + text(first, R.id.type));
		// Position 2 opens row 1, the older notice, whose title and body are checked next.
		notices.performItemClick(null, 2, 0);
		NoticeDetailPage detail = (NoticeDetailPage) main.currentPage;
		Driver.waitUntil(() -> "期中测验安排".equals(text(detail, R.id.news_detail_title)));
		// The body is the data of the last loadDataWithBaseURL call on the WebView.
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.news_detail_content)).getLastLoadDataWithBaseURL().data
				.contains("第十周"));
	}

	/** Logs in on a fresh device (as CourseTest.login does), opens the first course and its i-th button. */
	static MainActivity course(int school, int pageId) throws Exception {
		// Deletes the SD-card base folder and clears App.eLearning and the score stats, so no
		// course list or course file is left from an earlier test.
		FileUtil.deleteFile(new File(ResourceFactory.BASE_PATH_ON_SDCARD));
		App.eLearning = null;
		CourseSchedulePage.onlineScoreStats = new ArrayList<OnlineScoreStat>();
		MainActivity main = LoginTest.login(school);
		// App.eLearning being set again is the sign that the course list has loaded.
		CourseTest.await(() -> App.eLearning != null);
		CourseTest.buttonOpening(CourseTest.openCourse(main), pageId).performClick();
		return main;
	}

	/** The device's picture store, holding one picture. */
	public static class Album extends ContentProvider {
		/**
		 * Path that the cursor returns; the test sets it before it registers the provider.
		 */
		static String path;

		/**
		 * Answers any query with one row holding path. MatrixCursor rejects a row whose length
		 * differs from the column count, so only a one-column query succeeds.
		 */
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		public boolean onCreate() {
			// Returning true marks the provider as loaded.
			return true;
		}

		/**
		 * The remaining operations are not used by these tests and return null or 0.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	/** The HTML a post's WebView shows. */
	static String web(View post) {
		// Takes the first WebView found in the post (the predicate accepts any) and returns the
		// data of its last loadDataWithBaseURL call.
		return shadowOf(CommunityTest.find(post, WebView.class, w -> true)).getLastLoadDataWithBaseURL().data;
	}
}
