/*
 * Lists the current course's forum posts in a paged list. A tapped post opens the detail page, and
 * the title-bar button opens the new-post page. UpdateDiscussListTask fetches pages through a
 * lazily created static PostsManager, keeps the last response in the static posts, and stores its
 * items in postsInfos. The total from page 0 stops "load more" at the end. The tapped post is kept
 * in the static clickedPostInfo, which DiscussDetailPage reads when it refreshes.
 */
package elearning.view.page;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.feifanuniv.elearningmain.R;

import config.Course;

import elearning.App;
import elearning.CustomActivity;
import elearning.constants.PageIdBase.CoursePageId;
import elearning.entity.Posts;
import elearning.entity.PostsInfo;
import elearning.entity.PostsManager;
import elearning.util.ListUtil;
import elearning.view.CustomPagingListView;
import elearning.view.ListPage;
import elearning.view.TitleBarStyle;
import elearning.view.page.component.ElementDiscussView;
import elearning.view.page.component.ErrorMsgComponent;

import java.util.ArrayList;
import java.util.List;

// 讨论区页面
public class DiscussPage extends ListPage {
	public List<PostsInfo> postsInfos = new ArrayList<PostsInfo>();
	/**
	 * Taken from the page 0 response; zero before the first load, which blocks loading more pages.
	 */
	private int postTotal = 0;
	public int pageSize = 20;
	public static Posts posts;
	public BaseAdapter adapter;
	public static PostsInfo clickedPostInfo;

	private CustomPagingListView listView;
	private UpdateDiscussListTask mTask;
	private Course curCourse;
	/**
	 * Static and shared by every instance. getPostsManager creates it lazily, and setPostsManager
	 * can replace it.
	 */
	private static PostsManager postsManager;

	public DiscussPage(CustomActivity context) {
		super(context);
		titleBarStyle = new TitleBarStyle(TitleBarStyle.STYLE_BTN, "", TitleBarStyle.STYLE_TEXT, "课程论坛", TitleBarStyle.RIGHT_POST, "发新帖");
		mTask = new UpdateDiscussListTask();
		LayoutInflater inflater = LayoutInflater.from(customActivity);
		inflater.inflate(R.layout.course_discuss, this);
		mErrComponent = new ErrorMsgComponent(customActivity, this);
		listView = (CustomPagingListView) findViewById(R.id.course_discuss_listview);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表首项为下拉刷新头部，故位置减一
				clickedPostInfo = postsInfos.get(position - 1);
				customActivity.openNewPage(CoursePageId.DISCUSS_DETAIL);
			}
		});
		listView.setOnRefreshListener(new CustomPagingListView.OnUpdateListener() {
			public void onUpdateLast() {
				mTask.update(true);
			}

			public void onUpdateMore() {
				int size = postsInfos.size();
				// For example, 20 of 35 posts loaded fetches another page, while 35 of 35 or 0
				// loaded only ends the loading indicators.
				if (size < postTotal && size != 0) {
					mTask.update(false);
				} else {
					listViewUpdateComplete();
				}
			}
		});

		adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return GetElementDiscussView(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return postsInfos.get(position);
			}

			@Override
			public int getCount() {
				return postsInfos == null ? 0 : postsInfos.size();
			}
		};
		listView.setAdapter(adapter);
	}

	/**
	 * Builds a new row view on every call, passing the row position; no view is reused.
	 */
	public View GetElementDiscussView(int position) {
		return new ElementDiscussView(customActivity, postsInfos.get(position), position);

	}

	class UpdateDiscussListTask extends UpdateTask<PostsInfo> {

		UpdateDiscussListTask() {
			bindData(postsInfos);
		}

		@Override
		protected void finishLoad() {
			listViewUpdateComplete();
		}

		@Override
		protected List<PostsInfo> getResourceList(int pageIndex) {
			Bundle params = new Bundle();
			params.putInt("PageIndex", pageIndex);
			// The response is also kept in the static posts, so it outlives this call.
			posts = getPostsManager(customActivity).getDataFromServer(params);
			List<PostsInfo> list = null;
			if (posts == null) {
				list = null;
			} else {
				if (pageIndex == 0) {
					postTotal = posts.totalCount;
				}
				list = posts.items;
			}
			return list;
		}

		@Override
		protected boolean isSame(PostsInfo temp, PostsInfo curInfo) {
			return TextUtils.equals(temp.id, curInfo.id);
		}

		@Override
		protected void refresh() {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only the first context passed is used to create the manager; later calls return that
	 * instance and ignore their context.
	 */
	public static PostsManager getPostsManager(Context context) {
		if (postsManager == null) {
			postsManager = new PostsManager(context);
		}
		return postsManager;
	}

	public static void setPostsManager(PostsManager postManager) {
		postsManager = postManager;
	}

	

	@Override
	public void receiveFocus() {
		// The list is cleared only when the course object changed. Returning to the same course
		// keeps the old rows on screen until the reload finishes.
		if (curCourse != App.currentCourse) {
			curCourse = App.currentCourse;
			postsInfos.clear();
		}
		listView.updateLastState();
		mTask.update(true);
	}

	private void listViewUpdateComplete() {
		listView.onUpdateLastComplete();
		listView.onUpdateMoreComplete();
	}

	@Override
	public boolean onRightElementPressed() {
		customActivity.openNewPage(CoursePageId.DISCUSS_SEND);
		return true;
	}

	@Override
	protected boolean hasData() {
		return !ListUtil.isEmpty(postsInfos);
	}

}
