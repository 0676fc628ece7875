/*
 * Shows a paged list of message-board topics that pull-to-refresh reloads and scrolling extends.
 * UpdateTopicTask fetches pages through TopicManager into its own list. Its refresh() points
 * currentTopics at that list and notifies TopicAdapter, which builds one row view per topic.
 * Load-more runs only while the loaded count fills whole pages. The right button clears the list
 * and opens the post page, and receiveFocus reloads whenever the list is empty, so coming back
 * shows fresh data.
 */
package elearning.view.page;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.feifanuniv.elearningmain.R;

import elearning.CustomActivity;
import elearning.constants.PageIdBase.BbsPageId;
import elearning.entity.Topic;
import elearning.entity.TopicManager;
import elearning.util.ListUtil;
import elearning.view.CustomPagingListView;
import elearning.view.ListPage;
import elearning.view.TitleBarStyle;
import elearning.view.page.component.ErrorMsgComponent;
import elearning.view.page.component.GuestBookItemView;

import java.util.ArrayList;
import java.util.List;

public class MessageBoardPage extends ListPage {
	/**
	 * Rows per server page. canLoadMore treats a total that is an exact multiple as a sign another
	 * page may exist: 40 allows more, 37 means the last page was short.
	 */
	public static final int PAGE_SIZE = 20;
	private CustomPagingListView listView;

	private TopicAdapter adapter;
	private TopicManager topicManager;
	/**
	 * After the first refresh() this holds the same list object as the task's untTopics, not a
	 * copy. Clearing it also empties the task's list.
	 */
	private List<Topic> currentTopics = new ArrayList<Topic>();
	/**
	 * Built as a field initializer, so it exists before the constructor body calls
	 * updateNotice(true).
	 */
	UpdateTopicTask updateNoticeTask = new UpdateTopicTask();

	public MessageBoardPage(CustomActivity customActivity) {
		super(customActivity);
		needCache = false;
		topicManager = new TopicManager(customActivity);
		titleBarStyle = new TitleBarStyle("留言板", TitleBarStyle.RIGHT_POST, "留  言");
		LayoutInflater.from(customActivity).inflate(R.layout.guestbook, this);
		listView = (CustomPagingListView) findViewById(R.id.guest_listview);
		mErrComponent = new ErrorMsgComponent(customActivity, this);

		listView.setOnRefreshListener(new CustomPagingListView.OnUpdateListener() {

			@Override
			public void onUpdateLast() {
				updateNotice(true);
			}

			@Override
			public void onUpdateMore() {
				if (canLoadMore()) {
					updateNotice(false);
				} else {
					// No further page, so the footer's loading state is ended at once instead of
					// waiting for a fetch.
					listView.onUpdateMoreComplete();
				}
			}
		});

		// Must be created before updateNotice, because refresh() calls
		// adapter.notifyDataSetChanged().
		adapter = new TopicAdapter();

		listView.setAdapter(adapter);
		updateNotice(true);
	}

	/**
	 * Example: 20 topics and a repeat count of 0 give 20 % 20 == 0, so more is allowed. 15 gives
	 * 15, which blocks it. An empty list never loads more.
	 */
	private boolean canLoadMore() {
		return !ListUtil.isEmpty(currentTopics)
				&& getTotalSize() % PAGE_SIZE == 0;
	}

	private int getTotalSize() {
		// The task's repeat count is added back to the shown rows, so the page-size test sees how
		// many items were fetched.
		return currentTopics.size() + updateNoticeTask.getRepeatNum();
	}

	private void updateNotice(boolean isUpdateLast) {
		if (isUpdateLast) {
			// A full reload returns to the top and puts the list in its refreshing state first.
			listView.scrollTo(0, 0);
			listView.updateLastState();
		}
		// refresh() runs before update so currentTopics and the adapter already point at the
		// task's list when new data arrives.
		updateNoticeTask.refresh();
		updateNoticeTask.update(isUpdateLast);
	}

	class UpdateTopicTask extends UpdateTask<Topic> {
		List<Topic> untTopics = new ArrayList<Topic>();

		UpdateTopicTask() {
			// Hands untTopics to the base task; refresh() later exposes this same list to the
			// adapter.
			bindData(untTopics);
		}

		@Override
		protected List<Topic> getResourceList(int pageNo) {
			return topicManager.get(pageNo);
		}

		@Override
		protected void finishLoad() {
			// Both indicators are completed because one task serves both a full reload and a
			// load-more.
			listView.onUpdateLastComplete();
			listView.onUpdateMoreComplete();
		}

		// 按id判断是否为同一条留言
		@Override
		protected boolean isSame(Topic temp, Topic curTopic) {
			return temp.id == curTopic.id;
		}

		@Override
		protected void refresh() {
			// Reference assignment: from here on the adapter reads the task's list directly.
			currentTopics = untTopics;
			adapter.notifyDataSetChanged();
		}

	}

	/*****ListView数据适配器类*********/
	class TopicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return currentTopics.size();
		}

		@Override
		public Object getItem(int position) {
			return currentTopics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so every call creates a new GuestBookItemView for the topic.
			return new GuestBookItemView(customActivity, currentTopics.get(position));
		}

	}

	@Override
	public void receiveFocus() {
		// Reloads only when the list is empty, for example after onRightElementPressed cleared it.
		if (ListUtil.isEmpty(currentTopics)) {
			updateNotice(true);
		}
	}

	@Override
	public boolean onRightElementPressed() {
		// Clearing here makes receiveFocus fetch again when the user returns from the post page.
		currentTopics.clear();
		customActivity.openNewPage(BbsPageId.MESSAGE_POST);
		return true;
	}

	@Override
	protected boolean hasData() {
		return !ListUtil.isEmpty(currentTopics);
	}
}
