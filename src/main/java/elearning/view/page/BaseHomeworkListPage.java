/*
 * Shows a paged homework list for the current course and content type: pull-to-refresh reloads the
 * first page, and for the QSXT school type pull-up loads the next page. receiveFocus detects a
 * change of course or type, resets the list and builds a new HomeworkDataComponent. update then
 * runs one reusable AsynCallback, whose worker step fetches a page through the data component and
 * posts a message id, and whose UI step replaces or appends the list and updates the tip and
 * loading views. Row views are kept per homework id in viewMap, and the right title-bar button
 * clears each homework's content, answers and caches before reloading.
 */
package elearning.view.page;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.App;
import elearning.CustomActivity;
import elearning.HomeworkDataComponent;
import elearning.HomeworkTypeFactory;
import elearning.entity.BaseHomework;
import elearning.entity.BaseHomeworkAnswerManager;
import elearning.entity.BaseHomeworkCacheManager;
import elearning.entity.BaseHomeworkContentManager;
import elearning.util.ListUtil;
import elearning.util.asyn.AsynCallback;
import elearning.view.CustomPagingListView;
import elearning.view.ListPage;
import elearning.view.TitleBarStyle;
import elearning.view.page.component.BaseHomeworkView;
import elearning.view.page.component.ErrorMsgComponent;

import java.util.HashMap;
import java.util.List;

public class BaseHomeworkListPage extends ListPage {

    protected BaseAdapter adapter;

    private CustomPagingListView listView;
    private TextView homeworkTip;

    protected List<BaseHomework> homeworks;
    /**
     * Keyed by homework id, so a cached row is reused for the same id even after the list is
     * reloaded, and the view keeps its state across pages and refreshes.
     */
    protected HashMap<String, BaseHomeworkView> viewMap = new HashMap<String, BaseHomeworkView>();// 用于答案清空时清除全部页面缓存

    /**
     * Must be set before rows are built or a page is fetched, because both call into it;
     * receiveFocus sets it when the course or type changes.
     */
    public HomeworkDataComponent dataComponent;// 做业列表个不同页面不同

    protected static final int SUCCESS_UPDATE_LAST = 2;
    protected static final int SUCCESS_UPDATE_MORE = 3;

    private static final int ERROR_UPDATE_LAST = 0;
    private static final int ERROR_UPDATE_MORE = 1;
    private AsynCallback asynCallback;
    private Handler handler = new Handler();
    /**
     * Zero-based index of the last page fetched; a refresh resets it and a load-more advances it.
     */
    private int currentPageNum;
    /**
     * Course id and content type recorded at the last reset, compared by needChangeHomeworkType on
     * every focus; both start null.
     */
    private String courseId;
    private String itbType;

    /** 第一页的页码 */
    private int START_INDEX = 0;

