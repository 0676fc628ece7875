/*
 * Lists the downloadable materials of the current course, each shown by a MaterialView that wraps
 * a DownloadTask. On focus, when the course has changed or the list is empty, the list is cleared
 * and an AsynCallback loads the materials in its worker step. Its UI step then stores them, shows
 * an error dialog if there are none, and redraws. Views are cached under a course, name and id
 * key, so each material's task and view are created once and reused, and taps and long presses on
 * rows are passed to the cached view.
 */
package elearning.view.page;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.feifanuniv.elearningmain.R;

import elearning.App;
import elearning.CustomActivity;
import elearning.NetworkReceiver;
import elearning.entity.CourseDataUpdateItemManager;
import elearning.entity.CourseDownloadMaterial;
import elearning.util.ListUtil;
import elearning.util.asyn.AsynCallback;
import elearning.util.download.DownloadTask;
import elearning.util.download.DownloadTaskManager;
import elearning.view.Page;
import elearning.view.TitleBarStyle;
import elearning.view.page.component.MaterialView;

import java.util.HashMap;
import java.util.List;

/**
 * 课程资料下载
 */
public class CourseDownloadMaterialPage extends Page {

    private ListView listView;
    private BaseAdapter adapter;
    private List<CourseDownloadMaterial> materials;
    /**
     * Course id of the last load, compared with the current one on each focus.
     */
    private String lastCourseId;

    /**
     * Kept across course changes, so returning to an earlier course reuses its views and download
     * tasks.
     */
    private HashMap<String, MaterialView> viewMap = new HashMap<String, MaterialView>();;

    /**
     * 获取下载实体的key
     *
     * @param material
     * @return
     */
    public String getViewMapKey(CourseDownloadMaterial material) {
        // Joins course id, name and id with underscores; for example, courseId c1, name a.pdf and
        // id 7 give the key c1_a.pdf_7.
        return new StringBuilder(String.valueOf(material.courseId)).append("_").append(material.name).append("_").append(material.id).toString();
    }

    public CourseDownloadMaterialPage(CustomActivity customActivity) {
        super(customActivity);
        titleBarStyle = new TitleBarStyle(TITLE_TEXT);

        LayoutInflater.from(customActivity).inflate(R.layout.qingshuhelper_material, this);
        listView = (ListView) findViewById(R.id.listview);

        adapter = new BaseAdapter() {
            @Override
            public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
                CourseDownloadMaterial item = materials.get(position);
                MaterialView v = viewMap.get(getViewMapKey(item));
                if (v == null) {
                    // The task is registered with the download manager for the item's url and file
                    // path only when no view exists yet for its key.
                    DownloadTask downloadTask = getTaskManager().init(item.url, item.filePath);
                    initTask(item, downloadTask);
                    v = getItemView(item, downloadTask);
                    viewMap.put(getViewMapKey(item), v);
                }

                // 点击由列表的监听器统一处理
                v.setClickable(false);
                v.setLongClickable(false);
                return v;
            }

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
                return materials == null ? 0 : materials.size();
            }
        };
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Looks up the cached view instead of using the view argument; a row not built yet has
            // no cached view, so the tap is ignored.
            public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                CourseDownloadMaterial item = materials.get(position);
                MaterialView v = viewMap.get(getViewMapKey(item));
                if (v != null) {
                    v.clickAction();
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                CourseDownloadMaterial item = materials.get(position);
                MaterialView v = viewMap.get(getViewMapKey(item));
                if (v != null) {
                    v.longClickAction();
                }
                // Returning true consumes the long press, so it does not also fire as a tap.
                return true;
            }
        });

        listView.setSelector(R.drawable.list_divider);
        listView.setAdapter(adapter);
    }

    /**
     * 进入课程列表或者当前是本课程列表的课程改变时 加载数据；
     */
    @Override
    public void receiveFocus() {
        // Also reloads when the course is unchanged but nothing was loaded, for example after an
        // empty or failed result.
        if (!TextUtils.equals(lastCourseId, getCurrentCourseId()) || ListUtil.isEmpty(materials)) {
            lastCourseId = getCurrentCourseId();
            getCourseUpdateItems();
        }
    }

    protected String getCurrentCourseId() {
        return App.currentCourse.id;
    }

    /**
     * 加载所有更新数据
     */
    AsynCallback callback = new AsynCallback(CourseDownloadMaterialPage.class.getSimpleName(), new Handler()) {
        @Override
        public void doUI(int msg, Object data, Bundle b) {
            // materials is set even in the empty case, so it may become null.
            materials = (List<CourseDownloadMaterial>) data;
            switch (msg) {
            case 1:
                break;
            case 0:
                // The empty-result message depends on whether a network is available.
                String nullMsg = (NetworkReceiver.isNetworkAvailable()) ? "暂无数据" : "网络状态异常，请稍后尝试！";
                showErrorDialog(nullMsg);
                break;
            }
            adapter.notifyDataSetChanged();
            hideLoadingView();
        }

        @Override
        public void doThread() {
            showLoadingView();
            // The result is handed to materials on the UI thread in doUI.
            List<CourseDownloadMaterial> loaded = newDownLoadManager().get(customActivity, getCurrentCourseId());
            // Null and empty results both send message 0, which doUI treats as no data.
            if (loaded == null || loaded.size() == 0) {
                sendMessage(0, loaded);
                return;
            }
            sendMessage(1, loaded);
        }
    };

    protected void getCourseUpdateItems() {
        // Emptying the list first removes the old rows while the new course loads.
        materials = null;
        adapter.notifyDataSetChanged();
        callback.run();
    }

    /**
     * Subclasses can override this and the hooks below to supply a different loader, task setup,
     * task manager, item view or error dialog.
     */
    protected CourseDataUpdateItemManager newDownLoadManager() {
        return new CourseDataUpdateItemManager();
    }

    // 子类可扩展下载任务的初始化；
    protected void initTask(CourseDownloadMaterial item, DownloadTask downloadTask) {
        downloadTask.type = item.type;
    }

    protected DownloadTaskManager getTaskManager() {
        return DownloadTaskManager.getInstance(this.customActivity);
    }

    protected MaterialView getItemView(CourseDownloadMaterial item, DownloadTask downloadTask) {
        return new MaterialView(this, item.name, null, downloadTask);
    }

    protected void showErrorDialog(String backString) {
        customActivity.showTipsDialogWithGoBack(backString, this);
    }

    private static final String TITLE_TEXT = "资料下载";
}
