/*
 * Drives lessons, downloads and study records under Robolectric: a test logs in, downloads a
 * course and its lessons through the cover and the contents tree, clicks a lesson, and builds the
 * player activity from the intent that the click started. Then it checks the slide drawer and
 * resume point, the HTML page with its audio bar, gallery flings, video, the PDF viewer, material
 * downloads with pause and resume, study records synced into study time, and the per-school record
 * rules. Robolectric cannot read media files, so lengths are registered with
 * ShadowMediaMetadataRetriever and ShadowMediaPlayer before a player reads them. Tests share the
 * static `opened` click time and static app state (current course, current record, school type),
 * which some tests set and reset.
 */
package elearning;

import static elearning.CommunityTest.count;
import static elearning.CommunityTest.row;
import static elearning.CourseTest.await;
import static elearning.CourseTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import org.ebookdroid.ui.viewer.ViewerActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import config.Course;
import config.ResourceFactory;
import elearning.constants.PageIdBase.CoursePageId;
import elearning.constants.PageIdBase.MaterialPageId;
import elearning.entity.StudyRecordAction;
import elearning.player.component.GalleryPlayerContent;
import elearning.player.component.Mp4VideoView;
import elearning.player.component.SlideNode;
import elearning.util.download.DownloadUtil;
import elearning.view.page.CoursePage;
import elearning.view.page.DownloadMaterialPage;
import elearning.view.page.component.CoverCourseView;
import elearning.view.page.component.MaterialView;
import standin.StandIn;
import ufs.entity.URecord;
import ufs.entity.URecordManager;

