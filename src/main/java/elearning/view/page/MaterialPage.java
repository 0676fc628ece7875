/*
 * Lists downloadable exam materials for category 0 or 1, loaded from MaterialManager on a worker
 * thread. receiveFocus starts the load, with the loading view shown, while no row views exist yet.
 * The worker sends the list to handler, which stores it in materials and then either refreshes the
 * adapter and hides the loading view or shows a no-data dialog that goes back. Each row is a
 * MaterialView cached by id and file name with its own DownloadTask, and list taps and long
 * presses are forwarded to that view.
 */
package elearning.view.page;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.feifanuniv.elearningmain.R;

import elearning.CustomActivity;
import elearning.entity.Material;
import elearning.entity.MaterialManager;
import elearning.util.download.DownloadTask;
import elearning.util.download.DownloadTaskManager;
import elearning.util.thread.ThreadProvider;
import elearning.util.thread.WorkerTask;
import elearning.view.LoadingViewManager;
import elearning.view.Page;
import elearning.view.TitleBarStyle;
import elearning.view.page.component.MaterialView;

import java.util.HashMap;
import java.util.List;

public class MaterialPage extends Page {
	private List<Material> materials;
	private int categoryId;

	private BaseAdapter adapter;
	private ListView listView;

	private HashMap<String, MaterialView> viewMap = new HashMap<String, MaterialView>();

	/**
	 * Any message replaces materials with msg.obj; the what code set by the worker is not checked.
	 */
	private Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			materials = (List<Material>) msg.obj;
			if (materials == null || materials.size() == 0) {
				customActivity.showTipsDialogWithGoBack("暂无数据",
						MaterialPage.this);
			} else {
				// 拿到数据，刷新列表
				adapter.notifyDataSetChanged();
				LoadingViewManager.getIntance().make(MaterialPage.this, null)
						.hide();
			}
		}
	};

	public MaterialPage(CustomActivity context, int category) {
		super(context);
		categoryId = category;
		switch (categoryId) {
		case 0:
			title = "英语统考资料";
			break;
		case 1:
			title = "计算机统考资料";
			break;
		}
		titleBarStyle = new TitleBarStyle(TitleBarStyle.STYLE_BTN, "",
				TitleBarStyle.STYLE_TEXT, title,
				TitleBarStyle.STYLE_NULL, "");
		LayoutInflater.from(context).inflate(R.layout.qingshuhelper_material,
				this);

		listView = (ListView) findViewById(R.id.listview);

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
				// Zero until the first load arrives, since materials starts out null.
				return materials == null ? 0 : materials.size();
			}

			@Override
			public View getView(int position, View convertview, ViewGroup parent) {
				Material dm = materials.get(position);

				MaterialView async_view = viewMap.get(getViewMapKey(dm));
				if (async_view == null) {
					DownloadTask asyncTask = DownloadTaskManager.getInstance(
							customActivity).init(dm.url, dm.filePath);

					async_view = new MaterialView(MaterialPage.this,
							dm.fileName, null, asyncTask);
					viewMap.put(getViewMapKey(dm), async_view);
				}

				// 不能点击，不能长按
				async_view.setClickable(false);
				// Both flags are cleared so the row does not consume touches itself and the
				// ListView's item listeners below receive them.
				async_view.setLongClickable(false);

				return async_view;
			}

		};
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Position indexes materials directly, with no header offset.
				Material dm = materials.get(position);

				MaterialView mv = viewMap.get(getViewMapKey(dm));
				if (mv != null)
					mv.clickAction();
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				Material m = materials.get(position);

				MaterialView mv = viewMap.get(getViewMapKey(m));
				if (mv != null)
					mv.longClickAction();
				return true;
			}
		});
		listView.setSelector(R.drawable.list_divider);
		listView.setAdapter(adapter);

	}

	private String getViewMapKey(Material dm) {
		// Id and file name together form the key, e.g. id "12" with "a.pdf" gives "12_a.pdf", so
		// items sharing an id but differing in file name get separate cached views.
		return dm.id + "_" + dm.fileName;
	}

	@Override
	public void receiveFocus() {
		// 第一次进入，更新内容项
		if (viewMap == null || viewMap.size() == 0) {
			// viewMap fills only as rows are rendered, so after an empty result it stays empty and
			// the next focus loads again.
			getCourseUpdateItems();
		}
	}

	/**
	 * 获取更新项
	 */
	private void getCourseUpdateItems() {
		// 显示加载框
		LoadingViewManager.getIntance().make(this, null).show();

		WorkerTask work = new WorkerTask() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;

				MaterialManager materialManager = new MaterialManager(
						customActivity, categoryId);
				// No request parameters are passed; the manager was created with categoryId.
				List<Material> materials = materialManager
						.getDataServerPriority(null);
				message.obj = materials;
				// 得到结果，发送message
				handler.sendMessage(message);
			}
		};

		ThreadProvider.getInstance().scheduleTask(work);
	}
}
