/*
 * Walks through the QingShu helper reached from the More tab. helper() logs in and opens it, and
 * the tests locate buttons by their visible text with find(), open pages, and check titles, lists,
 * downloads and submissions. A mock exam opens HomeworkActivity, which the tests build themselves
 * from the intent MainActivity started, answer by tag and submit. The exam's wrong answers then
 * appear under the drop-down's second list. Sent feedback is checked in Helper.feedback, which
 * gains one record per message.
 */
package elearning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import elearning.view.TabItemContainer;
import elearning.view.page.FeedbackPage;
import elearning.view.page.HelperPage;
import elearning.view.page.MaterialPage;
import elearning.view.page.QingShuHeplerPage;
import elearning.view.page.SimulationPage;
import elearning.view.page.component.ContentContainer;
import elearning.view.question.BaseSingleQuestionView;
import org.ebookdroid.ui.viewer.ViewerActivity;
import standin.Helper;

/** The QingShu helper (More, "青书统考"): its menu, exam materials, mock exams with their wrong answers, and feedback. */
@RunWith(RobolectricTestRunner.class)
public class HelperTest {
	/**
	 * School number passed to LoginTest.login.
	 */
	static final int QSXT = 3;

	/** Logs in and opens the helper from its entry on the More tab. */
	static MainActivity helper() throws Exception {
		MainActivity main = LoginTest.login(QSXT);
		((TabItemContainer) main.findViewById(R.id.tab_container)).setPressed(8);
		open(main, "青书统考");
		assertTrue(main.currentPage instanceof QingShuHeplerPage);
		return main;
	}

	/**
	 * Depth-first search for the first TextView whose text equals text exactly; returns null when
	 * none matches.
	 */
	static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		// The instanceof test in the loop condition keeps leaf views from being cast to ViewGroup.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Clicks the label's parent, since the view that takes the click is the one holding the label;
	 * a missing label throws NullPointerException.
	 */
	static void open(MainActivity main, String button) {
		((View) find(main.currentPage, button).getParent()).performClick();
		Driver.idle();
	}

	static String title(MainActivity main) {
		// center_element is the title bar's middle text.
		return ((TextView) main.findViewById(R.id.center_element)).getText().toString();
	}

