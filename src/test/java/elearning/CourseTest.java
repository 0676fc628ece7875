/*
 * Robolectric tests of one school's course area: the semester list, downloading, opening and
 * deleting a course, the course page's buttons, the contents tree with study records and branch
 * downloads, the schedule and online scores, and the date helpers. login wipes the download root
 * and resets App.eLearning and the cached score list, so every test starts like a first run;
 * openCourse then downloads and opens the first course. Views are reached by child index inside
 * fixed layouts, so the helpers encode the tree shapes of the semester list and the course grid.
 * await moves the main looper's clock forward while it polls.
 */
package elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.function.BooleanSupplier;

import config.FSFile;
import config.Resource;
import config.ResourceFactory;
import elearning.entity.OnlineScoreStat;
import elearning.util.DateUtil;
import elearning.util.download.FileUtil;
import elearning.view.page.CourseOnlineScorePage;
import elearning.view.page.CoursePage;
import elearning.view.page.CourseSchedulePage;
import elearning.view.page.CourseStudyAnalysisPage;
import elearning.view.page.MyCoursePage;
import elearning.view.page.component.CoverCourseView;
import elearning.view.page.component.ImgTextBtn;
import elearning.view.treeview.toc.TocBranchView;
import ufs.entity.URecordManager;

@RunWith(RobolectricTestRunner.class)
public class CourseTest {
	/** Logs in (ZGDZ) on a fresh device, as a new process without course list or scores, and waits for the list. */
	static MainActivity login() throws Exception {
		// Removing the download root makes sure no course starts out downloaded, which the first
		// test asserts.
		FileUtil.deleteFile(new File(ResourceFactory.BASE_PATH_ON_SDCARD));
		App.eLearning = null;
		// Resets the static state that a new process would start without.
		CourseSchedulePage.onlineScoreStats = new ArrayList<OnlineScoreStat>();
		// 9 is the same school index as CommunityTest.ZGDZ.
		MainActivity main = LoginTest.login(9);
		// App.eLearning was cleared above, so its becoming non-null signals that the course list
		// has loaded.
		await(() -> App.eLearning != null);
		return main;
	}

