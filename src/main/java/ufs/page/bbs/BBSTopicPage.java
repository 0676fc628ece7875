/*
 * Shows one forum topic as a paged list whose first row is the original post and whose other rows
 * are replies. UpdateBBSReplyTask is bound to bbsTopic.replyList, the same list the adapter reads,
 * and fetches pages of PAGE_SIZE replies for bbsTopicOverview. Its refresh notifies the adapter,
 * and its finishLoad stops both loading states of the list. receiveFocus adopts
 * App.currentBBSTopicOVUFS, clears the replies when the topic changed, and reloads. Loading more
 * is offered only while the count stays a multiple of PAGE_SIZE.
 */
package ufs.page.bbs;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.App;
import elearning.App.SchoolType;
import elearning.CustomActivity;
import elearning.constants.PageIdBase.BbsPageId;
import elearning.util.DateUtil;
import elearning.util.ListUtil;
import elearning.view.CustomPagingListView;
import elearning.view.ListPage;
import elearning.view.TitleBarStyle;
import elearning.view.page.component.ErrorMsgComponent;

import java.util.List;

import ufs.entity.bbs.BBSForumUFS;
import ufs.entity.bbs.BBSTopicManager;
import ufs.entity.bbs.BBSTopicUFS;
import ufs.entity.bbs.BBSTopicUFS.BBSReply;
import ufs.page.bbs.components.BBSTopicItemViewReg;
import ufs.page.bbs.components.BBSTopicItemViewUpDown;

/**
 * Bbs详情页面
 */
public class BBSTopicPage extends ListPage {
	/** 页大小 */
	private static final int PAGE_SIZE = 30;
	/** 刷新控件 */
	private CustomPagingListView listView;
	/** 当前页码 */
	private int currentPageIndex = 1;
	/**
	 * Static so the compose page can read the current topic's Id and Title when replying; it is
	 * compared by reference with App.currentBBSTopicOVUFS to notice a topic switch.
	 */
	public static BBSForumUFS.BBSTopicOverview bbsTopicOverview;
	/** 列表适配器 */
	private BBSForumAdapter adapter;
	/** Ufs BBs帖子对象 */
	private BBSTopicUFS bbsTopic = new BBSTopicUFS();
	/** 获取BBS回复任务 */
	private UpdateBBSReplyTask mBbsReplyTask;

	public BBSTopicPage(CustomActivity activity) {
		super(activity);
		titleBarStyle = new TitleBarStyle(TitleBarStyle.STYLE_BTN,
				"", TitleBarStyle.STYLE_TEXT, "贴子详情",
				TitleBarStyle.RIGHT_POST, "回  复");

		// Built before the listener below can call it; its constructor binds bbsTopic.replyList,
		// which already exists because field initializers run before this body.
		mBbsReplyTask = new UpdateBBSReplyTask();

		LayoutInflater.from(activity).inflate(R.layout.bbs_topic, this);

		mErrComponent = new ErrorMsgComponent(customActivity, this);

		listView = (CustomPagingListView) findViewById(R.id.bbs_topic_content);
		listView.setOnRefreshListener(new CustomPagingListView.OnUpdateListener() {

			@Override
			public void onUpdateLast() {
				mBbsReplyTask.update(true);
			}

			@Override
			public void onUpdateMore() {
				if (canLoadMore()) {
					mBbsReplyTask.update(false);
				} else {
					// With no further page expected, the loading indicator is stopped without
					// sending a request.
					listViewUpdateComplete();
				}
			}
		});

		adapter = new BBSForumAdapter();

		listView.setAdapter(adapter);
	}

	/**
	 * 列表是否可以在更新
	 */
	private boolean canLoadMore() {
		boolean canLoadMore = false;
		if (bbsTopic != null) {
			List<BBSReply> list = bbsTopic.replyList;
			if (!ListUtil.isEmpty(list)) {
				// A full last page means more may follow: 30 replies plus 0 repeats gives 30 % 30
				// == 0 and loading continues, while 45 gives 15 and loading stops. An empty list
				// never loads more.
				if (getTotalSize(list) % PAGE_SIZE == 0) {
					canLoadMore = true;
				}
			}
		}

		return canLoadMore;
	}

	/**
	 * 计算目前的帖子列表长度
	 */
	private int getTotalSize(List<BBSReply> list) {
		// Adds the task's getRepeatNum to the list size; canLoadMore tests this sum, not the bare
		// size.
		return list.size() + mBbsReplyTask.getRepeatNum();
	}