/** Lessons opened from the contents tree in their players, material downloads, and study records kept and synced. */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
	/**
	 * Milliseconds of the last lesson click. At 0 the first open() sleeps for no time, because
	 * opened + 1100 is long past.
	 */
	private static long opened;

	/** Downloads 计算机基础 (the ZGDZ account's 2026 spring course) and opens it. */
	static CoursePage course(MainActivity main) {
		// Semester 1's first cover. Its bridge must exist before the click can act.
		CoverCourseView cover = (CoverCourseView) CourseTest.covers(CourseTest.semester(main, 1)).getChildAt(0);
		await(() -> cover.bridge != null);
		// The first click asks to download the contents, which is confirmed. The second click,
		// made once the course is downloaded, opens the course page.
		cover.getChildAt(1).performClick();
		CourseTest.confirm("下载课程目录会消耗少量流量");
		await(() -> cover.course.hasDownloaded());
		cover.getChildAt(1).performClick();
		return (CoursePage) main.currentPage;
	}

	/** Downloads the course and all its lessons; returns the rows of its contents tree. */
	static ViewGroup lessons(MainActivity main) {
		course(main);
		ViewGroup rows = contents(main);
		await(() -> "下载全部".equals(text(main.getWindow().getDecorView(), R.id.right_text)));
		// The previous dialog is kept so the wait below sees the new one appear. Without it,
		// confirm could act on a stale dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		main.findViewById(R.id.right_text).performClick();
		await(() -> ShadowDialog.getLatestDialog() != before);
		CourseTest.confirm("是否下载本页全部课件");
		// Downloading counts as done once both of these files are on the device.
		await(() -> ResourceFactory.loadFile("C103/ch5/guide.pdf") != null && ResourceFactory.loadFile("C103/ch2/talk.mp3") != null);
		// what Robolectric can't read from the media files themselves: their lengths
		ShadowMediaMetadataRetriever.addMetadata(host("C103/ch2/talk.mp3"), MediaMetadataRetriever.METADATA_KEY_DURATION, "64150");
		// Keys must be the same file URLs that host() builds; 3000 ms is the video's length.
		ShadowMediaMetadataRetriever.addMetadata(host("C103/ch4/demo.mp4"), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		return rows;
	}

	/** The course page's first button: the contents tree; returns its rows. */
	static ViewGroup contents(MainActivity main) {
		CoursePage course = (CoursePage) main.currentPage;
		await(() -> CourseTest.button(course, 0).isAvailable);
		CourseTest.button(course, 0).performClick();
		// Three view groups down from the page lies the container of the contents rows.
		return (ViewGroup) ((ViewGroup) ((ViewGroup) main.currentPage.getChildAt(0)).getChildAt(0)).getChildAt(0);
	}

	static String host(String path) {
		// A file URL under the course's directory, the form used both for the metadata keys and
		// for the URL expected in the WebView.
		return "file://" + new File(App.currentCourse.absolutePath, path).getPath();
	}

	/** Clicks a lesson (a second after the last, as GotoCommand takes clicks) and builds the activity it starts. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> open(MainActivity main, View lesson) throws Exception {
		// Keeps clicks at least 1.1 s apart. With opened at 1000 and now at 1500 it sleeps 600 ms;
		// at 2200 or later it sleeps 0.
		Thread.sleep(Math.max(0, opened + 1100 - System.currentTimeMillis()));
		lesson.performClick();
		opened = System.currentTimeMillis();
		// Robolectric records started intents instead of launching them, and this call takes the
		// next one off the queue.
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Reading the class from the intent lets one helper build any player; the unchecked cast
		// relies on the caller's T.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> player = Robolectric.buildActivity(type, intent).setup();
		Driver.idle();
		return player;
	}

	/** The back button of the player's title bar, then the steps Android takes as it goes. */
	static void close(ActivityController<? extends Activity> player) {
		player.get().findViewById(R.id.back_container).performClick();
		// The back button must finish the activity. The lifecycle that Android would run next is
		// then driven by hand.
		assertTrue(player.get().isFinishing());
		player.pause().stop().destroy();
	}

	/** The i-th slide row of the player's drawer: its title and its time point. */
	static ViewGroup slide(SlidePlayer player, int i) {
		ViewGroup drawer = player.findViewById(R.id.player_right_controler_container);
		for (int c = 0; c < drawer.getChildCount(); c++) {
			// The counter drops only on children tagged with a SlideNode, so other children are
			// skipped. For i = 1 the second slide row is returned, and null if there are fewer.
			if (drawer.getChildAt(c).getTag() instanceof SlideNode && i-- == 0) {
				return (ViewGroup) drawer.getChildAt(c);
			}
		}
		return null;
	}

	static String texts(ViewGroup slide) {
		// Child 2 holds the title and child 1 the time point, which gives "主机 00:00".
		return ((TextView) slide.getChildAt(2)).getText() + " " + ((TextView) slide.getChildAt(1)).getText();
	}

	/** The length that Robolectric's media player gives the media opened next (it can't read the files). */
	static void length(int ms) {
		// The provider ignores its source, so every media opened until the next call gets this
		// length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(ms, 0));
	}

	@Test
	public void slideLessonPlaysWithItsDrawerAndReopensWhereItWasLeft() throws Exception {
		MainActivity main = CourseTest.login();
		ViewGroup rows = lessons(main);
		length(64150);
		ActivityController<SlidePlayer> first = open(main, rows.getChildAt(1));
		SlidePlayer player = first.get();
		View screen = player.getWindow().getDecorView();
		assertEquals("第二章 硬件组成", text(screen, R.id.center_element));
		// 64150 ms is 64 s, which shows as 01:04.
		assertEquals("01:04", text(screen, R.id.player_total_time));
		assertEquals("主机 00:00", texts(slide(player, 0)));
		assertEquals("外部设备 00:30", texts(slide(player, 1)));

		// a slide picked in the drawer plays from its time point on
		slide(player, 1).performClick();
		assertEquals("00:30", text(screen, R.id.player_current_time));
		assertEquals(player.getResources().getColor(R.color.treeview_last_clicked_title),
				((TextView) slide(player, 1).getChildAt(2)).getCurrentTextColor());
		// Advancing the main looper five seconds moves playback on from 00:30, so the bar reaches
		// at least 35000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		SeekBar seekBar = player.findViewById(R.id.player_video_seekBar);
		await(() -> seekBar.getProgress() >= 35000);
		close(first);
		// Read after closing: the time left. Within the same mm:ss form, string order matches time
		// order.
		String left = text(screen, R.id.player_current_time);
		assertTrue(left, left.compareTo("00:35") >= 0);

		// the second slide's picture is gone from the device; full screen still opens without it
		assertTrue(new File(ResourceFactory.getFSFile("C103/ch2/s2.png").absolutePath).delete());
		ActivityController<SlidePlayer> again = open(main, rows.getChildAt(1));
		// The reopened player starts at the time that was left.
		Driver.waitUntil(() -> left.equals(text(again.get().getWindow().getDecorView(), R.id.player_current_time)));
		assertEquals(player.getResources().getColor(R.color.treeview_last_clicked_title),
				((TextView) slide(again.get(), 1).getChildAt(2)).getCurrentTextColor());
		again.get().findViewById(R.id.bt_full_screen).performClick();
		// Full screen hides the title bar.
		assertEquals(View.GONE, again.get().titleBar.getVisibility());
		close(again);
	}

	@Test
	public void htmlGalleryVideoAndPdfLessonsOpen() throws Exception {
		MainActivity main = CourseTest.login();
		ViewGroup rows = lessons(main);
		ActivityController<HtmlPlayer> html = open(main, rows.getChildAt(0));
		rows.getChildAt(0).performClick(); // a second click within the second is taken as the same one
		// The click time is updated by hand, since open() was not used, so the next open() still
		// waits its second.
		opened = System.currentTimeMillis();
		assertNull(shadowOf(main).getNextStartedActivity());
		WebView page = html.get().findViewById(R.id.player_html_webview);
		assertEquals(host("C103/intro.html"), shadowOf(page).getLastLoadedUrl());
		// the page's audio link plays in a bar under it
		length(64150);
		// Returning true means the app handles the audio link rather than loading it in the page.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, host("C103/ch2/talk.mp3")));
		Driver.idle();
		assertEquals("01:04", text(html.get().findViewById(R.id.player_html_container), R.id.player_audio_total_time));
		close(html);

		ActivityController<GalleryPlayer> gallery = open(main, rows.getChildAt(2));
		GalleryPlayerContent pictures = gallery.get().findViewById(R.id.player_gallery_content);
		ImageView picture = (ImageView) pictures.getChildAt(0);
		assertEquals(40, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		// A fling from x 300 to x 20 with velocity -900 moves to the next picture. It replaces the
		// single child instead of adding one.
		pictures.onFling(MotionEvent.obtain(0, 0, 0, 300, 10, 0), MotionEvent.obtain(0, 90, 1, 20, 10, 0), -900, 0);
		assertNotSame(picture, pictures.getChildAt(0));
		assertEquals(1, pictures.getChildCount());
		close(gallery);

		length(3000);
		ActivityController<SlidePlayer> video = open(main, rows.getChildAt(3));
		Mp4VideoView view = video.get().findViewById(R.id.videoview);
		assertEquals(View.VISIBLE, view.getVisibility());
		// The video view's length comes from the media player length set above.
		assertEquals(3000, view.getDuration());
		assertEquals("00:03", text(video.get().getWindow().getDecorView(), R.id.player_total_time));
		close(video);

		Activity pdf = open(main, rows.getChildAt(4)).get();
		assertTrue(pdf instanceof ViewerActivity);
		assertEquals(Uri.fromFile(new File(App.currentCourse.absolutePath, "C103/ch5/guide.pdf")), pdf.getIntent().getData());
		// The viewer shows the file's URI as text somewhere in its window.
		assertTrue(CommunityTest.find(pdf.getWindow().getDecorView(), TextView.class,
				v -> v.getText().toString().equals(pdf.getIntent().getData().toString())) != null);
	}

	@Test
	public void studiedLessonIsUploadedAndComesBackAsStudyTime() throws Exception {
		MainActivity main = CourseTest.login();
		ViewGroup rows = lessons(main);
		// once, then twice more as a JSKF student, whose records carry no GuidId
		for (int round = 1; round <= 2; round++) {
			// Round 1 opens the gallery once and round 2 twice, three studies in all.
			for (int i = 0; i < round; i++) {
				ActivityController<GalleryPlayer> gallery = open(main, rows.getChildAt(2));
				// Moving the start back 65 s makes the record count as about one minute of study.
				URecordManager.currentURecord.startTime -= 65000; // studied for 65 s
				close(gallery);
			}
			// Earlier rounds were synced and cleared, so only this round's records are pending.
			assertEquals(round, App.getStudyRecordAction().getURecordNum(main));

			// Two backs lead to the course list, where the title must lose the last sync's word
			// before the sync is clicked.
			main.onKeyBack();
			main.onKeyBack();
			await(() -> "我的课程".equals(text(main.getWindow().getDecorView(), R.id.center_element))); // the last sync's word is gone
			main.findViewById(R.id.right_img).performClick();
			await(() -> "同步成功".equals(text(main.getWindow().getDecorView(), R.id.center_element)));
			assertEquals(0, App.getStudyRecordAction().getURecordNum(main));
			CoverCourseView cover = (CoverCourseView) CourseTest.covers(CourseTest.semester(main, 1)).getChildAt(0);
			cover.getChildAt(1).performClick();
			// rows is reassigned so the next round clicks in the new contents tree.
			ViewGroup again = rows = contents(main);
			// Totals add up across rounds: one study in round 1, three in round 2, each 65 s
			// counted as one minute.
			String studied = round == 1 ? "已学习1次,共1分钟" : "已学习3次,共3分钟";
			await(() -> text(again.getChildAt(2), R.id.branchview_duration).startsWith(studied));
			// From round 2 on the school is JSKF.
			App.schoolType = App.SchoolType.JSKF;
		}
	}

	@Test
	public void materialsByTypeDownloadPauseResumeAndOpen() throws Exception {
		URecordManager.currentURecord = null; // as in a new process
		MainActivity main = CommunityTest.more(LoginTest.ZGDZ, MaterialPageId.VIDEO);
		assertTrue(main.currentPage instanceof DownloadMaterialPage);
		ListView list = main.findViewById(R.id.download_materials_listview);
		// The list is filtered to the video type, so it holds one material.
		await(() -> count(list) == 1);
		MaterialView video = (MaterialView) row(list, 0);
		assertEquals("计算机基础导学", text(video, R.id.common_download_view_title));
		// Before downloading, the size shows as the whole file: 34682 bytes / 1024 = 33.87 KB.
		await(() -> "33.87KB".equals(text(video, R.id.common_download_view_progressInfo)));

		// Position 1, because position 0 of this list is not a material row.
		list.performItemClick(null, 1, 0);
		CourseTest.confirm("下载文件会消耗流量");
		await(() -> text(video, R.id.common_download_view_progressInfo).contains("/"));
		list.performItemClick(null, 1, 0); // pauses
		DownloadUtil downloads = DownloadUtil.getInstance("FILE_DOWNLOAD_KEY");
		await(() -> !downloads.isRunning());
		File file = new File(video.downloadTask.filePath);
		long reached = file.length();
		// A partial file lies strictly between 0 and the 34682-byte total.
		assertTrue(reached > 0 && reached < 34682);
		assertEquals(View.GONE, video.findViewById(R.id.common_download_view_progressBar).getVisibility());
		list.performItemClick(null, 1, 0); // resumes
		assertEquals("您正在使用流量下载文件", ShadowToast.getTextOfLatestToast());
		await(() -> !downloads.isRunning());
		// The finished file must match the source byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(StandIn.dataDir(), "materials/lecture.mp4").toPath()),
				Files.readAllBytes(file.toPath()));
		assertTrue(video.downloadTask.canPause); // went on from the byte reached: the engine begins anew only when that fails
		assertEquals("33.87KB", text(video, R.id.common_download_view_progressInfo));

		// the documents, picked in the title bar's drop-down; one downloaded opens in the PDF viewer
		main.findViewById(R.id.drop_down_btn).performClick();
		// The drop-down's list is the ListView that is not the materials list.
		CommunityTest.find(main.currentPage, ListView.class, v -> v != list).performItemClick(null, 1, 0);
		await(() -> count(list) == 1 && "实验指导书".equals(text(row(list, 0), R.id.common_download_view_title)));
		assertEquals("文档", text(main.getWindow().getDecorView(), R.id.center_element));
		list.performItemClick(null, 1, 0);
		// The document must finish downloading before the next click opens it.
		await(() -> !downloads.isRunning() && ((MaterialView) row(list, 0)).downloadTask.getProgress() == 100);
		list.performItemClick(null, 1, 0);
		Intent viewer = shadowOf(main).getNextStartedActivity();
		assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("application/pdf", viewer.getType());
		// no course is open: no study record is begun
		assertNull(URecordManager.currentURecord);
	}

	@Test
	public void courseMaterialsDownloadAndOpenInAnotherApp() throws Exception {
		MainActivity main = CourseTest.login();
		CoursePage course = course(main);
		await(() -> CourseTest.button(course, 0).isAvailable);
		CourseTest.buttonOpening(course, CoursePageId.DOWNLOAD_MATERIALS).performClick();
		ListView list = main.currentPage.findViewById(R.id.listview);
		await(() -> count(list) == 2);
		assertEquals("课程工具包", text(row(list, 0), R.id.common_download_view_title));
		assertEquals("实验指导书", text(row(list, 1), R.id.common_download_view_title));

		// Position 0, because in this list the first row is the first material.
		list.performItemClick(null, 0, 0);
		assertEquals("您正在使用流量下载文件", ShadowToast.getTextOfLatestToast()); // allowed with the course
		MaterialView tools = (MaterialView) row(list, 0);
		// Once fully downloaded, the row shows the file type RAR.
		await(() -> tools.downloadTask.getProgress() == 100 && "RAR".equals(text(tools, R.id.type)));
		// a RAR file is handed to another app, after a word on which one suits it
		list.performItemClick(null, 0, 0);
		CourseTest.confirm("本地文件位置");
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/x-rar-compressed", view.getType());
		assertEquals(Uri.fromFile(new File(tools.downloadTask.filePath)), view.getData());
	}

	@Test
	public void recordsKeepTheSchoolsRules() {
		StudyRecordAction records = App.getStudyRecordAction();
		App.currentCourse = new Course();
		App.currentCourse.id = "C103";
		URecordManager.currentURecord = null;
		App.schoolType = App.SchoolType.DZKD; // only the lectures (kcjs) are kept there
		// Under DZKD this type begins no record.
		records.createRecord("Courseware", "C103_2", "第二章 硬件组成");
		assertNull(URecordManager.currentURecord);
		records.createRecord("kcjs", "C103_2", "第二章 硬件组成");
		URecord record = URecordManager.currentURecord;
		// A record keeps the course id and the lesson id.
		assertEquals("C103 C103_2", record.courseId + " " + record.nid);
		records.createRecord("kcjs", "C103_2", "第二章 硬件组成"); // the same lesson goes on with its session
		assertSame(record, URecordManager.currentURecord);
		App.schoolType = App.SchoolType.XNJD; // the basic facts (jbxx) are not kept there
		records.createRecord("jbxx", "C103_1", "第一章 计算机概述");
		assertSame(record, URecordManager.currentURecord);
		App.currentCourse = null; // outside a course nothing is begun, and the session stays whole
		records.createRecord("Courseware", "C103_3", "第三章 硬件图集");
		assertSame(record, URecordManager.currentURecord);
		assertEquals("C103_2", record.nid);
		// Cleared so the record does not carry into other tests.
		URecordManager.currentURecord = null;
	}
}
