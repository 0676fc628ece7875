package elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.feifanuniv.elearningmain.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import config.ResourceFactory;
import elearning.HomeworkTypeFactory.HomeworkType;
import elearning.entity.OnlineScoreStat;
import elearning.util.download.FileUtil;
import elearning.view.page.BaseHomeworkListPage;
import elearning.view.page.CoursePage;
import elearning.view.page.CourseSchedulePage;
import elearning.view.page.component.BaseHomeworkView;
import elearning.view.page.component.CoverCourseView;
import elearning.view.question.BaseComprehendQuestionView;
import elearning.view.question.BaseEssayQuestionView;
import elearning.view.question.BaseGapFillingQuestionView;
import elearning.view.question.BaseQuestionView;
import elearning.view.question.BaseYornQuestionView;
import elearning.view.question.MyRadioGroup;
import standin.Homework1;

/** Homework of ZGDZ (test papers JDZY, ZHCS) and ZSDX (exercises KCZY, ZJLX, WJDC) from the course page. */
@RunWith(RobolectricTestRunner.class)
public class Homework1Test {
	/**
	 * Positions in the login screen's school spinner, as LoginTest.login takes them.
	 */
	static final int ZGDZ = 9, ZSDX = 10;
	MainActivity main;

	/** Logs in on a fresh device, as CourseTest does, and opens the first course. */
	void login(int school) throws Exception {
		// Statics outlive a test and drafts are cached on the device, so all of them are cleared
		// before logging in.
		FileUtil.deleteFile(new File(ResourceFactory.BASE_PATH_ON_SDCARD));
		App.eLearning = null;
		CourseSchedulePage.onlineScoreStats = new ArrayList<OnlineScoreStat>();
		HomeworkActivity.homework = null;
		main = LoginTest.login(school);
		CourseTest.await(() -> App.eLearning != null);
		CourseTest.openCourse(main);
	}

	/** The homework the list has shown: a list opened again is read again. */
	final Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

	/** Opens the course page's homework button of that text and hands back the row, once the list is read again. */
	BaseHomeworkView row(String button, int rows, int row) {
		// When a homework list is showing, the course page's buttons are reached only after going
		// back.
		if (!(main.currentPage instanceof CoursePage)) {
			main.onKeyBack();
		}
		HelperTest.open(main, button);
		ListView list = (ListView) ((BaseHomeworkListPage) main.currentPage).findViewById(R.id.homeworklist_listview);
		// The row's homework object is compared by identity. A list read again holds new objects,
		// so waiting on the row count alone would pass on the list that is still showing.
		Driver.waitUntil(() -> list.getAdapter().getCount() == rows + list.getHeaderViewsCount() + list.getFooterViewsCount()
				&& !seen.contains(view(list, row).homework));
		// Recorded so the next call for this row waits until the list has been read again.
		seen.add(view(list, row).homework);
		return view(list, row);
	}

	/**
	 * The row number counts from the first data row, past the list's headers.
	 */
	static BaseHomeworkView view(ListView list, int row) {
		return (BaseHomeworkView) list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
	}

	/** Clicks the row once its content is known and returns the homework screen it opened. */
	ActivityController<HomeworkActivity> open(BaseHomeworkView row) {
		// A row clicked before its content is known is not relied on to open anything.
		CourseTest.await(() -> row.homework.hasCompleted() != null);
		row.performClick();
		return HelperTest.homework(main);
	}