	/** Lets the workers run and the main looper (and its clock) move on until the condition holds. */
	static void await(BooleanSupplier condition) {
		Driver.waitUntil(() -> {
			// Moves the paused main looper forward 100 ms of fake time on each poll, so delayed
			// posts and timers can fire.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	/** A semester row; row 0 of the list is its pull-down header. */
	static ViewGroup semester(MainActivity main, int index) {
		ListView list = (ListView) main.currentPage.findViewById(R.id.mycourse_list);
		// Adding 1 skips the pull-down header at position 0.
		return (ViewGroup) list.getAdapter().getView(index + 1, null, list);
	}

	/** Its course covers, right of the semester label. */
	static ViewGroup covers(ViewGroup semester) {
		// Child 1 of a semester row holds a container, and that container's first child holds the
		// covers.
		return (ViewGroup) ((ViewGroup) semester.getChildAt(1)).getChildAt(0);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static void confirm(String message) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		String shown = text(dialog.getWindow().getDecorView(), R.id.dialog_message);
		// Only the start of the message is compared, so any text after it is allowed. The positive
		// button is then pressed, and Driver.idle lets its work begin.
		assertTrue(shown, shown.startsWith(message));
		dialog.findViewById(R.id.positive).performClick();
		Driver.idle();
	}

	/** Downloads the first course over mobile data (allowed in the dialog) and opens it: the course page. */
	static CoursePage openCourse(MainActivity main) {
		CoverCourseView cover = (CoverCourseView) covers(semester(main, 0)).getChildAt(0);
		await(() -> cover.bridge != null);
		// The first click on a cover that is not downloaded asks to use mobile data. Once the
		// download completes, a second click opens the course and sets App.currentCourse.
		cover.getChildAt(1).performClick();
		confirm("下载课程目录会消耗少量流量");
		await(() -> cover.course.hasDownloaded());
		cover.getChildAt(1).performClick();
		assertSame(cover.course, App.currentCourse);
		return (CoursePage) main.currentPage;
	}

	/** The course page's button that opens the page (the schools' configs order their buttons differently). */
	static ImgTextBtn buttonOpening(CoursePage page, int pageId) {
		// The loop has no bound. A page id that no button carries ends in an exception once button
		// runs past the grid or reaches a filler with a null info.
		for (int i = 0;; i++) {
			if (button(page, i).imgTextBtnInfo.PageId == pageId) {
				return button(page, i);
			}
		}
	}

	/** The i-th button of the course page's grid of two. */
	static ImgTextBtn button(CoursePage page, int i) {
		// Each grid row holds two buttons, so button 5 is row 2, column 1.
		ViewGroup grid = (ViewGroup) page.container.getChildAt(0);
		return (ImgTextBtn) ((ViewGroup) grid.getChildAt(i / 2)).getChildAt(i % 2);
	}

	@Test
	public void coursesShowBySemesterAndOneIsDownloadedOpenedAndDeleted() throws Exception {
		MainActivity main = login();
		ListAdapter adapter = ((ListView) main.currentPage.findViewById(R.id.mycourse_list)).getAdapter();
		assertEquals(2 + 2, adapter.getCount());
		String[][] expected = { { "2025秋季学期", "高等数学", "大学英语" }, { "2026春季学期", "计算机基础" } };
		for (int s = 0; s < 2; s++) {
			ViewGroup semester = semester(main, s);
			// The label can contain line breaks, so they are removed before comparing.
			assertEquals(expected[s][0], ((TextView) ((ViewGroup) semester.getChildAt(0)).getChildAt(0)).getText()
					.toString().replace("\n", ""));
			assertEquals(expected[s].length - 1, covers(semester).getChildCount());
			for (int c = 1; c < expected[s].length; c++) {
				assertEquals(expected[s][c], ((TextView) ((ViewGroup) covers(semester).getChildAt(c - 1)).getChildAt(0)).getText());
			}
		}
		CoverCourseView cover = (CoverCourseView) covers(semester(main, 0)).getChildAt(0);
		assertFalse(cover.course.hasDownloaded());
		openCourse(main);
		// Course.xml under the course path shows that the download wrote the contents.
		File store = new File(cover.course.absolutePath, "Course.xml");
		assertTrue(store.isFile());
		main.onKeyBack();
		assertTrue(main.currentPage instanceof MyCoursePage);

		// A long click reveals the delete control at child index 3, which is hidden again once the
		// course is deleted.
		cover.getChildAt(1).performLongClick();
		assertEquals(View.VISIBLE, cover.getChildAt(3).getVisibility());
		cover.getChildAt(3).performClick();
		confirm("占用空间");
		await(() -> "课件删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cover.course.hasDownloaded());
		assertFalse(store.exists());
		assertEquals(View.GONE, cover.getChildAt(3).getVisibility());
	}

	@Test
	public void courseButtonsOpenTheirPages() throws Exception {
		MainActivity main = login();
		CoursePage course = openCourse(main);
		// Buttons stay unavailable until the course page finishes loading, and a click before then
		// would only bring a prompt.
		await(() -> button(course, 0).isAvailable);
		for (int i = 0; i < 9; i++) {
			ImgTextBtn button = button(course, i);
			button.performClick();
			Driver.idle();
			// The button's text is the failure message, naming the button that did not navigate.
			assertNotSame(button.imgTextBtnInfo.Text, course, main.currentPage);
			// When pageHashMap holds a page for the id, that instance must be the current page.
			// Otherwise getOrDefault compares the current page with itself.
			assertSame(main.pageHashMap.getOrDefault(button.imgTextBtnInfo.PageId, main.currentPage), main.currentPage);
			main.onKeyBack();
			assertSame(course, main.currentPage);
		}
	}

	@Test
	public void contentsTreeShowsStudyAndDownloadsABranchThenAll() throws Exception {
		MainActivity main = login();
		CoursePage course = openCourse(main);
		// a lesson of chapter 2 studied for 65 s, as a player records it
		App.getStudyRecordAction().createRecord("Courseware", "C101_2", "第二章 极限");
		// Moving startTime back by 65000 ms makes the saved record last 65 s, which shows as 1
		// minute below.
		URecordManager.currentURecord.startTime -= 65000;
		App.getStudyRecordAction().saveRecord(main);
		await(() -> button(course, 0).isAvailable);
		button(course, 0).performClick();
		CourseStudyAnalysisPage page = (CourseStudyAnalysisPage) main.currentPage;
		// Three first-child steps reach the rows container, whose children are the chapter branch
		// views.
		ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) page.getChildAt(0)).getChildAt(0)).getChildAt(0);
		TocBranchView chapter1 = (TocBranchView) rows.getChildAt(0), chapter2 = (TocBranchView) rows.getChildAt(1);
		// Waits for three results that load asynchronously: chapter 2's study summary, chapter 1
		// becoming clickable, and the download-all action in the title bar.
		await(() -> text(chapter2, R.id.branchview_duration).startsWith("已学习1次,共1分钟") && chapter1.isClickable()
				&& "下载全部".equals(text(main.getWindow().getDecorView(), R.id.right_text)));
		assertEquals(2, rows.getChildCount());
		assertEquals("第一章 函数", text(chapter1, R.id.branchview_title));
		// Progress reads downloaded bytes over total bytes, here 0 of chapter 1's 246.
		assertEquals("0B/246B", text(chapter1, R.id.branchview_download_progress));
		// Chapter 2 holds the recorded lesson and is drawn in the last-clicked colour.
		assertEquals(main.getResources().getColor(R.color.treeview_last_clicked_title),
				((TextView) chapter2.findViewById(R.id.branchview_title)).getCurrentTextColor());

		// The switch expands the branch in place and inserts its child row at index 1; a second
		// click collapses it back to two rows.
		chapter1.findViewById(R.id.branchview_switch).performClick();
		assertEquals("1.1 函数的概念", text(rows.getChildAt(1), R.id.branchview_title));
		chapter1.findViewById(R.id.branchview_switch).performClick();
		assertEquals(2, rows.getChildCount());

		// loadFile gives null for a file that has not been downloaded yet.
		assertNull(ResourceFactory.loadFile("C101/ch1/intro.html"));
		chapter1.performClick();
		// Clicking a branch that is not downloaded starts its download, and the task is cleared
		// once it finishes.
		await(() -> chapter1.branch.getDownloadTask() == null);
		assertEquals(View.GONE, chapter1.findViewById(R.id.branchview_download_progress).getVisibility());
		FSFile intro = ResourceFactory.getFSFile("C101/ch1/intro.html");
		assertEquals(new File(App.currentCourse.absolutePath, "C101/ch1/intro.html").getPath(), intro.absolutePath);
		assertEquals(246, intro.length);
		assertSame(intro, ResourceFactory.getFSFile("file://" + intro.absolutePath));
		// getHost maps a downloaded relative path to its file URL and returns a path that is not
		// downloaded unchanged.
		assertEquals("file://" + intro.absolutePath, ResourceFactory.getHost("C101/ch1/intro.html"));
		assertTrue(new String(ResourceFactory.loadFile("C101/ch1/intro.html").readAllBytes(), "UTF-8").contains("第一章 函数"));
		assertEquals("C101/ch2/limit.html", ResourceFactory.getHost("C101/ch2/limit.html"));
		assertNull(ResourceFactory.getFSFile("C101/nowhere.html"));
		// A plain path under the base directory that no course lists still gets an FSFile with its
		// on-disk length, here 7 bytes.
		File loose = new File(ResourceFactory.BASE_PATH_ON_SDCARD, "loose.txt");
		Files.write(loose.toPath(), new byte[7]);
		assertEquals(7, ResourceFactory.getFSFile(loose.getPath()).length);
		chapter1.performClick(); // a downloaded branch hands its lesson to the player
		Intent lesson = shadowOf(main).getNextStartedActivity();
		assertEquals(HtmlPlayer.class.getName(), lesson.getComponent().getClassName());
		assertEquals("C101/ch1/intro.html", ((Resource) lesson.getSerializableExtra("PLAYER_ID")).content);

		// Keeps the current dialog so the wait can tell when the confirmation replaces it.
		Dialog before = ShadowDialog.getLatestDialog();
		main.findViewById(R.id.right_text).performClick();
		await(() -> ShadowDialog.getLatestDialog() != before);
		confirm("是否下载本页全部课件？ 共计500B");
		// Waits until files from both chapters exist and the action has hidden itself.
		await(() -> ResourceFactory.loadFile("C101/ch2/figure.png") != null && ResourceFactory.loadFile("C101/ch1/notes.txt") != null
				&& main.findViewById(R.id.right_text).getVisibility() != View.VISIBLE);
		assertEquals(124, ResourceFactory.getFSFile("C101/ch2/figure.png").length);
	}

	@Test
	public void scheduleAndOnlineScoresShowTheStandInsFigures() throws Exception {
		MainActivity main = login();
		CoursePage course = openCourse(main);
		// In this school's configuration, button 1 opens the schedule page.
		button(course, 1).performClick();
		CourseSchedulePage schedule = (CourseSchedulePage) main.currentPage;
		// The score loads asynchronously, so it serves as the wait condition.
		await(() -> "86".equals(text(schedule, R.id.tv_score)));
		assertEquals("高等数学", text(schedule, R.id.tv_course_name));
		assertEquals("2025年第2学期", text(schedule, R.id.tv_term));
		// Joins four counters with spaces so that one assertion checks them all.
		assertEquals("12 5 3 100", text(schedule, R.id.tv_see_course_times) + " " + text(schedule, R.id.tv_see_post_times) + " "
				+ text(schedule, R.id.tv_effective_post) + " " + text(schedule, R.id.tv_totalScore));
		schedule.findViewById(R.id.bt_onlinescorestat).performClick();
		ViewGroup table = (ViewGroup) ((CourseOnlineScorePage) main.currentPage).findViewById(R.id.LinearLayout);
		// per term: its title, a header row, then one row per course
		assertEquals(2 + 2 + 3, table.getChildCount());
		// Index 4 starts the second term: the first term fills 0 to 3 with its title, header and
		// two courses, and the second has a title, a header and one course at 6.
		assertEquals("学期：2025年第2学期", ((TextView) table.getChildAt(0)).getText());
		assertEquals("大学英语", text(table.getChildAt(3), R.id.course_name));
		assertEquals("学期：2026年第1学期", ((TextView) table.getChildAt(4)).getText());
		assertEquals("40", text(table.getChildAt(6), R.id.score));
	}

	@Test
	public void serverDatesAndDurationsConvert() {
		// Accepts the /Date(ms)/ form with or without a zone suffix, which does not change the
		// value, negative values and bare digits; empty and null both give 0.
		assertEquals(1400000000000L, DateUtil.transServerData2Long("/Date(1400000000000)/"));
		assertEquals(1400000000000L, DateUtil.transServerData2Long("/Date(1400000000000+0800)/"));
		assertEquals(-5000L, DateUtil.transServerData2Long("/Date(-5000)/"));
		assertEquals(1400000000000L, DateUtil.transServerData2Long("1400000000000"));
		assertEquals(0, DateUtil.transServerData2Long(""));
		assertEquals(0, DateUtil.transServerData2Long(null));
		// GregorianCalendar months are zero-based, so 4 is May, shown as 05.
		long time = new GregorianCalendar(2014, 4, 13, 8, 30, 5).getTimeInMillis();
		assertEquals("2014-05-13 08:30:05", DateUtil.getDateTimeFromMillis(time));
		assertEquals("2014-05-13", DateUtil.getDateFromMillis(time));
		assertEquals("08:30", DateUtil.getTimeFromMillis(time));
		assertEquals("2014-05-13 08:30", DateUtil.getTimeFromSecond(time / 1000));
		// 65000 is read as milliseconds: 65 s gives 01:05.
		assertEquals("01:05", DateUtil.transSecond2Minute(65000));
		// 90061000 ms is 86400000 + 3600000 + 60000 + 1000, one of each unit, while 999 ms is
		// below one second and gives 0秒.
		assertEquals("1天 1小时 1分钟 1秒", DateUtil.longToTimeSpan(90061000));
		assertEquals("0秒", DateUtil.longToTimeSpan(999));
	}
}
