/*
 * Drives the app under Robolectric through the homework lists of five schools: each test logs in
 * to one school and opens its first course, opens a homework list from a course-page button, reads
 * the rows, starts a homework screen from a row, answers and submits it, then reopens the list and
 * waits for the mark it shows. Every helper reads the static `main` that course() sets, so
 * course() must run first in each test. The list helpers assume the adapter holds two items
 * besides the homework rows, one before them, so row i sits at adapter position i + 1.
 */
package elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import config.ResourceFactory;
import elearning.connection.ResponseError;
import elearning.entity.OnlineScoreStat;
import elearning.entity.User;
import elearning.util.download.FileUtil;
import elearning.view.page.CoursePage;
import elearning.view.page.CourseSchedulePage;
import elearning.view.page.CourseStudyAnalysisPage;
import elearning.entity.BaseHomework;
import elearning.view.page.component.BaseHomeworkView;
import elearning.view.question.BaseComprehendQuestionView;
import elearning.view.question.BaseEssayQuestionView;
import elearning.view.question.BaseGapFillingQuestionView;
import elearning.view.question.BaseMultiQuestionView;
import elearning.view.question.BaseQandaQuestionView;
import elearning.view.question.BaseQuestionView;
import elearning.view.question.BaseSingleQuestionView;
import elearning.view.question.BaseYornQuestionView;
import standin.Homework2;

/** Homework of the DZKD, QSXT (with QMKS exams), WHDX, XBGY and XNJD families, from each school's course page. */
@RunWith(RobolectricTestRunner.class)
public class Homework2Test {
	/**
	 * School indices passed to LoginTest.login; these five are the only ones these tests use.
	 */
	static final int DZKD = 0, QSXT = 3, WHDX = 6, XBGY = 7, XNJD = 8;
	/**
	 * Set by course(); list(), row(), open() and start() all read it through its current page.
	 */
	static MainActivity main;

	/** Logs in to the school on a fresh device (as CourseTest.login does) and opens its first course. */
	static CoursePage course(int school) throws Exception {
		// Deleting the device files and clearing the app object and the score stats keeps one
		// test's course, session and marks from carrying into the next.
		FileUtil.deleteFile(new File(ResourceFactory.BASE_PATH_ON_SDCARD));
		App.eLearning = null;
		CourseSchedulePage.onlineScoreStats = new ArrayList<OnlineScoreStat>();
		main = LoginTest.login(school);
		// Login finishes asynchronously, so the course is opened only once the app object exists.
		CourseTest.await(() -> App.eLearning != null);
		CoursePage course = CourseTest.openCourse(main);
		// The first course button becomes available only when the course page has loaded.
		CourseTest.await(() -> CourseTest.button(course, 0).isAvailable);
		return course;
	}

	/** Opens the homework list of the course button, or opens it again from the course page and waits for it to reload. */
	static void open(CoursePage course, int button) {
		// A one-element array, because the lambda below may only capture an effectively final
		// variable.
		BaseHomework[] before = { null };
		if (main.currentPage != course) {
			// The first homework is remembered only if rows were loaded (more than the two extra
			// items). The wait below then tells the reloaded list from the stale one.
			before[0] = list().getAdapter().getCount() > 2 ? row(0).homework : null;
			main.onKeyBack();
		}
		CourseTest.button(course, button).performClick();
		// Since && binds tighter than ||, this reads: nothing remembered, or rows present whose
		// first homework is a different object. Opened from the course page, the click alone is
		// enough.
		Driver.waitUntil(() -> before[0] == null || list().getAdapter().getCount() > 2 && row(0).homework != before[0]);
	}

	static ListView list() {
		// Looked up again on each call, so it follows whichever page is current.
		return (ListView) main.currentPage.findViewById(R.id.homeworklist_listview);
	}

	static void waitRows(int rows) {
		// Counts the two extra items, so waitRows(10) waits for an adapter count of 12.
		CourseTest.await(() -> list().getAdapter().getCount() == rows + 2);
	}

