/*
 * Shows a paged, pull-to-refresh list of downloadable materials for one category at a time, video
 * or document, chosen from a title-bar drop-down. Each category lazily gets its own
 * UpdateMaterialTask. That task binds the shared downloadMaterialsList, fetches pages through
 * DownloadMaterialManager and refreshes the adapter, while the list view's refresh callbacks and
 * the drop-down decide when it runs. Rows are MaterialView instances cached by material id, each
 * holding a DownloadTask built from the material's remote path and local file. Taps and long
 * presses on a row are forwarded to that cached view.
 */
package elearning.view.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.feifanuniv.elearningmain.R;

import elearning.CustomActivity;
import elearning.component.BaseDropDown;
import elearning.entity.DownloadMaterial;
import elearning.entity.DownloadMaterialManager;
import elearning.entity.SemesterOption;
import elearning.util.ListUtil;
import elearning.util.download.DownloadTask;
import elearning.util.download.DownloadTaskManager;
import elearning.view.CustomPagingListView;
import elearning.view.ListPage;
import elearning.view.TitleBarStyle;
import elearning.view.page.component.ErrorMsgComponent;
import elearning.view.page.component.MaterialView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadMaterialPage extends ListPage {
	int currentPageNum = 0;

	/**
	 * Row views keyed by material id; getView returns the cached entry instead of the recycled
	 * convertView, so each material keeps one view and one download task.
	 */
	private HashMap<String, MaterialView> viewMap = new HashMap<String, MaterialView>();
	private BaseAdapter adapter;
	private CustomPagingListView listView;

	private BaseDropDown mDropDown;
	/**
	 * True initially and after each request to reload from the top; while set, the next
	 * onUpdateMore call fetches nothing and only clears the flag.
	 */
	private boolean isLoadingLast = true;

	private List<DownloadMaterial> downloadMaterialsList = new ArrayList<DownloadMaterial>();
	/** 资源类型 */
	private int categoryId;

	/**
	 * One refresh task per category id, filled lazily by getCurTask, so switching back to a
	 * category reuses the task made for it earlier.
	 */
	private Map<Integer, UpdateMaterialTask> mTaskMap = new HashMap<Integer, DownloadMaterialPage.UpdateMaterialTask>();

	public String getViewMapKey(DownloadMaterial dm) {
		return dm.id;
	}

	/**
	 * Category ids; categoryId holds one of them and each task sends it as the TypeId request
	 * parameter.
	 */
	private final static int TYPE_VEDIO = 5;
	private final static int TYPE_DOCUMENT = 7;

	/**
	 * Expected page size; a total that is an exact multiple of it is taken to mean another page
	 * may follow.
	 */
	public static final int PAGE_SIZE = 20;

	/**
	 * 获取第categoryId类别的刷新任务
	 * 
	 * @return
	 */
	private UpdateMaterialTask getCurTask() {
		UpdateMaterialTask updateMaterialTask = mTaskMap.get(categoryId);
		if (updateMaterialTask == null) {
			// The new task calls bindData on downloadMaterialsList in its constructor, so the task
			// of every category writes into the same list.
			updateMaterialTask = new UpdateMaterialTask(categoryId);
			mTaskMap.put(categoryId, updateMaterialTask);
		}
		return updateMaterialTask;
	}

	private void initView(CustomActivity context) {
		LayoutInflater.from(context).inflate(R.layout.download_materials, this);

		listView = (CustomPagingListView) findViewById(R.id.download_materials_listview);

		mErrComponent = new ErrorMsgComponent(customActivity, this);

		listView.setOnRefreshListener(new CustomPagingListView.OnUpdateListener() {

			@Override
			public void onUpdateLast() {
				isLoadingLast = true;

				// 从头更新
				getCurTask().update(true);
			}

			@Override
			public void onUpdateMore() {

				// The first load-more callback after a top refresh is answered by closing the
				// load-more state without fetching; only later callbacks may load a page.
				if (isLoadingLast) {
					isLoadingLast = false;
					listView.onUpdateMoreComplete();
					return;
				}

				// Loads the next page only when canLoadMore says the last page came back full;
				// otherwise the footer state is closed at once.
				if (canLoadMore()) {
					getCurTask().update(false);
				} else {
					listView.onUpdateMoreComplete();
				}
			}
		});

		adapter = new BaseAdapter() {

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return downloadMaterialsList.size();
			}

			@Override
			public View getView(int position, View convertview, ViewGroup parent) {
				// Position indexes downloadMaterialsList directly, while the click listeners below
				// get list-view positions and must subtract header rows.
				DownloadMaterial dm = downloadMaterialsList.get(position);

				MaterialView async_view = viewMap.get(dm.id);
				if (async_view == null) {
					// The task is built from the remote path and the local filePath, and only once
					// per material id because the resulting view is cached.
					DownloadTask asyncTask = DownloadTaskManager.getInstance(
							customActivity).init(dm.path, dm.filePath);

					async_view = new MaterialView(DownloadMaterialPage.this,
							dm.title, dm.pushTime, asyncTask);
					viewMap.put(dm.id, async_view);
				}
				return async_view;
			}

		};

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Converts the list-view position to a data index by subtracting header rows, e.g.
				// position 3 with one header maps to item 2.
				DownloadMaterial dm = downloadMaterialsList.get(position
						- listView.getHeaderViewsCount());

				MaterialView mv = viewMap.get(getViewMapKey(dm));
				if (mv != null)
					mv.clickAction();
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				DownloadMaterial dm = downloadMaterialsList.get(position
						- listView.getHeaderViewsCount());

				MaterialView mv = viewMap.get(getViewMapKey(dm));
				if (mv != null)
					mv.longClickAction();
				// Returning true consumes the long press, so no regular item click follows it.
				return true;
			}
		});
		listView.setSelector(R.drawable.list_divider);
		listView.setAdapter(adapter);
	}

	public DownloadMaterialPage(CustomActivity context) {

		super(context);
		needCache = true;

		// initMaterialType must run before initTitle, which switches on categoryId; initView must
		// precede initDropDown because the drop-down callback uses adapter and listView.
		initMaterialType();

		initTitle();

		initView(context);

		initDropDown();
	}

	/**
	 * 检查是否可以继续加载更多
	 */
	private boolean canLoadMore() {
		// True when the list is non-empty and its size plus the task's repeat count is a multiple
		// of PAGE_SIZE: 38 items with 2 repeats give 40 and allow another page, 35 with none do
		// not.
		return !ListUtil.isEmpty(downloadMaterialsList)
				&& getTotalSize() % PAGE_SIZE == 0;
	}

	/**
	 * 获取带重复的总数目
	 * 
	 * @return
	 */
	private int getTotalSize() {
		return downloadMaterialsList.size() + getCurTask().getRepeatNum();
	}

	/**
	 * 初始化标志
	 */
	private void initMaterialType() {
		categoryId = TYPE_VEDIO;
	}

	@Override
	public boolean onRightDropDown() {
		mDropDown.show();
		return super.onRightDropDown();
	}

	@Override
	public void receiveFocus() {
		// Fetches from the top only while the list is empty, so returning to the page keeps items
		// already loaded.
		if (ListUtil.isEmpty(downloadMaterialsList)) {
			getCurTask().update(true);
		}
	}

	@Override
	public void missFocus() {
		mDropDown.close();
	}

	private void initTitle() {
		switch (categoryId) {
		case TYPE_VEDIO:
			title = "视频";
			break;
		case TYPE_DOCUMENT:
			title = "文档";
			break;
		}

		titleBarStyle = new TitleBarStyle(title);
		titleBarStyle.rightElementStyle = TitleBarStyle.RIGHT_DROPDOWN;
	}

	private void initDropDown() {
		List<SemesterOption> list = generateDropData();
		mDropDown = new BaseDropDown(this, list) {

			@Override
			protected void onItemClick(int pos) {
				int iType = getType(pos);
				// Choosing the current category does nothing; a change updates the title, empties
				// the list, resets the list view, re-arms isLoadingLast and reloads from the top
				// with the new category's task.
				if (categoryId != iType) {
					categoryId = iType;

					initTitle();
					updateTitleBar(titleBarStyle);

					downloadMaterialsList.clear();
					adapter.notifyDataSetChanged();
					listView.updateLastState();
					isLoadingLast = true;

					getCurTask().update(true);
				}
			}
		};
	}

	private int getType(int index) {
		// Drop-down index 1 means documents and every other index, 0 included, means video, so the
		// order of R.array.material_type decides which label maps to which category.
		return index == 1 ? TYPE_DOCUMENT : TYPE_VEDIO;
	}

	private List<SemesterOption> generateDropData() {
		List<SemesterOption> list = new ArrayList<SemesterOption>();
		String[] materialTypeArr = customActivity.getResources()
				.getStringArray(R.array.material_type);
		for (String option : materialTypeArr) {
			SemesterOption semester = new SemesterOption(option);
			list.add(semester);
		}
		return list;
	}

	/**
	 * 是否含有数据
	 */
	@Override
	protected boolean hasData() {
		return !ListUtil.isEmpty(downloadMaterialsList);
	}

	/**
	 * 资源刷新任务
	 */
	class UpdateMaterialTask extends
			ListPage.UpdateTask<DownloadMaterial> {
		/** 资源类型 */
		private int typeId;

		/** manager */
		private DownloadMaterialManager downloadMaterialManager;

		UpdateMaterialTask(int typeId) {
			this.typeId = typeId;
			// Each task owns a DownloadMaterialManager created for its own typeId, so requests
			// never mix categories.
			downloadMaterialManager = new DownloadMaterialManager(
					customActivity, typeId);
			bindData(downloadMaterialsList);
		}

		/**
		 * 用于刷新的实现方法。
		 */
		@Override
		protected void refresh() {
			adapter.notifyDataSetChanged();
		}

		/**
		 * 执行网络数据请求的方法
		 */
		@Override
		protected List<DownloadMaterial> getResourceList(int pageIndex) {
			// Both values are sent as strings, e.g. typeId 5 and pageIndex 2 become "5" and "2".
			Bundle bundle = new Bundle();
			bundle.putString("TypeId", typeId + "");
			bundle.putString("PageIndex", pageIndex + "");

			return downloadMaterialManager.getDataServerPriority(bundle);
		}

		@Override
		protected boolean isSame(DownloadMaterial newData,
				DownloadMaterial curData) {
			// Items match by id alone; TextUtils.equals also treats two null ids as equal.
			return TextUtils.equals(newData.id, curData.id);
		}

		/**
		 * 执行完刷新后回调的方法。关闭刷新进度动画。
		 * */
		@Override
		protected void finishLoad() {
			// 关闭刷新进度动画
			listView.onUpdateLastComplete();
			// Both states are closed because a run may have come from a top refresh or from a
			// load-more.
			listView.onUpdateMoreComplete();
		}
	}
}