	/** Waits for the list to show the given number of rows and clicks the given one. */
	static void clickRow(ListView list, int rows, int row) {
		// The adapter count includes header and footer views, so they are added to the expected
		// rows; for example, 2 rows with one header waits for a count of 3.
		Driver.waitUntil(() -> list.getAdapter().getCount() == rows + list.getHeaderViewsCount() + list.getFooterViewsCount());
		// Shifts the row index past the headers to get the list position.
		int position = row + list.getHeaderViewsCount();
		// Passes a freshly built row view, so click handlers that read the clicked view get one.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	@Test
	public void helperOpensEachOfItsPages() throws Exception {
		MainActivity main = helper();
		// buttons, pages and titles are parallel arrays indexed together by i.
		String[] buttons = { "英语统考资料", "英语统考模拟", "计算机统考资料", "计算机统考模拟", "我要资料", "通知" };
		Class<?>[] pages = { MaterialPage.class, SimulationPage.class, MaterialPage.class, SimulationPage.class, FeedbackPage.class,
				HelperPage.class };
		String[] titles = { "英语统考资料", "英语统考模拟", "计算机统考资料", "计算机统考模拟", "我要资料", "通知" };
		for (int i = 0; i < buttons.length; i++) {
			open(main, buttons[i]);
			assertEquals(pages[i], main.currentPage.getClass());
			assertEquals(titles[i], title(main));
			// Only the notice page loads a list: the test waits for its last expected title,
			// climbs to the enclosing ContentContainer and reads each item's message_title in
			// display order.
			if (pages[i] == HelperPage.class) {
				Driver.waitUntil(() -> find(main.currentPage, "补考考试通知") != null);
				View news = find(main.currentPage, "补考考试通知");
				while (!(news instanceof ContentContainer)) {
					news = (View) news.getParent();
				}
				List<String> shown = new ArrayList<String>();
				for (int n = 0; n < ((ViewGroup) news).getChildCount(); n++) {
					shown.add(((TextView) ((ViewGroup) news).getChildAt(n).findViewById(R.id.message_title)).getText().toString());
				}
				assertEquals(Arrays.asList("学院举办毕业典礼", "期末考试时间安排", "学院新图书馆开放", "2024年春季学期选课通知", "补考考试通知"), shown);
			}
			// Each page must lead back to the helper menu before the next button is tapped.
			main.goBackPage();
			assertTrue(main.currentPage instanceof QingShuHeplerPage);
		}
	}

	@Test
	public void materialsAreListedAndOneDownloadsAndOpens() throws Exception {
		MainActivity main = helper();
		open(main, "计算机统考资料");
		// Reports a connected Wi-Fi network before the first row click, which is what starts the
		// download.
		ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ListView list = (ListView) main.currentPage.findViewById(R.id.listview);
		clickRow(list, 1, 0);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("计算机统考考试大纲", ((TextView) row.findViewById(R.id.common_download_view_title)).getText().toString());
		// The file is saved under the helper's base path and named after the material's title.
		File file = new File(elearning.entity.ELearningManager.BASE_PATH_ON_SDCARD_QING_SHU_HELPER, "计算机统考考试大纲.pdf");
		byte[] served = Files.readAllBytes(new File("stubs/data/helper/computer-outline.pdf").toPath());
		// Waits for the full length before comparing bytes, so a partly written file isn't read.
		Driver.waitUntil(() -> file.length() == served.length);
		assertArrayEquals(served, Files.readAllBytes(file.toPath()));
		// A second click on the downloaded row opens ViewerActivity with the file's path as its
		// data.
		clickRow(list, 1, 0);
		Intent viewer = shadowOf(main).getNextStartedActivity();
		assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(file.getPath(), viewer.getData().getPath());
	}

	/** Opens the homework screen the row started, as the system would, and hands back its controller. */
	static ActivityController<HomeworkActivity> homework(MainActivity main) {
		// peek leaves the intent queued, so getNextStartedActivity below can still take it.
		Driver.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(HomeworkActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	static void answer(HomeworkActivity screen, Map<String, String> answers) {
		// Clicks, in each single-question view, the child tagged with the answer given for that
		// question's id.
		for (BaseSingleQuestionView view : singles(screen.getWindow().getDecorView(), new ArrayList<BaseSingleQuestionView>())) {
			view.findViewWithTag(answers.get(view.question.id)).performClick();
		}
	}

	/**
	 * Collects every BaseSingleQuestionView in depth-first order, nested ones included.
	 */
	static List<BaseSingleQuestionView> singles(View view, List<BaseSingleQuestionView> found) {
		if (view instanceof BaseSingleQuestionView) {
			found.add((BaseSingleQuestionView) view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			singles(((ViewGroup) view).getChildAt(i), found);
		}
		return found;
	}

	static void submit(ActivityController<HomeworkActivity> screen) {
		// Clears earlier toasts, so the wait below sees only this submission's result.
		ShadowToast.reset();
		find(screen.get().getWindow().getDecorView(), "提交").performClick();
		Driver.waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Opens the drop-down and picks an item; the test's title check shows that item 1 is the
	 * wrong-answer list.
	 */
	static void pickDropDown(MainActivity main, int item) {
		main.findViewById(R.id.drop_down_btn).performClick();
		AdapterView<?> options = (AdapterView<?>) main.currentPage.findViewById(R.id.drop_down_listview);
		options.performItemClick(null, item, 0);
		Driver.idle();
	}

	@Test
	public void mockExamIsSubmittedAndItsWrongAnswersAreGathered() throws Exception {
		MainActivity main = helper();
		open(main, "英语统考模拟");
		ListView list = (ListView) main.currentPage.findViewById(R.id.homeworklist_listview);
		clickRow(list, 2, 0);
		ActivityController<HomeworkActivity> exam = homework(main);
		// Answers all five questions of the first exam, keyed by question id.
		answer(exam.get(), Map.of("EN-1-1", "B", "EN-1-2", "A", "EN-1-3", "A", "EN-1-4-1", "B", "EN-1-4-2", "A"));
		submit(exam);
		assertTrue(exam.get().isFinishing());
		exam.destroy();

		pickDropDown(main, 1);
		assertEquals("英语错题汇总", title(main));
		clickRow(list, 1, 0);
		ActivityController<HomeworkActivity> redo = homework(main);
		// The wrong-answer set holds exactly two questions; one is answered right and one wrong,
		// giving the 1/2 summary.
		assertEquals(2, singles(redo.get().getWindow().getDecorView(), new ArrayList<BaseSingleQuestionView>()).size());
		answer(redo.get(), Map.of("EN-1-2", "B", "EN-1-4-2", "A"));
		submit(redo);
		assertTrue(find(redo.get().getWindow().getDecorView(), "答对1/2题  还有1题答错，请再复习。") != null);
		redo.destroy();

		// Back on the exam list, the finished exam opens read-only: submit is hidden and the
		// correct answer is shown.
		pickDropDown(main, 0);
		clickRow(list, 2, 0);
		ActivityController<HomeworkActivity> marked = homework(main);
		View screen = marked.get().getWindow().getDecorView();
		assertEquals(View.GONE, find(screen, "提交").getVisibility());
		assertTrue(find(screen, "正确答案：B") != null);
		marked.destroy();
	}

	static void send(MainActivity main, String text) {
		((TextView) main.currentPage.findViewById(R.id.feedback_edit_content)).setText(text);
		// The title bar's right text sends the feedback.
		main.findViewById(R.id.right_text).performClick();
	}

	@Test
	public void feedbackOfEitherKindIsStoredAndAnEmptyOneIsRefused() throws Exception {
		MainActivity main = helper();
		// Counts the records already stored, so the two new ones are found by index.
		int stored = Helper.feedback.length();
		open(main, "我要资料");
		// Text of spaces only is refused as empty.
		send(main, "  ");
		assertEquals("请您输入详细描述", ShadowToast.getTextOfLatestToast());
		send(main, "请提供英语统考听力材料");
		Driver.waitUntil(() -> "发送成功！".equals(ShadowToast.getTextOfLatestToast()));
		// After a send, the page returns to the helper menu.
		assertTrue(main.currentPage instanceof QingShuHeplerPage);
		main.goBackPage();
		open(main, "意见反馈");
		assertEquals("意见反馈", title(main));
		send(main, "下载很快");
		// Two records are added, TypeId 0 from the material request page and TypeId 1 from the
		// opinion page, both with this user's id.
		Driver.waitUntil(() -> Helper.feedback.length() == stored + 2);
		assertEquals("{\"UserId\":\"1004\",\"TypeId\":\"0\",\"Title\":\"请提供英语统考听力材料\"}", Helper.feedback.get(stored).toString());
		assertEquals("{\"UserId\":\"1004\",\"TypeId\":\"1\",\"Title\":\"下载很快\"}", Helper.feedback.get(stored + 1).toString());
	}
}
