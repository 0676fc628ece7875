/*
 * Shows a paged, pull-to-refresh list of notices for the current course. Subclasses supply the
 * title, the manager, the detail page id and what to do with a tapped item. One list is filled by
 * UpdateNoticeTask and read by the adapter. mTotal holds the server's total count. show runs at
 * construction and on every focus, and it clears and reloads only when the course changed or the
 * list is empty. Tapping a row passes its notice to setCurData and then opens the detail page.
 */
package elearning.course.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.App;
import elearning.CustomActivity;
import elearning.course.contant.NoticeConstant.NoticeList;
import elearning.course.manager.CourseNoticeManager;
import elearning.course.model.CourseNotice;
import elearning.course.model.CourseNoticeList;
import elearning.util.DateUtil;
import elearning.util.ListUtil;
import elearning.view.CustomPagingListView;
import elearning.view.ListPage;
import elearning.view.TitleBarStyle;
import elearning.view.page.component.ErrorMsgComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程公告/通知列表
 * 
 * 
 */
public abstract class BaseListPage extends ListPage {

	private BaseAdapter adapter;
	/**
	 * The same list object is handed to mTask through bindData and read by the adapter and the
	 * click handler.
	 */
	private List<CourseNotice> mCourseNoticeList = new ArrayList<CourseNotice>();
	private CustomPagingListView mListView;
	/**
	 * Server-reported count of notices across all pages, updated by each successful fetch; 0 until
	 * then, which keeps load-more off.
	 */
	private int mTotal = 0;
	/**
	 * Course id the list was last loaded for; null at first, so the first show always loads.
	 */
	private String lastCourseId;
	/**
	 * Must stay declared after mCourseNoticeList: field initializers run in order, and this task's
	 * constructor binds that list.
	 */
	private UpdateNoticeTask mTask = new UpdateNoticeTask();

	public BaseListPage(CustomActivity customActivity) {
		super(customActivity);
		initTitleBar();
		// initView must run before show, because show's clearData uses adapter and mListView.
		initView();
		show();
	}

	@Override
	public void receiveFocus() {
		show();
	}

	@Override
	protected boolean hasData() {
		return !ListUtil.isEmpty(mCourseNoticeList);
	}

	private void show() {
		// refresh only calls notifyDataSetChanged, so the list redraws even when no reload
		// follows.
		mTask.refresh();

		// Example: coming back to the same course with notices already loaded keeps them and just
		// clears the message; a different course or an empty list goes on to reload.
		if (!hasNewData()) {
			clearMsg();
			return;
		}

		// Recorded before fetching; if that fetch fails, the list stays empty, so hasNewData is
		// still true and the next focus retries.
		lastCourseId = App.currentCourse.id;
		clearData();
		mTask.update(true);
	}

	private void clearData() {
		// Emptied before the reload so the previous course's notices are not shown alongside the
		// new ones.
		mCourseNoticeList.clear();
		adapter.notifyDataSetChanged();
		mListView.updateLastState();
	}

	private boolean hasNewData() {
		return !TextUtils.equals(lastCourseId, App.currentCourse.id)
				|| ListUtil.isEmpty(mCourseNoticeList);
	}

	/**
	 * 初始化标题
	 */
	private void initTitleBar() {
		initTitle();
		titleBarStyle = new TitleBarStyle(title);
		customActivity.updateTitleBarStyleWithoutAdjust(titleBarStyle);
	}

	private void initView() {
		bindView();
		setAdapter();
		setListener();
	}

