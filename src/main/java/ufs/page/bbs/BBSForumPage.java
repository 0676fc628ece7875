/*
 * Paged topic list for the category in App.currentBBSCategoryUFS, with pull-to-refresh, load-more
 * and a post button. UpdateBBSTopicTask, bound to bbsForum.TopicList, fetches pages of PAGE_SIZE
 * topics, and the page reacts through its hooks: refresh redraws the adapter and may hide the post
 * button, and finishLoad ends the list view's loading states. The static bbsCategory records which
 * category the list holds. Returning to the same category keeps the loaded topics; a different
 * category clears them first.
 */
package ufs.page.bbs;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.feifanuniv.elearningmain.R;

import elearning.App;
import elearning.CustomActivity;
import elearning.constants.PageIdBase.BbsPageId;
import elearning.util.ListUtil;
import elearning.view.CustomPagingListView;
import elearning.view.ListPage;
import elearning.view.TitleBarStyle;
import elearning.view.page.component.ErrorMsgComponent;

import java.util.List;

import ufs.entity.bbs.BBSCategoryUFS;
import ufs.entity.bbs.BBSForumManager;
import ufs.entity.bbs.BBSForumUFS;
import ufs.entity.bbs.BBSForumUFS.BBSTopicOverview;
import ufs.page.bbs.components.BBSForumItemView;

/**
 * 论坛主界面
 */
public class BBSForumPage extends ListPage {
    /**
     * Topics requested per page, and also the divisor canLoadMore uses to judge whether another
     * page exists.
     */
    public static final int PAGE_SIZE = 20;
    private CustomPagingListView listView;
    private BBSForumAdapter adapter;
    private BBSForumUFS bbsForum = new BBSForumUFS();
    //当前浏览的交流组
    public static BBSCategoryUFS bbsCategory;
    /**
     * Declared after bbsForum so that bbsForum is already set when this task's constructor binds
     * its topic list.
     */
    private UpdateBBSTopicTask mBbsTopicTask = new UpdateBBSTopicTask();

    public BBSForumPage(CustomActivity activity) {
        super(activity);
        LayoutInflater.from(activity).inflate(R.layout.bbs_forum, this);
        listView = (CustomPagingListView) findViewById(R.id.bbs_forum_content);

        mErrComponent = new ErrorMsgComponent(customActivity, this);

        /**
         * 监听点击
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is not a topic, so rows are shifted by one: row 3 opens TopicList index 2.
                if(position != 0) {
                    BBSTopicOverview bbsTopic = bbsForum.TopicList.get(position - 1);
                    App.currentBBSTopicOVUFS = bbsTopic;
                    customActivity.openNewPage(BbsPageId.BBS_TOPIC);
                }
            }
        });

        listView.setOnRefreshListener(new CustomPagingListView.OnUpdateListener() {
            @Override
            public void onUpdateLast() {
                mBbsTopicTask.update(true);
            }

            @Override
            public void onUpdateMore() {
                // When no further page is expected, the list's loading indicators are closed at
                // once and no request is made.
                if (!canLoadMore()) {
                    listViewUpdateComplete();
                    return;
                }
                mBbsTopicTask.update(false);
            }
        });
        adapter = new BBSForumAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * 能不能加载更多。
     */
    private boolean canLoadMore() {
        boolean canLoad = false;
        if (bbsForum != null) {
            List<BBSTopicOverview> topicList = bbsForum.TopicList;
            if (!ListUtil.isEmpty(topicList)) {
                // A full last page suggests more exist: 40 topics plus 0 from getRepeatNum gives
                // 40 % 20 == 0, so true; 35 gives 15, so false. An empty list never loads more.
                canLoad = getTotalSize(topicList) % PAGE_SIZE== 0;
            }
        }
        return canLoad;
    }

    /**
     * 服务器得到的数据与本地的数据来计算得到
     */
    private int getTotalSize(List<BBSTopicOverview> topicList) {
        return topicList.size() + mBbsTopicTask.getRepeatNum();
    }

    /**
     * 更新完成
     */
    private void listViewUpdateComplete() {
        listView.onUpdateLastComplete();
        listView.onUpdateMoreComplete();
    }

    @Override
    public void receiveFocus() {
        // Rebuilt on every focus, so a post button hidden by refresh returns until the next fetch
        // reports that posting is disabled.
        titleBarStyle = new TitleBarStyle(TitleBarStyle.STYLE_BTN, "", TitleBarStyle.STYLE_TEXT, App.currentBBSCategoryUFS.Name,
                TitleBarStyle.RIGHT_POST, "发  帖");
        // 切换交流模块后重置列表
        if (bbsCategory != App.currentBBSCategoryUFS) {
            //保存当前的bbsCategory
            bbsCategory = App.currentBBSCategoryUFS;
            // 把ListView滚动到最顶端
            listView.scrollTo(0, 0);
            // Cleared in place because UpdateBBSTopicTask is bound to this same list instance; the
            // category check above compares references, not Ids.
            bbsForum.TopicList.clear();
        }
        listView.updateLastState();
        // Every focus reloads the first page, even when the category is unchanged.
        mBbsTopicTask.update(true);
    }

    @Override
    public boolean onRightElementPressed() {
        customActivity.openNewPage(BbsPageId.BBS_NEW_TOPIC);
        return true;
    }

    @Override
    protected boolean hasData() {
        return bbsForum != null && !ListUtil.isEmpty(bbsForum.TopicList);
    }

    /**
     * 内容填充器
     */
    class BBSForumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return bbsForum.TopicList == null ? 0 : bbsForum.TopicList.size();
        }

        @Override
        public Object getItem(int position) {
            return bbsForum.TopicList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new item view is built on every call and convertView is not reused.
            return new BBSForumItemView(customActivity, bbsForum.TopicList.get(position));
        }

    }

    class UpdateBBSTopicTask extends UpdateTask<BBSTopicOverview> {
        private BBSForumManager bbsForumManager;

        UpdateBBSTopicTask() {
            super();
            bindData(bbsForum.TopicList);
            // This runs while the page's fields are initialized, after the superclass constructor,
            // so customActivity is already available.
            bbsForumManager = new BBSForumManager(customActivity);
        }

        @Override
        protected void finishLoad() {
            listViewUpdateComplete();
        }

        @Override
        protected void refresh() {
            adapter.notifyDataSetChanged();
            // 如果板块禁止发帖,那么隐藏发表按钮
            if (bbsForum != null && !bbsForum.IsPostEnable) {
                titleBarStyle.rightElementStyle = TitleBarStyle.STYLE_NULL;
                BBSForumPage.this.updateTitleBar(titleBarStyle);
            }
        }

        @Override
        protected boolean isSame(BBSTopicOverview temp, BBSTopicOverview curInfo) {
            // Topics count as the same when their Id strings match; TextUtils.equals treats two
            // nulls as equal.
            return TextUtils.equals(temp.Id, curInfo.Id);
        }

        @Override
        protected List<BBSTopicOverview> getResourceList(int pageId) {
            BBSForumUFS bbsForumTemp = null;
            bbsForumTemp = bbsForumManager.getFromNetWork(bbsCategory.Id, PAGE_SIZE, pageId);
            // A failed fetch yields null and leaves Total and IsPostEnable unchanged.
            if(bbsForumTemp == null)
                return null;
            // Only these two fields are copied here; the topics are returned for UpdateTask to
            // merge into the bound list.
            bbsForum.Total = bbsForumTemp.Total;
            bbsForum.IsPostEnable = bbsForumTemp.IsPostEnable;
            return bbsForumTemp.TopicList;
        }
    }
}