    public BaseHomeworkListPage(CustomActivity customActivity) {
        super(customActivity);

        LayoutInflater.from(customActivity).inflate(R.layout.homeworklist, this);
        listView = (CustomPagingListView) findViewById(R.id.homeworklist_listview);
        homeworkTip = (TextView) findViewById(R.id.homeork_updatemsg);

        mErrComponent = new ErrorMsgComponent(customActivity, this);

        listView.setOnRefreshListener(new CustomPagingListView.OnUpdateListener() {
            @Override
            public void onUpdateLast() {
                update(true);
            }

            @Override
            public void onUpdateMore() {
                // Load-more applies only to QSXT, where a full page is taken to hold ten items.
                // With 20 items loaded, 20 % 10 is 0, so the next page is requested; 15 items
                // means the last page was partial, so the footer is just closed.
                if (App.schoolType == App.SchoolType.QSXT) {
                    int size = homeworks == null ? 0 : homeworks.size();
                    if (size % 10 == 0 && size != 0) {
                        // 返回有效数据条目，切余数为0时，到第二页
                        update(false);
                    }
                    else {
                        // 学生只有一页的时候
                        listViewUpdateComplete();
                    }

                }

                else {
                    // Other school types have no further pages, so the pull-up is simply ended.
                    listViewUpdateComplete();
                }
            }

        });

        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return homeworks == null ? 0 : homeworks.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                final BaseHomework item = homeworks.get(position);
                BaseHomeworkView homeworkView = null;
                // The row is looked up by homework id instead of being recycled through
                // convertView.
                if (!viewMap.containsKey(item.id)) {
                    homeworkView = getHomeworkView();
                    viewMap.put(item.id, homeworkView);
                }
                else {
                    homeworkView = viewMap.get(item.id);
                }

                // Rebinding only when the object differs skips the work during scrolling; when a
                // reload supplies a different object for the same id, the cached row is rebound.
                if (item != homeworkView.homework) {// 因为是复用，所以这里加个此判断
                    homeworkView.bindData(item, dataComponent);
                }

                return homeworkView;
            }
        };

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClick(position);
            }
        });
    }

    /**
     * 获取Homework View
     * 
     * @return
     */
    protected BaseHomeworkView getHomeworkView() {
        return dataComponent.getHomeworkView(this);
    }

    /**
     * ListView 点击事件
     * 
     * @param position
     */
    protected void itemClick(int position) {

    }

    /**
     * ListView 更新完成
     */
    private void listViewUpdateComplete() {
        listView.onUpdateLastComplete();
        listView.onUpdateMoreComplete();
    }

    /** Custom Msg 上拉出现 */
    public void showUpdateMsg() {
        if (homeworkTip.getVisibility() != View.VISIBLE) {
            Animation showAnimation = AnimationUtils.loadAnimation(customActivity, R.anim.drop_down);
            showAnimation.setDuration(500);
            homeworkTip.setVisibility(View.VISIBLE);
            homeworkTip.startAnimation(showAnimation);
        }
    }

    /** Custom Msg 下拉消失 */
    public void hideUpdateMsg() {
        if (homeworkTip.getVisibility() != View.GONE) {
            Animation hideAnimation = AnimationUtils.loadAnimation(customActivity, R.anim.alpha_out);
            hideAnimation.setDuration(500);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding only at the end lets the fade run while the tip is still visible.
                    homeworkTip.setVisibility(View.GONE);
                }
            });
            homeworkTip.startAnimation(hideAnimation);
        }
    }

    /**
     * <pre>
     * 课程或内容类型变化时重置标题、列表和数据组件,
     * 然后调用initData()加载数据
     * </pre>
     */
    @Override
    public void receiveFocus() {
        // 先判断课程有没有换,然后判断内容类型有没有变化
        // 题目列表集合变为null,适配器更新;
        // 再次调用数据更新
        if (needChangeHomeworkType()) {
            title = getTitleStr();
            titleBarStyle = new TitleBarStyle(this.title, TitleBarStyle.RIGHT_REFRESH, "");
            homeworks = null;
            adapter.notifyDataSetChanged();
            // refreshTag must run before getDataComponent, because the new component is built from
            // the courseId and the type derived from the itbType that it records.
            refreshTag();
            dataComponent = getDataComponent();
        }
        // Data is reloaded on every focus, even when the course and type are unchanged.
        initData();// 加载数据
    }

    // 数据刷新都在这个方法里 update方法 调用
    public void initData() {
        showLoadingView();
        update(true);
    }

    protected String getTitleStr() {
        return CoursePage.currentITB.Text;
    }

    protected void refreshTag() {
        // 刷新
        courseId = App.currentCourse.id;
        itbType = CoursePage.currentITB.Type;
    }

    protected boolean needChangeHomeworkType() {
        // Because both stored fields start null, the first focus after a course is set takes the
        // reset path.
        return courseId != App.currentCourse.id || itbType != CoursePage.currentITB.Type;
    }

    /**
     * 获取HomeworkDataComponent
     * 
     * @return
     */
    private HomeworkDataComponent getDataComponent() {
        return new HomeworkDataComponent(customActivity, getHomeworkType(), courseId);
    }

    /**
     * 获取HomeworkType
     * 
     * @return
     */
    protected HomeworkTypeFactory.HomeworkType getHomeworkType() {
        return HomeworkTypeFactory.getHomeworkType(App.schoolType, itbType);
    }

    /**
     * update writes this and the worker step reads it, so the reused callback acts on the mode of
     * the most recent call.
     */
    private boolean isUpdateLast;

    public void update(boolean isUpdateLast) {
        this.isUpdateLast = isUpdateLast;

        // The callback is built once and run again for each update, so all fetches share one
        // handler and tag.
        if (asynCallback == null) {
            asynCallback = new AsynCallback("BaseHomeworkListPage_init", handler) {
                @Override
                public void doUI(int msg, Object data, Bundle b) {
                    switch (msg) {
                    case SUCCESS_UPDATE_LAST:
                        listViewUpdateComplete();
                        showUpdateMsg();
                        // A refresh replaces the whole list with the first page.
                        homeworks = (List<BaseHomework>)data;
                        finishLoading();
                        break;
                    case SUCCESS_UPDATE_MORE:
                        listViewUpdateComplete();
                        showUpdateMsg();
                        homeworks.addAll((List<BaseHomework>)data);
                        finishLoading();
                        break;
                    case ERROR_UPDATE_LAST:
                        listViewUpdateComplete();
                        // An empty first page shows the empty-list message and redraws the
                        // adapter; the previous list is left in homeworks.
                        showLoadingView();
                        hideUpdateMsg();
                        mErrComponent.showEmptyList();
                        hideLoadingView();
                        adapter.notifyDataSetChanged();
                        break;
                    case ERROR_UPDATE_MORE:
                        // An empty next page only closes the footer and hides the tip, so the rows
                        // already shown stay.
                        listViewUpdateComplete();
                        hideUpdateMsg();
                        hideLoadingView();
                        break;
                    default:
                        break;
                    }
                }

                @Override
                public void doThread() {
                    if (BaseHomeworkListPage.this.isUpdateLast)
                        currentPageNum = START_INDEX;
                    else
                        currentPageNum++;

                    Bundle bundle = new Bundle();
                    bundle.putInt("PageIndex", currentPageNum);

                    List<BaseHomework> homeworks = dataComponent.getHomeworkManager().getDataServerPriority(bundle);
                    // An empty load-more undoes the increment, so the next attempt asks for the
                    // same page again: from page 1 it goes to 2, gets nothing, and returns to 1.
                    if (!BaseHomeworkListPage.this.isUpdateLast && ListUtil.isEmpty(homeworks))
                        currentPageNum--;
                    sendMessage(getMessageId(BaseHomeworkListPage.this.isUpdateLast, homeworks), homeworks);
                }
            };
        }
        asynCallback.run();
    }

    protected int getMessageId(boolean isUpdateLast, List<BaseHomework> homeworks) {
        // Null or empty results map to an error id and any data maps to a success id; the mode
        // picks which of the pair is used.
        if (ListUtil.isEmpty(homeworks)) {
            return isUpdateLast ? ERROR_UPDATE_LAST : ERROR_UPDATE_MORE;
        }
        return isUpdateLast ? SUCCESS_UPDATE_LAST : SUCCESS_UPDATE_MORE;
    }

    /**
     * Shared end of both success cases: closes the pull-down, clears messages, hides the loading
     * view and tips, and redraws the list.
     */
    protected void finishLoading() {
        listView.onUpdateLastComplete();
        clearMsg();
        hideLoadingView();
        customActivity.hideTips();
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onRightElementPressed() {
        // Clears each listed homework's loaded content and answer and, where a cached row exists,
        // its content, answer and cache managers, so the reload that follows fetches everything
        // again.
        if (homeworks != null) {
            for (BaseHomework homework : homeworks) {
                if (homework != null) {
                    homework.content = null;
                    homework.answer = null;

                    BaseHomeworkView homeworkView = viewMap.get(homework.id);// 使用答案清除时清除viewMap,让数据可以动态更新
                    if (homeworkView != null) {
                        BaseHomeworkContentManager homeworkContentManager = homeworkView.datacComponent.getHomeworkContentManager(homework.id);
                        if (homeworkContentManager != null) {
                            homeworkContentManager.clear();
                        }

                        BaseHomeworkAnswerManager homeworkAnswerManager = homeworkView.datacComponent.getHomeworkAnswerManager(homework.id);
                        if (homeworkAnswerManager != null) {
                            homeworkAnswerManager.clear();
                        }

                        BaseHomeworkCacheManager cacheManager = homeworkView.datacComponent.getCacheManager(homework.id);
                        if (cacheManager != null) {
                            cacheManager.clear();
                        }
                    }
                }
            }
        }

        initData();
        return true;
    }

    @Override
    protected boolean hasData() {
        return !ListUtil.isEmpty(homeworks);
    }
}
