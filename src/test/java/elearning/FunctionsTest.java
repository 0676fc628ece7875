/*
 * Tests the course functions page by page. login() starts from an empty course store, open()
 * downloads a first-semester course and taps one of its function buttons, and submit() and toast()
 * press the title bar's right text and wait for the reply. What the app sends is checked in the
 * Functions maps (ratings, estimates, surveys), and e-books are checked by comparing files with
 * those under stubs/data. The survey test also restarts the app through Driver.launch to check
 * that the survey prompt doesn't come back.
 */
package elearning;

import static elearning.CourseTest.await;
import static elearning.CourseTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import config.ResourceFactory;
import ebook.entity.AuthorizeControler;
import ebook.page.EBookPage;
import elearning.constants.PageIdBase.CoursePageId;
import elearning.util.download.FileUtil;
import elearning.view.SurveyPage;
import elearning.view.page.CourseEstimatePage;
import elearning.view.page.CoursePage;
import elearning.view.page.CourseStudyAnalysisPage;
import elearning.view.page.QSXTCoursewarePage;
import elearning.view.page.TeacherPJPage;
import elearning.view.page.component.CoverCourseView;
import elearning.view.page.component.ImgTextBtn;
import elearning.view.page.component.ImgTextBtnContainer;
import elearning.view.page.component.MaterialView;
import standin.Functions;

/** The course functions: teacher rating and course estimate, the WHDX survey, e-books, QSXT's courseware. */
@RunWith(RobolectricTestRunner.class)
public class FunctionsTest {
	/**
	 * School numbers passed to LoginTest.login.
	 */
	static final int QSXT = 3, WHDX = 6;

	/** Logs in on a fresh device (no course list, no course files, no e-book authorisation) and waits for the list. */
	static MainActivity login(int school) throws Exception {
		// Removes downloaded course files; clearing App.eLearning lets the await below see the new
		// course list arrive.
		FileUtil.deleteFile(new File(ResourceFactory.BASE_PATH_ON_SDCARD));
		App.eLearning = null;
		// Resets the static authorizeControler field by reflection, so no e-book authorisation
		// carries over from an earlier test.
		Field authorized = AuthorizeControler.class.getDeclaredField("authorizeControler");
		authorized.setAccessible(true);
		authorized.set(null, null);
		MainActivity main = LoginTest.login(school);
		await(() -> App.eLearning != null);
		return main;
	}

	/** Downloads the first semester's course at the index, opens it, and taps the course page's button. */
	static Object open(MainActivity main, int index, int pageId) {
		// Child 1 of the cover is tapped twice: the first tap asks to download the course
		// directory, which is confirmed here, and the second, after hasDownloaded, opens the
		// course page.
		CoverCourseView cover = (CoverCourseView) CourseTest.covers(CourseTest.semester(main, 0)).getChildAt(index);
		// Waits until the cover's bridge field is set before the first tap.
		await(() -> cover.bridge != null);
		cover.getChildAt(1).performClick();
		CourseTest.confirm("下载课程目录会消耗少量流量");
		await(() -> cover.course.hasDownloaded());
		cover.getChildAt(1).performClick();
		CoursePage course = (CoursePage) main.currentPage;
		// The first function button becoming available is taken as the course page being ready.
		await(() -> itb(course.container, 0).isAvailable);
		CourseTest.buttonOpening(course, pageId).performClick();
		Driver.idle();
		// Returns whatever page is now shown; callers cast it to the page they expect.
		return main.currentPage;
	}

	/**
	 * The container's first child is a grid of rows with two buttons each, so button i is at row i
	 * / 2, column i % 2; for example, i = 3 is row 1, column 1.
	 */
	static ImgTextBtn itb(ImgTextBtnContainer container, int i) {
		ViewGroup grid = (ViewGroup) container.getChildAt(0);
		return (ImgTextBtn) ((ViewGroup) grid.getChildAt(i / 2)).getChildAt(i % 2);
	}

	static void submit(MainActivity main) {
		main.findViewById(R.id.right_text).performClick();
		Driver.idle();
	}