	/**
	 * 得到Bbs头部内容
	 */
	@SuppressWarnings("deprecation")
	private View getHeadView(BBSReply firstReply) {
		View view;
		TextView postSender, postTime, postTitle;
		WebView webView;
		view = LayoutInflater.from(customActivity).inflate(
				R.layout.course_discuss_headview, null);

		postSender = (TextView) view.findViewById(R.id.tv_postsender);
		postTime = (TextView) view.findViewById(R.id.tv_postsend_time);
		postTitle = (TextView) view.findViewById(R.id.tv_post_title);
		// The reply's Detail is HTML shown in a WebView built anew on each call; the title comes
		// from App.currentBBSTopicOVUFS, not from the reply.
		webView = new WebView(customActivity);
		postTitle.setText(App.currentBBSTopicOVUFS.Title);
		LinearLayout linearLayout = (LinearLayout) view
				.findViewById(R.id.tv_postdetail_content);
		webView.setScrollbarFadingEnabled(false);
		webView.loadDataWithBaseURL(null, firstReply.Detail,null, "utf-8", null);
		linearLayout.addView(webView);
		postSender.setText(firstReply.UserName);

		// ZSDX supplies a ready time string; other schools supply epoch milliseconds, which
		// DateUtil formats.
		if (App.schoolType == SchoolType.ZSDX) {
			postTime.setText(firstReply.createdTimeString);
		} else {
		postTime.setText(DateUtil.getDateFromMillis(firstReply.CreatedTime));
		}

		return view;
	}

	/**
	 * 刷新控件停止刷新
	 */
	private void listViewUpdateComplete() {
		listView.onUpdateLastComplete();
		listView.onUpdateMoreComplete();
	}

	@Override
	public void receiveFocus() {
		// Only a different topic object resets the scroll and clears the replies; clear() keeps
		// the same list instance the update task was bound to in its constructor.
		if (bbsTopicOverview != App.currentBBSTopicOVUFS) {
			bbsTopicOverview = App.currentBBSTopicOVUFS;
			listView.scrollTo(0, 0);
			bbsTopic.replyList.clear();
		}

		listView.updateLastState();
		/** 获取帖子回复 */
		mBbsReplyTask.update(true);
	}

	/**
	 * BBs content adapter
	 */
	class BBSForumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (bbsTopic.replyList == null) ? 0 : bbsTopic.replyList.size();
		}

		@Override
		public Object getItem(int position) {
			return bbsTopic.replyList.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// Row 0 is always the header built from the first reply. Every other row gets a new
			// per-school item view numbered (currentPageIndex - 1) * PAGE_SIZE + position, so row
			// 5 on page 1 is numbered 5. convertView is never reused.
			if (App.schoolType == SchoolType.DZKD) {
				return (position == 0) ? getHeadView(bbsTopic.replyList
						.get(position)) : new BBSTopicItemViewUpDown(
						customActivity, bbsTopic.replyList.get(position), (currentPageIndex - 1) * PAGE_SIZE + position);
			} else {

			return (position == 0) ? getHeadView(bbsTopic.replyList
					.get(position)) : new BBSTopicItemViewReg(
					customActivity, bbsTopic.replyList.get(position), (currentPageIndex - 1) * PAGE_SIZE + position);
			}

		}
	}

	/**
	 * 查询bbs回复列表并刷新界面
	 */
	class UpdateBBSReplyTask extends UpdateTask<BBSReply> {
		private BBSTopicManager bbsTopicManager;

		UpdateBBSReplyTask() {
			super();
			bindData(bbsTopic.replyList);
			bbsTopicManager = new BBSTopicManager(customActivity);
		}

		@Override
		protected void finishLoad() {
			listView.onUpdateLastComplete();
			listView.onUpdateMoreComplete();
		}

		@Override
		protected void refresh() {

			adapter.notifyDataSetChanged();
		}

		@Override
		protected boolean isSame(BBSReply e1, BBSReply e2) {
			// Replies are matched by Id alone, and TextUtils.equals makes the comparison
			// null-safe.
			return TextUtils.equals(e1.Id, e2.Id);
		}

		@Override
		protected List<BBSReply> getResourceList(int pageIndex) {
			BBSTopicUFS bbsTopicUFS = bbsTopicManager.getFromNetWork(
					bbsTopicOverview.Id, PAGE_SIZE, pageIndex);
			if (bbsTopicUFS == null) {
				return null;
			}

			// The total comes from the overview's reply count, not from the fetched page.
			bbsTopic.Total = App.currentBBSTopicOVUFS.ReNum;

			return bbsTopicUFS.replyList;
		}

	}

	@Override
	public boolean onRightElementPressed() {
		// Replying is possible only once a topic has been shown.
		if (bbsTopicOverview == null) {
			return false;
		} else {
			customActivity.openNewPage(BbsPageId.BBS_NEW_REP);
			return true;
		}
	}

	@Override
	protected boolean hasData() {
		return bbsTopic != null && !ListUtil.isEmpty(bbsTopic.replyList);
	}
}
