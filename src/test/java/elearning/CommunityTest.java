/*
 * Robolectric tests that drive the logged-in app through its forum, guest book and news pages by
 * clicking real views and polling until asynchronous loads arrive. Each test starts with more,
 * which logs in for a school index and opens an entry of the More tab. The static helpers then
 * find views by id or by walking the view tree, and count and row read list adapters without their
 * header and footer rows. Results are observed through Driver.waitUntil and through the latest
 * toast, dialog and popup shadows, so each assertion follows a wait or a click that completes
 * synchronously.
 */
package elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.Predicate;

import elearning.constants.PageIdBase.BbsPageId;
import elearning.constants.PageIdBase.InfomationCenterPageId;
import elearning.view.TabItemContainer;
import elearning.view.page.MessageBoardPage;
import elearning.view.page.MessagePosterPage;
import elearning.view.page.component.ImgTextBtn;
import ufs.page.bbs.BBSCategoryPage;
import ufs.page.bbs.BBSForumPage;
import ufs.page.bbs.BBSTopicPage;
import ufs.page.bbs.BBsNewTopicPage;
import ufs.page.bbs.components.BBSCategoryItemView;
import ufs.page.news.NewsDetailPage;
import ufs.page.news.NewsListPage;
import ufs.page.news.NewsSearchPage;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
	/**
	 * School indexes passed to LoginTest.login. The tests depend on the data each one selects; for
	 * example, ZGDZ has a read-only board and a guest book with answered asks.
	 */
	static final int DZKD = 0, XNJD = 8, ZGDZ = 9;

	@Test
	public void categoryTreeOpensABoardWhereANewTopicAndAReplyAppearAndAVoteCounts() throws Exception {
		MainActivity main = more(DZKD, BbsPageId.BBS_CATEGORY);
		assertTrue(main.currentPage instanceof BBSCategoryPage);
		// Expands the parent category, then opens the board under it.
		board(main, "学习交流", "课程答疑");
		ListView topics = main.findViewById(R.id.bbs_forum_content);
		Driver.waitUntil(() -> rows(topics).contains("英语作业提交不了"));
		String title = "新帖" + System.nanoTime();
		post(main, title, "第一次发帖");
		// Both conditions must hold, so the send has returned to the topic list and that list has
		// reloaded with the new title.
		Driver.waitUntil(() -> main.currentPage instanceof BBSForumPage && rows(topics).contains(title));

		// Rows are joined with newlines, so the title's index in the split is its data position.
		// Adding 1 allows for one header row: a title in third place gives position 3.
		topics.performItemClick(null, 1 + Arrays.asList(rows(topics).split("\n")).indexOf(title), 0);
		assertTrue(main.currentPage instanceof BBSTopicPage);
		ListView replies = main.findViewById(R.id.bbs_topic_content);
		// The opened topic lists exactly one entry before the reply, so after sending there must
		// be two.
		Driver.waitUntil(() -> count(replies) == 1);
		post(main, null, "我来回复");
		Driver.waitUntil(() -> main.currentPage instanceof BBSTopicPage && count(replies) == 2);
		View reply = row(replies, 1);
		assertEquals("我来回复", text(reply, R.id.praise_tv_content));

		// An up vote counts once. The down vote that follows is refused with a toast and leaves
		// the down count at 0.
		reply.findViewById(R.id.IV_up).performClick();
		Driver.waitUntil(() -> "1".equals(text(reply, R.id.TV_up_count)));
		reply.findViewById(R.id.IV_down).performClick();
		Driver.waitUntil(() -> "您已经评价过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", text(reply, R.id.TV_down_count));
	}

	@Test
	public void aReadOnlyBoardOffersNoPostingAndIncompletePostsStayOnTheirPages() throws Exception {
		MainActivity main = more(ZGDZ, BbsPageId.BBS_CATEGORY);
		board(main, "学院公告", null);
		ListView topics = main.findViewById(R.id.bbs_forum_content);
		Driver.waitUntil(() -> count(topics) == 1);
		// The title-bar action is hidden on a read-only board, yet a reply sent from one of its
		// topics is still attempted and fails.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.right_img).getVisibility());
		topics.performItemClick(null, 1, 0);
		post(main, null, "回复公告");
		Driver.waitUntil(() -> "发帖失败".equals(ShadowToast.getTextOfLatestToast()));
		// Three back presses are expected to lead back to the category tree before the next board
		// is opened.
		for (int i = 0; i < 3; i++) {
			main.onKeyBack();
		}
		board(main, "校园生活", null);
		right(main);
		BBsNewTopicPage newTopic = (BBsNewTopicPage) main.currentPage;
		// Sending with an empty title, and then with an empty body, each shows its own toast and
		// keeps the same page instance.
		right(main);
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) main.findViewById(R.id.bbs_add_title)).setText("标题");
		right(main);
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(newTopic, main.currentPage);

		// Backs out to the More page so that its message-board entry can be clicked.
		for (int i = 0; i < 3; i++) {
			main.onKeyBack();
		}
		click(main, BbsPageId.MESSAGE_BOARD);
		right(main);
		assertTrue(main.currentPage instanceof MessagePosterPage);
		right(main);
		assertEquals("留言内容不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(main.currentPage instanceof MessagePosterPage);
		// a message without a type opens the type list instead of posting
		((TextView) main.findViewById(R.id.edit_post_content)).setText("留言");
		right(main);
		// The popup comes from the application shadow, which holds the latest popup shown
		// anywhere.
		assertTrue(shadowOf(main.getApplication()).getLatestPopupWindow().isShowing());
		assertTrue(main.currentPage instanceof MessagePosterPage);
	}

	@Test
	public void newsListOpensADetailAndTheSearchFiltersByKeywordAndDate() throws Exception {
		MainActivity main = more(DZKD, InfomationCenterPageId.NEWS);
		ListView list = main.findViewById(R.id.news_listview);
		// There are five data rows. row adds the header count itself, while performItemClick takes
		// adapter positions, so position 2 opens data row 1 behind one header.
		Driver.waitUntil(() -> count(list) == 5);
		assertEquals("期末考试时间安排", text(row(list, 1), R.id.listview_item_1_text));
		list.performItemClick(null, 2, 0);
		NewsDetailPage detail = (NewsDetailPage) main.currentPage;
		Driver.waitUntil(() -> "期末考试时间安排".equals(text(detail, R.id.news_detail_title)));
		assertEquals("2024-06-10", text(detail, R.id.news_detail_date));
		WebView web = detail.findViewById(R.id.news_detail_content);
		// The body reaches the WebView through loadDataWithBaseURL, so the shadow's last such call
		// holds the HTML.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("7月1日"));
		main.onKeyBack();

		// a school of one news type has the search in its title bar
		assertEquals(View.VISIBLE, main.findViewById(R.id.right_img).getVisibility());
		right(main);
		NewsSearchPage search = (NewsSearchPage) main.currentPage;
		((TextView) search.findViewById(R.id.news_search_keyworkds)).setText("考");
		search.findViewById(R.id.news_search_search).performClick();
		// A one-character keyword is refused with a toast.
		assertEquals("关键字数量太少！", ShadowToast.getTextOfLatestToast());
		((TextView) search.findViewById(R.id.news_search_keyworkds)).setText("考试");
		search.findViewById(R.id.news_search_date1).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 0 is January; the page shows the date unpadded as
		// 2024-1-1.
		picker.updateDate(2024, 0, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the positive button's callback, which writes the date field, run before the text is
		// read.
		Driver.idle();
		assertEquals("2024-1-1", text(search, R.id.news_search_date1));
		search.findViewById(R.id.news_search_search).performClick();
		ListView found = search.findViewById(R.id.news_search_listview);
		Driver.waitUntil(() -> count(found) == 1);
		assertEquals("期末考试时间安排", text(row(found, 0), R.id.listview_item_1_text));
	}

	@Test
	public void studyCentreTypesComeFromTheLineService() throws Exception {
		MainActivity main = more(XNJD, InfomationCenterPageId.NEWS);
		ListView list = main.findViewById(R.id.news_listview);
		Driver.waitUntil(() -> count(list) == 2);
		main.findViewById(R.id.drop_down_btn).performClick();
		// The drop-down puts a second ListView inside the page. find skips the news list to reach
		// it, and position 1 picks an entry from it.
		ListView types = find(main.currentPage, ListView.class, v -> v != list);
		types.performItemClick(null, 1, 0);
		Driver.idle();
		Driver.waitUntil(() -> count(list) == 1);
		// The title bar now shows the name of the chosen type.
		assertEquals("网院动态", text(main, R.id.center_element));
		assertEquals("2024-03-01", text(row(list, 0), R.id.listview_item_1_date));
		list.performItemClick(null, 1, 0);
		Driver.waitUntil(() -> "网院春季招生开始".equals(text(main.currentPage, R.id.news_detail_title)));
		// This school's detail date includes the time, unlike the date-only form in the previous
		// test.
		assertEquals("2024-03-01 08:00", text(main.currentPage, R.id.news_detail_date));
	}

	@Test
	public void guestBookListsAsksWithAnswersAndAMessageOfAChosenTypeAppears() throws Exception {
		MainActivity main = more(ZGDZ, BbsPageId.MESSAGE_BOARD);
		MessageBoardPage board = (MessageBoardPage) main.currentPage;
		ListView list = board.findViewById(R.id.guest_listview);
		Driver.waitUntil(() -> count(list) >= 2);
		// Uses the last data row, which in this data is an ask of the help type that already has a
		// reply.
		View first = row(list, count(list) - 1);
		assertEquals("[求助]", text(first, R.id.tv_ask_type));
		assertEquals("请到学习中心提交更正申请。", text(first, R.id.tv_reply_content));

		right(main);
		main.findViewById(R.id.leave_msg_type).performClick();
		PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView().findViewById(R.id.listview)).performItemClick(null, 3, 0);
		String message = "留言" + System.nanoTime();
		((TextView) main.findViewById(R.id.edit_post_content)).setText(message);
		right(main);
		// The send must return to the same board instance, with the new message at data row 0.
		Driver.waitUntil(() -> main.currentPage == board && count(list) > 0 && message.equals(text(row(list, 0), R.id.tv_ask_content)));
		assertEquals("留言成功", ShadowToast.getTextOfLatestToast());
		assertEquals("[建议]", text(row(list, 0), R.id.tv_ask_type));
	}

	/** Logs in and opens the More page's entry for the page id. */
	static MainActivity more(int school, int pageId) throws Exception {
		MainActivity main = LoginTest.login(school);
		((TabItemContainer) main.findViewById(R.id.tab_container)).setPressed(8);
		click(main, pageId);
		return main;
	}

	static void click(MainActivity main, int pageId) {
		// Buttons with a null info are fillers and are skipped. The first match in tree order is
		// clicked, and a missing match ends in a NullPointerException.
		find(main.currentPage, ImgTextBtn.class, b -> b.imgTextBtnInfo != null && b.imgTextBtnInfo.PageId == pageId).performClick();
	}

	/** Opens the board from the category tree, expanding its parent first if given. */
	static void board(MainActivity main, String parent, String board) {
		for (String name : new String[] { parent, board }) {
			if (name != null) {
				// A one-element array lets the lambda hand back the view it found, since a lambda
				// can only capture effectively final locals.
				BBSCategoryItemView[] item = new BBSCategoryItemView[1];
				// Searches the current page again on every poll, because the tree may still be
				// loading or the page may have changed after the previous click.
				Driver.waitUntil(() -> (item[0] = find(main.currentPage, BBSCategoryItemView.class,
						v -> name.equals(text(v, R.id.bbs_category_item_title)))) != null);
				item[0].performClick();
			}
		}
		assertTrue(main.currentPage instanceof BBSForumPage);
	}

	/** Opens the new topic (or reply) page from the title bar, fills it in and sends it. */
	static void post(MainActivity main, String title, String content) {
		right(main);
		assertTrue(main.currentPage instanceof BBsNewTopicPage);
		if (title != null) {
			((TextView) main.findViewById(R.id.bbs_add_title)).setText(title);
		}
		((TextView) main.findViewById(R.id.bbs_add_content)).setText(content);
		right(main);
	}

	static void right(MainActivity main) {
		main.findViewById(R.id.right_img).performClick();
	}

	static int count(ListView list) {
		// The adapter count includes header and footer views: 7 entries with one header and one
		// footer make 5 data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static View row(ListView list, int i) {
		// Builds a fresh row view from the adapter instead of reading an on-screen child, so it
		// also works for rows that are not laid out.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	static String rows(ListView list) {
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < count(list); i++) {
			// Only the topic title field of each row is collected, one per line.
			texts.append(text(row(list, i), R.id.tv_post_theme)).append('\n');
		}
		return texts.toString();
	}

	static String text(Object root, int id) {
		// Accepts a View or the activity, and any other type fails the cast. A missing id gives
		// null, which lets a wait keep polling until the view appears.
		View view = root instanceof View ? ((View) root).findViewById(id) : ((MainActivity) root).findViewById(id);
		return view == null ? null : ((TextView) view).getText().toString();
	}

	/**
	 * Depth-first and pre-order: the root is tested before its children and the first match wins.
	 * Returns null when nothing matches.
	 */
	static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
		if (type.isInstance(root) && test.test(type.cast(root))) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