	static void toast(String text) {
		// Polls until the latest toast shows exactly text.
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void teacherRatingAndCourseEstimateAreSubmittedAndKept() throws Exception {
		MainActivity main = CourseTest.login();
		TeacherPJPage rating = (TeacherPJPage) open(main, 0, CoursePageId.TEACHER_EVALUATION);
		CoursePage course = (CoursePage) main.pageHashMap.get(CoursePageId.COURSE);
		RatingBar bar = (RatingBar) rating.findViewById(R.id.ratingbar);
		EditText comments = (EditText) rating.findViewById(R.id.teacher_pj_comments);
		// Three submits check in order: a zero rating is refused, then an empty comment, then the
		// filled form is accepted.
		submit(main);
		toast("教师评价分数不可为0!");
		bar.setRating(4);
		submit(main);
		toast("请输入对老师的评价");
		comments.setText("讲解清楚");
		submit(main);
		await(() -> main.currentPage == course);
		// Four stars are sent as Score 80 (20 per star), stored under the key zgdz001/C101.
		assertEquals("{\"Score\":80,\"Comments\":\"讲解清楚\"}", Functions.ratings.get("zgdz001/C101").toString());
		// kept for the course, shown again and submitted a second time
		CourseTest.buttonOpening(course, CoursePageId.TEACHER_EVALUATION).performClick();
		Driver.idle();
		// Reopening shows the kept score and comment; five stars then reads 100, again 20 per
		// star.
		assertEquals("您给老师的评分是：80", text(rating, R.id.score));
		assertEquals("讲解清楚", comments.getText().toString());
		bar.setRating(5);
		assertEquals("您给老师的评分是：100", text(rating, R.id.score));
		submit(main);
		await(() -> main.currentPage == course);
		assertEquals("{\"Score\":100,\"Comments\":\"讲解清楚\"}", Functions.ratings.get("zgdz001/C101").toString());

		CourseTest.buttonOpening(course, CoursePageId.COURSE_ESTIMATE).performClick();
		Driver.idle();
		ViewGroup rows = (ViewGroup) ((CourseEstimatePage) main.currentPage).findViewById(R.id.course_estimate_itemLayout);
		// Three questions: the first two are rated with bars, and the third is free text with its
		// bar hidden.
		await(() -> rows.getChildCount() == 3);
		assertEquals("1.课程内容安排合理（）。", text(rows.getChildAt(0), R.id.textview));
		assertEquals(View.VISIBLE, rows.getChildAt(2).findViewById(R.id.memocontent).getVisibility());
		assertEquals(View.GONE, rows.getChildAt(2).findViewById(R.id.ratingbar).getVisibility());
		((RatingBar) rows.getChildAt(0).findViewById(R.id.ratingbar)).setRating(4);
		// Only the first rated question has a score, so the zero-score check refuses the submit.
		submit(main);
		toast("课程评价分数不可为0！");
		((RatingBar) rows.getChildAt(1).findViewById(R.id.ratingbar)).setRating(5);
		((EditText) rows.getChildAt(2).findViewById(R.id.memocontent)).setText("希望多些例题");
		submit(main);
		await(() -> main.currentPage == course);
		// Rated items are sent with an empty Memo, and the text item with Score 0.
		assertEquals("[{\"Id\":\"E1\",\"Score\":4,\"Memo\":\"\"},{\"Id\":\"E2\",\"Score\":5,\"Memo\":\"\"},"
				+ "{\"Id\":\"E3\",\"Score\":0,\"Memo\":\"希望多些例题\"}]", Functions.estimates.get("zgdz001/C101").toString());
	}

	@Test
	public void surveyRefusesAnUnansweredQuestionThenCommitsAndStaysHidden() throws Exception {
		MainActivity main = login(WHDX);
		// Logging in to this school raises a dialog asking to take the survey; confirming it opens
		// SurveyPage.
		await(() -> ShadowDialog.getLatestDialog() != null);
		CourseTest.confirm("是否现在参与问卷调查？");
		ViewGroup questions = (ViewGroup) ((SurveyPage) main.currentPage).findViewById(R.id.survey_item);
		await(() -> questions.getChildCount() == 2);
		assertEquals("2.你对课程的考核方式是否满意", text(questions.getChildAt(1), R.id.survey_question));
		RadioGroup first = (RadioGroup) questions.getChildAt(0).findViewById(R.id.survey_group);
		assertEquals("2到5小时", ((TextView) first.getChildAt(1)).getText());
		// Only question 1 is answered, so the submit is refused and nothing is stored.
		first.getChildAt(1).performClick();
		submit(main);
		toast("您还有选项没做哦，请完成后提交");
		assertNull(Functions.surveys.get("whdx001"));
		// Picks the option with view id 23 in the second group; the stored answers below map each
		// question number to the chosen option's view id.
		questions.getChildAt(1).findViewById(R.id.survey_group).findViewById(23).performClick();
		submit(main);
		toast("提交成功");
		assertEquals("{\"1\":\"12\",\"2\":\"23\"}", Functions.surveys.get("whdx001").toString());

		// a new start with the remembered user loads the courses and asks no more
		Dialog asked = ShadowDialog.getLatestDialog();
		// Clears the course list so the await can tell when the restarted app has loaded it again.
		App.eLearning = null;
		Driver.launch();
		await(() -> App.eLearning != null);
		// The extra half-second gives a late prompt time to show; the latest dialog must still be
		// the same object afterwards.
		long later = System.currentTimeMillis() + 500;
		await(() -> System.currentTimeMillis() > later);
		assertSame(asked, ShadowDialog.getLatestDialog());
	}

	@Test
	public void eBooksAreListedCopiedOrDownloadedAndOpenedInTheReader() throws Exception {
		MainActivity main = login(QSXT);
		// the course C103 came with its e-book ss3002 in the course store
		File bundled = new File(ResourceFactory.BASE_PATH_ON_SDCARD + "/msf/C103/C103/ebook/ss3002.pdz");
		// Files.copy throws if the target exists; login() has just removed the base folder, so the
		// copy goes through.
		bundled.getParentFile().mkdirs();
		Files.copy(new File("stubs/data/courses/C103/ebook/ss3002.pdz").toPath(), bundled.toPath());
		EBookPage page = (EBookPage) open(main, 1, CoursePageId.EBOOK);
		ViewGroup rows = (ViewGroup) page.findViewById(R.id.ebook_container);
		await(() -> rows.getChildCount() == 3);
		String[] titles = new String[3];
		for (int i = 0; i < 3; i++) {
			titles[i] = text(rows.getChildAt(i), R.id.common_download_view_title);
		}
		assertArrayEquals(new String[] { "计算机应用基础", "计算机网络教程", "操作系统（送审稿）" }, titles);

		MaterialView served = (MaterialView) rows.getChildAt(0), copied = (MaterialView) rows.getChildAt(1);
		// Waits until both rows know their total sizes; the bundled copy then reads 100 percent
		// and the served book, not yet fetched, reads 0.
		await(() -> served.downloadTask.totalSize == 80 && copied.downloadTask.totalSize == 49);
		assertEquals(100, copied.downloadTask.getProgress());
		copied.performClick();
		toast("打开电子书: ss3002.pdz");
		assertEquals(0, served.downloadTask.getProgress());
		// The first tap on the served book downloads it, and its bytes must equal
		// stubs/data/ebooks/ss3001.pdz; the second tap opens it.
		served.performClick();
		await(() -> served.downloadTask.getProgress() == 100);
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/ebooks/ss3001.pdz").toPath()),
				Files.readAllBytes(new File(served.downloadTask.filePath).toPath()));
		served.performClick();
		toast("打开电子书: ss3001.pdz");
		// The third row is opened through its ebook_delivery view rather than by tapping the row.
		rows.getChildAt(2).findViewById(R.id.ebook_delivery).performClick();
		toast("打开电子送审稿: dx3003");
	}

	@Test
	public void qsxtCoursewareShowsTheCoursesCategoriesAndOpensTheirContents() throws Exception {
		MainActivity main = login(QSXT);
		QSXTCoursewarePage page = (QSXTCoursewarePage) open(main, 1, CoursePageId.QSXT_COURSEWARE);
		ViewGroup grid = (ViewGroup) page.container.getChildAt(0);
		// A single grid row holds both categories, since itb places two buttons per row.
		assertEquals(1, grid.getChildCount());
		assertEquals("课程讲授", ((TextView) itb(page.container, 0).getChildAt(1)).getText());
		assertEquals("习题讲解", ((TextView) itb(page.container, 1).getChildAt(1)).getText());
		itb(page.container, 1).performClick();
		Driver.idle();
		CourseStudyAnalysisPage contents = (CourseStudyAnalysisPage) main.currentPage;
		// The contents page fills in asynchronously; the title view exists only once the contents
		// have loaded.
		await(() -> contents.findViewById(R.id.branchview_title) != null);
		assertEquals("第一章习题讲解", text(contents, R.id.branchview_title));
	}
}