	/**
	 * Depth-first and in tree order, the view itself included, so a reading question comes before
	 * its parts.
	 */
	static <T> List<T> all(View view, Class<? extends T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all(((ViewGroup) view).getChildAt(i), type, found);
		}
		return found;
	}

	/** The question views of the screen by their number (not the parts of a reading question, numbered on their own). */
	static Map<Integer, BaseQuestionView> questions(ActivityController<HomeworkActivity> screen) {
		Map<Integer, BaseQuestionView> map = new HashMap<Integer, BaseQuestionView>();
		for (BaseQuestionView view : all(screen.get().getWindow().getDecorView(), BaseQuestionView.class, new ArrayList<>())) {
			// A reading question's parts repeat the numbers of top-level questions. Because all()
			// lists the reading question first, putIfAbsent keeps it and not the part.
			map.putIfAbsent(view.question.order, view);
		}
		return map;
	}

	/** The button tagged so in the given part (blank, column) of the question, or in the question. */
	static CompoundButton pick(View question, int part, Object tag) {
		// The app's own radio group is preferred. Plain RadioGroups are searched only when a
		// question has none.
		List<ViewGroup> parts = all(question, MyRadioGroup.class, new ArrayList<ViewGroup>());
		if (parts.isEmpty()) {
			parts = all(question, android.widget.RadioGroup.class, new ArrayList<ViewGroup>());
		}
		// A negative part searches the whole question. findViewWithTag uses equals, so the Integer
		// 1 and the String "1" find different buttons.
		return (CompoundButton) (part < 0 ? question : parts.get(part)).findViewWithTag(tag);
	}

	static boolean shows(ActivityController<HomeworkActivity> screen, String text) {
		return HelperTest.find(screen.get().getWindow().getDecorView(), text) != null;
	}

	static void submit(ActivityController<HomeworkActivity> screen, String toast) {
		ShadowToast.reset();
		// Reset first, so a toast left by an earlier submit cannot satisfy the wait.
		HelperTest.find(screen.get().getWindow().getDecorView(), "提交").performClick();
		Driver.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void zgdzPaperIsAnsweredKeptSubmittedAndMarked() throws Exception {
		login(ZGDZ);
		// The second row is an expired paper. Clicking it must start no activity.
		BaseHomeworkView paper = row("阶段作业", 2, 0), closed = row("阶段作业", 2, 1);
		assertEquals("第一次阶段作业", paper.titleTv.getText().toString());
		CourseTest.await(() -> "总分：100分".equals(paper.totalScoreTv.getText().toString()));
		assertEquals("已过期", closed.availableTv.getText().toString());
		closed.performClick();
		assertNull(shadowOf(main).peekNextStartedActivity());
		ActivityController<HomeworkActivity> screen = open(paper);
		Map<Integer, BaseQuestionView> q = questions(screen);
		assertEquals(9, q.size());
		pick(q.get(1), -1, "o2").performClick();
		pick(q.get(2), -1, "o1").performClick();
		((EditText) q.get(4).findViewById(1)).setText("地幔");
		pick(q.get(5), 0, "w3").performClick();
		// the reading question's parts: its choice right, a field name of the key typed in its blank
		List<BaseQuestionView> parts = all(q.get(7), BaseQuestionView.class, new ArrayList<>());
		assertTrue(parts.get(0) instanceof BaseComprehendQuestionView && parts.size() == 3);
		pick(parts.get(1), -1, "o1").performClick();
		all(parts.get(2), EditText.class, new ArrayList<EditText>()).get(0).setText("Content");
		assertTrue(q.get(8) instanceof BaseEssayQuestionView && q.get(9) instanceof BaseEssayQuestionView);
		all(q.get(8), EditText.class, new ArrayList<EditText>()).get(0).setText("岩石相互转化。");
		// Destroying the screen leaves the answers only in the draft cache, which the relaunch
		// below reads.
		screen.destroy();

		// a new start: the draft comes back from the cache
		main = (MainActivity) Driver.launch();
		ListView courses = (ListView) main.currentPage.findViewById(R.id.mycourse_list);
		// Wait until the courses are listed after the relaunch.
		CourseTest.await(() -> courses.getAdapter().getCount() > 2);
		CoverCourseView cover = (CoverCourseView) CourseTest.covers(CourseTest.semester(main, 0)).getChildAt(0);
		// The cover's child is clicked only once the course has downloaded and the cover has its
		// bridge.
		CourseTest.await(() -> cover.bridge != null && cover.course.hasDownloaded());
		cover.getChildAt(1).performClick();
		screen = open(row("阶段作业", 2, 0));
		q = questions(screen);
		assertTrue(pick(q.get(1), -1, "o2").isChecked());
		assertTrue(pick(q.get(2), -1, "o1").isChecked());
		assertEquals("地幔", ((EditText) q.get(4).findViewById(1)).getText().toString());
		assertTrue(pick(q.get(5), 0, "w3").isChecked());
		// Only the first column of question 5 was answered before the restart. The second column
		// must come back empty.
		assertFalse(pick(q.get(5), 1, "w3").isChecked());
		// With no part given, the search covers the reading question's parts, where "o1" was
		// picked.
		assertTrue(pick(q.get(7), -1, "o1").isChecked());
		pick(q.get(5), 1, "w1").performClick();
		// This button is tagged with an Integer, not a String.
		pick(q.get(3), -1, 1).performClick();
		pick(q.get(6), 0, "c2").performClick();
		submit(screen, "提交成功");
		// A successful submit closes the homework screen.
		assertTrue(screen.get().isFinishing());
		screen.destroy();
		JSONObject posted = Homework1.submissions.get("zgdz001/ZG-J1").getJSONObject("Posted");
		// The posted times are compared as strings: the start may not come after the end.
		assertTrue(posted.getString("StartTime").compareTo(posted.getString("EndTime")) <= 0);

		// marked against the keys: all but the multiple choice and the reading's blank, the essays left to the teacher (60 of 100)
		BaseHomeworkView marked = row("阶段作业", 2, 0);
		CourseTest.await(() -> "得分：60.0".equals(marked.tokenScoreTv.getText().toString()));
		screen = open(marked);
		// A marked paper hides its submit button.
		assertEquals(View.GONE, HelperTest.find(screen.get().getWindow().getDecorView(), "提交").getVisibility());
		assertTrue(shows(screen, "正确答案：AC"));
		screen.destroy();

		// the comprehensive test: a draft cleared by the title button, then submitted; its answers open once done
		screen = open(row("综合测试", 1, 0));
		pick(questions(screen).get(1), -1, "o1").performClick();
		screen.destroy();
		main.findViewById(R.id.right_text).performClick();
		screen = open(row("综合测试", 1, 0));
		q = questions(screen);
		assertFalse(pick(q.get(1), -1, "o1").isChecked());
		pick(q.get(1), -1, "o3").performClick();
		submit(screen, "提交成功");
		screen.destroy();
		screen = open(row("综合测试", 1, 0));
		assertTrue(shows(screen, "正确答案：C"));
		assertEquals(50.0, Homework1.submissions.get("zgdz001/ZG-Z1").getDouble("Score"), 0);
	}

	/** Another device logs in with the same account, so the app's session is no longer valid. */
	static void loginElsewhere(String college, String id) throws Exception {
		// The app's session is cut by logging the same account in at the login service directly,
		// bypassing the app.
		HttpURLConnection c = (HttpURLConnection) new URL("http://ufs.service.example/v3/User/Login").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(new JSONObject().put("CollegeUrl", college).put("LoginId", id).put("Password", "123456").toString().getBytes("UTF-8"));
		}
		// Reading the response completes the request before the test goes on.
		c.getInputStream().readAllBytes();
	}

	@Test
	public void zsdxExerciseIsAnsweredKeptSubmittedAndComesBackMarked() throws Exception {
		login(ZSDX);
		assertEquals("第一章练习（不限次数）", row("章节练习", 1, 0).titleTv.getText().toString());
		BaseHomeworkView exercise = row("课程作业", 1, 0);
		assertEquals("第一章作业", exercise.titleTv.getText().toString());
		// A fresh account's coursework shows as not yet submitted.
		CourseTest.await(() -> exercise.availableTv.getText().toString().endsWith("尚未提交"));
		ActivityController<HomeworkActivity> screen = open(exercise);
		Map<Integer, BaseQuestionView> q = questions(screen);
		assertEquals(8, q.size());
		assertTrue(shows(screen, "请到网站上进行作业提交"));
		pick(q.get(1), -1, "B").performClick();
		pick(q.get(2), -1, "A").performClick();
		pick(q.get(3), 0, "2").performClick();
		pick(q.get(4), 0, "5").performClick();
		assertTrue(q.get(6) instanceof BaseYornQuestionView && q.get(7) instanceof BaseGapFillingQuestionView
				&& q.get(8) instanceof BaseEssayQuestionView);
		pick(q.get(6), -1, 1).performClick();
		((EditText) q.get(7).findViewById(1)).setText("10");
		((EditText) q.get(7).findViewById(2)).setText("255");
		all(q.get(8), EditText.class, new ArrayList<EditText>()).get(0).setText("运算器和存储器");
		screen.destroy();

		// the list is read again: the draft comes back from the cache
		screen = open(row("课程作业", 1, 0));
		q = questions(screen);
		assertTrue(pick(q.get(1), -1, "B").isChecked());
		assertTrue(pick(q.get(2), -1, "A").isChecked());
		assertTrue(pick(q.get(3), 0, "2").isChecked());
		assertTrue(pick(q.get(4), 0, "5").isChecked());
		assertTrue(pick(q.get(6), -1, 1).isChecked());
		assertEquals("255", ((EditText) q.get(7).findViewById(2)).getText().toString());
		EditText essay = all(q.get(8), EditText.class, new ArrayList<EditText>()).get(0);
		assertEquals("运算器和存储器", essay.getText().toString());
		essay.setText(""); // a cleared answer is not handed in from the cache
		pick(q.get(2), -1, "C").performClick();
		pick(q.get(3), 1, "4").performClick();
		pick(q.get(4), 1, "6").performClick();
		submit(screen, "提交成功");
		// the marked answers: all right but the cloze's second blank and the essay (100 of 160), the upload left to the teacher
		assertTrue(shows(screen, "得分：100"));
		// The cached essay text was cleared, so it must not appear in the submission.
		assertFalse(Homework1.submissions.get("zsdx001/KC-1").toString().contains("运算器和存储器"));
		assertTrue(shows(screen, "正确答案：255")); // in the row of its blank
		// The key for the second blank shows in the row that holds its field, not elsewhere on the
		// screen.
		assertNotNull(HelperTest.find((View) questions(screen).get(7).findViewById(2).getParent(), "正确答案：255"));
		assertTrue(shows(screen, "你选择的答案：B"));
		assertTrue(shows(screen, "正确答案：B"));
		screen.destroy();
		BaseHomeworkView done = row("课程作业", 1, 0);
		CourseTest.await(() -> "得分：100".equals(done.tokenScoreTv.getText().toString()));
		// Exactly one hand-in is counted.
		assertTrue(done.availableTv.getText().toString().endsWith("已提交1次"));

		// a failed upload keeps the screen and the draft
		screen = open(row("问卷调查", 1, 0));
		pick(questions(screen).get(1), -1, "A").performClick();
		// With the session cut, the upload that follows fails.
		loginElsewhere("edu.www.zsdx", "zsdx001");
		submit(screen, "提交失败");
		assertTrue(HelperTest.find(screen.get().getWindow().getDecorView(), "提交").isEnabled());
		assertFalse(screen.get().isFinishing());
		assertNull(Homework1.submissions.get("zsdx001/WJ-1"));
		// The draft is cached under the question's number. The answer survives the failed upload.
		assertEquals("A", HomeworkActivity.dataComponent.getCacheManager(HomeworkActivity.homework.id).get("1"));
		screen.destroy();
	}

	@Test
	public void aTypeTheFactoryDoesNotKnowGivesTheSchoolsFirstKind() {
		// "Courseware" is not a type the factory knows, so ZGDZ's first kind comes back. For ZSDX
		// a null type does the same.
		assertEquals(HomeworkType.ZGDZ_JDZY, HomeworkTypeFactory.getHomeworkType(App.SchoolType.ZGDZ, "Courseware"));
		assertEquals(HomeworkType.ZGDZ_ZHCS, HomeworkTypeFactory.getHomeworkType(App.SchoolType.ZGDZ, "ZHCS"));
		assertEquals(HomeworkType.ZSDX_KCZY, HomeworkTypeFactory.getHomeworkType(App.SchoolType.ZSDX, null));
		assertEquals(HomeworkType.ZSDX_WJDC, HomeworkTypeFactory.getHomeworkType(App.SchoolType.ZSDX, "WJDC"));
	}
}