	static BaseHomeworkView row(int i) {
		// Position i + 1 skips the leading extra item. No view is passed for reuse, so the fields
		// read reflect the adapter's current data.
		return (BaseHomeworkView) list().getAdapter().getView(i + 1, null, list());
	}

	static String text(TextView view) {
		return view.getText().toString();
	}

	/** Clicks the row and builds the homework screen it starts. */
	static ActivityController<HomeworkActivity> start(int row) {
		row(row).performClick();
		// The click starts the activity, and HelperTest.homework builds it from main.
		return HelperTest.homework(main);
	}

	/**
	 * Walks the tree depth first, adding a view before its descendants. A comprehension view
	 * therefore comes before its parts, which is the order answer() relies on.
	 */
	static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		// Leaf views fail the instanceof test and stop the walk.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			views(((ViewGroup) view).getChildAt(i), type, found);
		}
		return found;
	}

	static List<BaseQuestionView> questions(ActivityController<HomeworkActivity> screen) {
		return views(screen.get().getWindow().getDecorView(), BaseQuestionView.class, new ArrayList<BaseQuestionView>());
	}

	/**
	 * Answers the screen's questions in their order (a comprehension before its parts; null skips one): choice labels
	 * are clicked ("AC" both), true/false as "1" or "0", texts typed ("at/on" into two blanks).
	 */
	static void answer(ActivityController<HomeworkActivity> screen, String... answers) {
		// Answer i goes to view i. Fewer answers than views leaves the rest untouched, and more
		// would throw.
		List<BaseQuestionView> views = questions(screen);
		for (int i = 0; i < answers.length; i++) {
			BaseQuestionView view = views.get(i);
			if (answers[i] == null) {
				continue;
			}
			List<EditText> fields = views(view, EditText.class, new ArrayList<EditText>());
			for (int k = 0; k < fields.size(); k++) {
				// Field k gets the k-th piece of the answer split at "/", so "at/on" types "at"
				// and "on". An answer with fewer pieces than fields throws.
				fields.get(k).setText(answers[i].split("/")[k]);
			}
			// Taken only when the view has no text field: each character is a tag to click, so
			// "AC" clicks A and then C.
			for (int k = 0; fields.isEmpty() && k < answers[i].length(); k++) {
				String label = answers[i].substring(k, k + 1);
				// findViewWithTag compares with equals, and true/false views carry Integer tags,
				// so "1" must become Integer 1 to match. The other views carry the letter as a
				// String.
				view.findViewWithTag(view instanceof BaseYornQuestionView ? (Object) Integer.valueOf(label) : label).performClick();
			}
		}
	}

	static void submit(ActivityController<HomeworkActivity> screen) {
		HelperTest.submit(screen);
		// Destroying the screen lets the next start() build a new activity.
		screen.destroy();
	}

	static void shows(ActivityController<HomeworkActivity> screen, String text) {
		// Polls until the text appears anywhere in the window.
		Driver.waitUntil(() -> HelperTest.find(screen.get().getWindow().getDecorView(), text) != null);
	}

	@Test
	public void dzkdExamIsMarkedAndLockedExamsAreLeftOut() throws Exception {
		CoursePage course = course(DZKD);
		// the course page loads the patch, which sets the study time a chapter needs
		CourseTest.await(() -> CoursePage.patchs != null);
		// Button 0 opens the study analysis page, whose chapter rows sit three view groups down.
		CourseTest.button(course, 0).performClick();
		CourseStudyAnalysisPage toc = (CourseStudyAnalysisPage) main.currentPage;
		ViewGroup chapters = (ViewGroup) ((ViewGroup) ((ViewGroup) toc.getChildAt(0)).getChildAt(0)).getChildAt(0);
		// Waiting on the first chapter covers the patch arriving; once it has, the second
		// chapter's time is read directly.
		CourseTest.await(() -> "需学习10分钟 0秒".equals(CourseTest.text(chapters.getChildAt(0), R.id.branchview_duration)));
		assertEquals("需学习15分钟 0秒", CourseTest.text(chapters.getChildAt(1), R.id.branchview_duration));
		main.onKeyBack();

		// Button 2 opens the homework list.
		open(course, 2);
		waitRows(1);
		CourseTest.await(() -> "总分：10分".equals(text(row(0).totalScoreTv)));
		assertEquals("第一章测验 得分：0", text(row(0).titleTv) + " " + text(row(0).tokenScoreTv));
		ActivityController<HomeworkActivity> screen = start(0);
		answer(screen, "B", "AC");
		submit(screen);
		// open() sees that the list is current, goes back and clicks again, then waits for the new
		// rows.
		open(course, 2);
		CourseTest.await(() -> "得分：10".equals(text(row(0).tokenScoreTv)));
	}

	@Test
	public void qsxtExercisesPageByTenAndAreMarked() throws Exception {
		CoursePage course = course(QSXT);
		open(course, 2);
		waitRows(10);
		// scrolled to the end, the list asks for the next page
		while (list().getLastVisiblePosition() < 11) {
			list().scrollListBy(300);
		}
		waitRows(12);
		CourseTest.await(() -> "练习12".equals(text(row(11).titleTv)));
		assertEquals("练习1 函数 总分：14分", text(row(0).titleTv) + " " + text(row(0).totalScoreTv));
		ActivityController<HomeworkActivity> screen = start(0);
		List<BaseQuestionView> questions = questions(screen);
		// Because of the pre-order walk, index 3 is the comprehension and indices 4 and 5 are its
		// two parts, making six views.
		assertEquals(BaseComprehendQuestionView.class, questions.get(3).getClass());
		assertEquals(6, questions.size());
		// right, right, an essay for the teacher, and one of the two reading questions right
		answer(screen, "B", "AC", "每个x对应唯一的y", null, "B", "B");
		submit(screen);
		open(course, 2);
		CourseTest.await(() -> "得分：8".equals(text(row(0).tokenScoreTv)));
	}

	@Test
	public void qmksExamGoesFromNotStartedThroughNotSubmittedToMarked() throws Exception {
		CoursePage course = course(QSXT);
		open(course, 3);
		waitRows(2);
		assertEquals("得分：尚未答题 得分：尚未答题", text(row(0).tokenScoreTv) + " " + text(row(1).tokenScoreTv));
		ActivityController<HomeworkActivity> screen = start(0);
		answer(screen, "A", "B");
		// Leaving without submitting keeps the answers as a draft, and the row then shows "not
		// submitted".
		screen.destroy();
		open(course, 3);
		CourseTest.await(() -> "得分：未提交".equals(text(row(0).tokenScoreTv)));
		// opened again: the draft is back
		screen = start(0);
		assertTrue(((CompoundButton) questions(screen).get(0).findViewWithTag("A")).isChecked());
		// The null keeps the restored "A" of the first question.
		answer(screen, null, "C");
		submit(screen);

		screen = start(1);
		answer(screen, "B", "极限存在且等于函数值");
		submit(screen);
		open(course, 3);
		CourseTest.await(() -> "得分：100分".equals(text(row(0).tokenScoreTv)) && "得分：老师未批改".equals(text(row(1).tokenScoreTv)));
		// handed in: no longer opened
		row(1).performClick();
		Driver.idle();
		assertNull(shadowOf(main).peekNextStartedActivity());
	}

	@Test
	public void whdxEssaysAreHandedInAndTheTeachersCommentShows() throws Exception {
		CoursePage course = course(WHDX);
		open(course, 2);
		waitRows(2);
		CourseTest.await(() -> "评语:论述清楚，继续保持。".equals(text(row(1).availableTv)));
		assertEquals("高等数学第1批", text(row(0).titleTv));
		ActivityController<HomeworkActivity> screen = start(0);
		answer(screen, "对任意ε总有N", "y=x");
		submit(screen);
		open(course, 2);
		screen = start(0);
		shows(screen, "正确答案：如 y=x 在每一点连续");
		// The second question's field shows the answer that was handed in, and the hidden submit
		// button marks the work as closed.
		assertEquals("y=x", text(views(questions(screen).get(1), EditText.class, new ArrayList<EditText>()).get(0)));
		assertEquals(View.GONE, HelperTest.find(screen.get().getWindow().getDecorView(), "提交").getVisibility());
		screen.destroy();
	}

	@Test
	public void xbgyExerciseSetAndChapterTestAreHandedIn() throws Exception {
		CoursePage course = course(XBGY);
		open(course, 2);
		waitRows(1);
		ActivityController<HomeworkActivity> screen = start(0);
		List<Class<?>> kinds = new ArrayList<Class<?>>();
		for (BaseQuestionView view : questions(screen)) {
			kinds.add(view.getClass());
		}
		assertEquals(List.of(BaseSingleQuestionView.class, BaseMultiQuestionView.class, BaseYornQuestionView.class,
				BaseGapFillingQuestionView.class, BaseEssayQuestionView.class, BaseComprehendQuestionView.class,
				BaseSingleQuestionView.class, BaseEssayQuestionView.class), kinds);
		// The null skips the comprehension, "1" clicks the true tag, and "at/on" fills the
		// gap-filling question's two blanks.
		answer(screen, "A", "AB", "1", "at/on", "I study a lot.", null, "B", "大学一年级学生");
		screen.destroy();
		screen = start(0); // the reading part's draft leaves question 1 as it was
		assertTrue(((RadioButton) questions(screen).get(0).findViewWithTag("A")).isChecked());
		submit(screen);
		// Reads what was sent under the exercise set's key. Entry 3 is the gap-filling question,
		// whose Value array holds one entry per blank, so entry 1 is "on".
		JSONArray sent = Homework2.submissions.get("xbgy001/xtj/XTJ1").getJSONArray("answers");
		assertEquals("A", sent.getJSONObject(0).getString("studentAnswer"));
		assertEquals("AB", sent.getJSONObject(1).getString("studentAnswer"));
		assertEquals("on", sent.getJSONObject(3).getJSONArray("Value").getJSONObject(1).getString("studentAnswer"));

		// Button 3 opens the chapter test.
		open(course, 3);
		waitRows(1);
		CourseTest.await(() -> "总分：100分".equals(text(row(0).totalScoreTv)));
		screen = start(0);
		answer(screen, "B", "AC", "To read books.", null, "A");
		submit(screen);
		open(course, 3);
		CourseTest.await(() -> "得分：80".equals(text(row(0).tokenScoreTv)));
	}

	@Test
	public void xnjdHomeworkIsCompletedAndAnErrorStatusIsRefused() throws Exception {
		CoursePage course = course(XNJD);
		// The real key is saved so it can be restored after the expired one is refused.
		String sid = App.user.getCollegeSesstionKey();
		App.user.setInfo(User.KEY_COLLEGE_SESSION_KEY, "expired");
		open(course, 2);
		TextView message = (TextView) main.currentPage.findViewById(R.id.list_msg);
		// A refused list shows its message view with the empty-list text, while the error info
		// keeps the server's words.
		Driver.waitUntil(() -> message.getVisibility() == View.VISIBLE);
		assertEquals("登录已过期，请重新登录", ResponseError.getErrorInfo());
		assertEquals(main.getString(R.string.list_empty_data), text(message));

		App.user.setInfo(User.KEY_COLLEGE_SESSION_KEY, sid);
		open(course, 2);
		waitRows(2);
		CourseTest.await(() -> "已完成:0题".equals(text(row(0).tokenScoreTv)));
		assertEquals("第1次作业 客/主观题:3/1题", text(row(0).titleTv) + " " + text(row(0).totalScoreTv));
		ActivityController<HomeworkActivity> screen = start(0);
		// Index 5 is a question-and-answer view. The five answers below leave it unanswered.
		assertEquals(BaseQandaQuestionView.class, questions(screen).get(5).getClass());
		answer(screen, "B", "AC", null, "B", "A");
		submit(screen);
		// the list's reload button clears what the device holds: the server now says "completed"
		main.findViewById(R.id.right_img).performClick();
		CourseTest.await(() -> "已完成：3题".equals(text(row(0).tokenScoreTv)) && "作业已完成".equals(text(row(0).availableTv)));
		screen = start(0);
		shows(screen, "正确答案：AC");
		screen.destroy();
	}
}