	private void setListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 位置 0 是列表头
				if (position != 0) {
					// Rows sit one below their list index because of the header, so position 3
					// reads index 2.
					CourseNotice courseNotice = mCourseNoticeList
							.get(position - 1);
					// Must precede openNewPage: NoticeDetailPage reads the selected notice while
					// it is being constructed.
					setCurData(courseNotice);
					
					customActivity.openNewPage(getDetailPageId());
				}
			}
		});

		mListView.setOnRefreshListener(new CustomPagingListView.OnUpdateListener() {

			@Override
			public void onUpdateLast() {
				updateData(true);
			}

			@Override
			public void onUpdateMore() {
				// Loads another page only while fewer notices are held than mTotal; otherwise it
				// ends the footer's loading state at once. Example: 20 of 45 loads more, 45 of 45
				// stops.
				if (canloadMore()) {
					updateData(false);
				} else {
					mListView.onUpdateMoreComplete();
				}

			}

			// False on an empty list even when mTotal is positive, so load-more never starts
			// before a first page has arrived.
			private boolean canloadMore() {
				return !ListUtil.isEmpty(mCourseNoticeList)
						&& mCourseNoticeList.size() < mTotal;
			}

		});

	}

	protected abstract void setCurData(CourseNotice courseNotice);

	protected abstract int getDetailPageId();

	private void updateData(boolean isUpdateLast) {
		mTask.update(isUpdateLast);
	}

	private void setAdapter() {
		adapter = new BaseAdapter() {
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// Inflates and tags a new ViewHolder only for a fresh row; a recycled convertView
				// brings back its tagged holder.
				ViewHolder holder = null;
				if (convertView == null) {
					convertView = LayoutInflater.from(customActivity).inflate(
							R.layout.listview_item_1, null);
					holder = new ViewHolder();
					holder.title = (TextView) convertView
							.findViewById(R.id.listview_item_1_text);
					holder.pulishTime = (TextView) convertView
							.findViewById(R.id.listview_item_1_date);
					holder.publisher = (TextView) convertView
							.findViewById(R.id.type);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Adapter positions exclude the list header, so position here is a direct list
				// index.
				CourseNotice courseNotice = mCourseNoticeList.get(position);

				holder.title.setText(courseNotice.getTitle());

				// Formats the long that the manager parsed from the server's time string.
				holder.pulishTime.setText(DateUtil.getDateFromMillis(courseNotice.getPublishTime()));

				holder.publisher.setText(courseNotice.getPublisher());

				// Set on every bind so a recycled row always shows its publisher.
				holder.publisher.setVisibility(View.VISIBLE);

				return convertView;
			}

			@Override
			public long getItemId(int position) {
				// The row position doubles as the item id, so ids shift when the list is reloaded.
				return position;
			}

			@Override
			public Object getItem(int position) {
				return mCourseNoticeList.get(position);
			}

			@Override
			public int getCount() {
				return mCourseNoticeList.size();
			}
		};
		mListView.setAdapter(adapter);
	}

	private void bindView() {
		LayoutInflater.from(customActivity).inflate(R.layout.course_notice,
				this);
		mListView = (CustomPagingListView) findViewById(R.id.notice_listview);
		mErrComponent = new ErrorMsgComponent(customActivity, this);
	}

	class ViewHolder {
		TextView title;
		TextView pulishTime;
		TextView publisher;
	}

	/**
	 * 后台请求数据的task
	 * 
	 * 
	 */
	class UpdateNoticeTask extends ListPage.UpdateTask<CourseNotice> {

		UpdateNoticeTask() {
			super();
			bindData(mCourseNoticeList);
		}

		@Override
		protected void finishLoad() {
			mListView.onUpdateLastComplete();
			mListView.onUpdateMoreComplete();
		}

		@Override
		protected List<CourseNotice> getResourceList(int pageId) {
			// Fetches through the subclass's manager; a null result from a failed request or parse
			// is returned as null, and otherwise the total is stored before this page's items are
			// returned.
			Bundle bundle = generateBundle(pageId);
			CourseNoticeList temp = getManager().getDataFromServer(bundle);
			if (temp == null) {
				return null;
			}
			mTotal = temp.getTotal();
			return temp.getList();
		}

		@Override
		protected boolean isSame(CourseNotice orgNotice, CourseNotice curNotice) {
			// Two notices count as the same when their id strings match, including when both ids
			// are null.
			return TextUtils.equals(orgNotice.getId(), curNotice.getId());
		}

		@Override
		protected void refresh() {
			adapter.notifyDataSetChanged();
		}
	}

	protected abstract CourseNoticeManager getManager();

	protected abstract void initTitle();

	/**
	 * pageId is sent as the page index string, so page 2 gives "2", and the page size is always
	 * "20". Subclasses may override this to add keys.
	 */
	protected Bundle generateBundle(int pageId) {
		Bundle bundle = new Bundle();
		bundle.putString(NoticeList.COURSE_ID, App.currentCourse.id);
		bundle.putString(NoticeList.PAGE_INDEX, pageId + "");
		bundle.putString(NoticeList.PAGE_SIZE, String.valueOf(NoticeList.PAGE_SIZE_DEFAULT));
		return bundle;
	}

}
