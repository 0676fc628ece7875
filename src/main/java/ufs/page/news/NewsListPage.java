/*
 * Lists news by category, with pull-to-refresh and paging, and opens the detail page for the
 * tapped item after storing it in the static currentNews. initType picks parallel title and id
 * arrays by school type. Each category title lazily gets its own UpdateNewsTask and list in
 * getCurrentTask, and show points the adapter at that list, fetching only when it is empty. School
 * categories load pages of 20 from NewsListManager, while study-centre categories load through
 * AcademyInfoManager with local data first. A title-bar drop-down, built only when there is more
 * than one school category, switches categories and ignores its heading rows.
 */
package ufs.page.news;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.feifanuniv.elearningmain.R;

import elearning.App;
import elearning.CustomActivity;
import elearning.component.BaseDropDown;
import elearning.constants.PageIdBase.InfomationCenterPageId;
import elearning.entity.AcademyInfoManager;
import elearning.entity.SemesterOption;
import elearning.util.ListUtil;
import elearning.view.CustomPagingListView;
import elearning.view.ListPage;
import elearning.view.TitleBarStyle;
import elearning.view.page.component.ErrorMsgComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ufs.entity.news.News;
import ufs.entity.news.NewsListManager;
import ufs.page.news.component.NewsItemView;

/**
 * 新闻列表
 */
public class NewsListPage extends ListPage {

    private CustomPagingListView listView;

    /**
     * Points at the active task's own list, not a copy; refresh swaps it and the adapter reads it.
     */
    private List<News> currentNewsList = new ArrayList<News>();
    /**
     * Shared with NewsDetailPage, which reads it when constructed and may replace it with the
     * server result.
     */
    public static News currentNews;
    private static final int DEFAULT_TYPE_INDEX = 0;

    private AcademyInfoManager academyInfoManager;

    private BaseAdapter adapter;
    /**
     * Titles of the two heading rows in the drop-down; clicks on them are ignored.
     */
    private String[] mainTypes;
    public String[] typeTitles;
    public String[] typeIds;
    public String[] studyCenterNewsTitle;
    private String[] studyCenterTypeIds;
    private NewsListManager newsListManager;
    private List<SemesterOption> dataList;
    private DropDown mDropDown;
    private String curTypeName;
    /**
     * Keyed by category title, so each title must be unique across the school and study-centre
     * arrays, or two categories would share one task and list.
     */
    private HashMap<String, UpdateNewsTask> updateNoticeTaskMap = new HashMap<String, UpdateNewsTask>();
    /**
     * Maps each title to itself once its task is created; show reads it to set the title-bar text.
     */
    private HashMap<String, String> titleMap = new HashMap<String, String>();
    private String title = "学校新闻";

    public NewsListPage(CustomActivity activity) {
        super(activity);
        // Order matters: initTitleBar needs typeTitles from initType, initListView needs listView
        // from initView, and initTab needs the adapter and listeners.
        initType();
        initTitleBar(true);
        initLogic();
        initView();
        initListView();
        initTab();
    }

    @Override
    public boolean onRightElementPressed() {
        customActivity.openNewPage(InfomationCenterPageId.NEWS_SEARCH);
        return true;
    }

    private void finishLoad() {
        listView.onUpdateLastComplete();
        listView.onUpdateMoreComplete();
    }

    @Override
    public void receiveFocus() {
    }

    @Override
    public void missFocus() {
        if (mDropDown != null) {
            mDropDown.close();
        }
    }

    @Override
    public boolean onRightDropDown() {
        mDropDown.show();
        return super.onRightDropDown();
    }

    private void initLogic() {
        newsListManager = NewsListManager.getInstance(customActivity);
        academyInfoManager = new AcademyInfoManager(customActivity);

    }

    private void initTab() {
        // Opens the first school category by default, for example "重要" with id "-1" for XNJD.
        curTypeName = typeTitles[DEFAULT_TYPE_INDEX];
        show(curTypeName);
    }

    private void initListView() {

        adapter = new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Items are numbered from 1 in the view.
                return new NewsItemView(customActivity, position + 1, currentNewsList.get(position));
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
                return currentNewsList.size();
            }
        };
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is one ahead of the index in currentNewsList, so the item at
                // index N is reached at position N+1.
                currentNews = currentNewsList.get(position - 1);
                customActivity.openNewPage(InfomationCenterPageId.NEWS_DETAIL);
            }
        });

        listView.setOnRefreshListener(new CustomPagingListView.OnUpdateListener() {
            @Override
            public void onUpdateLast() {
                // Uses updateDate, which expects show to have already created the task for
                // curTypeName.
                updateDate(curTypeName, true);
            }

            @Override
            public void onUpdateMore() {
                if (canloadMore()) {
                    updateDate(curTypeName, false);
                } else {
                    listView.onUpdateMoreComplete();
                }
            }
        });
        listView.setAdapter(adapter);
    }

    private boolean canloadMore() {
        // Another page is requested only when the count is a whole multiple of the page size 20:
        // 40 items and 0 repeats give 40, so more loads; 35 items stop paging; an empty list never
        // pages.
        return !ListUtil.isEmpty(currentNewsList) && getTotalSize() % 20 == 0;
    }

    private int getTotalSize() {
        // Adds the current task's getRepeatNum() to the list size before the page-size test, for
        // example 38 items plus 2 gives 40.
        return currentNewsList.size() + getCurrentTask(curTypeName).getRepeatNum();
    }

    private void initView() {
        LayoutInflater.from(customActivity).inflate(R.layout.news, this);
        listView = (CustomPagingListView) findViewById(R.id.news_listview);
        mErrComponent = new ErrorMsgComponent(customActivity, this);
    }

    /**
     * typeTitles and typeIds are parallel arrays, so the title at index i uses the id at index i;
     * for ZSDX, "学院通知" maps to "1" and "教学通知" to "0".
     */
    private void initType() {
        switch (App.schoolType) {
            case XNJD:
                typeTitles = new String[] { "重要", "全部", "教务", "新闻", "学籍", "教学", "选课",
                        "教材", "考试", "成绩", "补考", "毕设", "作业", "其他", "统考", "学位", "答疑", "学费" };
                typeIds = new String[] { "-1", "0", "1", "2", "4", "5", "6", "7", "11", "12",
                        "13", "14", "16", "18", "20", "21", "22", "23" };
                break;
            case SXSF:
                typeTitles = new String[] { "学院新闻", "招生公告", "教务公告", "非学历培训" };
                typeIds = new String[] { "0", "1", "2", "3" };
                break;
            case XBGY:
                typeTitles = new String[] { "学院公告", "教务文件", "教学通知", "学习中心公告", "课表", "校历",
                        "下载" };
                typeIds = new String[] { "0", "1", "2", "3", "4", "5", "6" };
                break;
            case JLDX:
                typeTitles = new String[] { "学院新闻", "学院通知", "成人教育", "网络教育", "自学考试",
                        "非学历培训" };
                typeIds = new String[] { "0", "1", "2", "3", "4", "5" };
                break;
            case ZSDX:
                typeTitles = new String[] { "学院通知", "教学通知" };
                typeIds = new String[] { "1", "0" };
                break;
            case QSXT:
                typeTitles = new String[] { "学院新闻", "中心新闻" };
                typeIds = new String[] { "1", "2" };
                break;
            case JSKF:
                typeTitles = new String[] { "学院新闻", "通知公告" };
                typeIds = new String[] { "1", "2" };
                break;
            default:
                typeTitles = new String[] { "学院新闻" };
                typeIds = new String[] { "0" };
                break;
        }

        // Study-centre titles and ids are also parallel and do not depend on school type.
        studyCenterNewsTitle = new String[] { "网院动态", "行业动态", "知金动态" };
        studyCenterTypeIds = new String[] { "1", "2", "3" };
        mainTypes = new String[] { "学习中心新闻", "学校新闻" };
    }

    private void initTitleBar(boolean isFirstLoad) {
        // With a single category, the title bar has no drop-down and the drop-down is never built,
        // so mDropDown stays null; its right element opens the search.
        if (typeTitles.length == 1) {
            titleBarStyle = new TitleBarStyle(title, TitleBarStyle.RIGHT_SEARCH, "");
        } else {
            titleBarStyle = new TitleBarStyle(title, TitleBarStyle.RIGHT_DROPDOWN, "");
            // Only the constructor passes true, so the drop-down is built once; show passes false
            // just to refresh the title text.
            if (isFirstLoad) {
                initDropDownList();
            }
        }
        customActivity.updateTitleBarStyleWithoutAdjust(titleBarStyle);
    }

    private void initDropDownList() {
        dataList = new ArrayList<SemesterOption>();
        // Only XNJD and SXSF get the study-centre section: a heading, the three study-centre
        // titles, a second heading, then the school titles; for XNJD that is 1 + 3 + 1 + 18 = 23
        // rows.
        if (App.schoolType == App.SchoolType.XNJD || App.schoolType == App.SchoolType.SXSF) {
            SemesterOption option = new SemesterOption(R.drawable.drop_down_icon, mainTypes[0], "",
                    R.drawable.drop_down_point);
            // Heading rows get style true.
            option.setStyle(true);
            dataList.add(option);

            for (String src : studyCenterNewsTitle) {
                option = new SemesterOption(R.drawable.drop_down_icon, src, "", R.drawable.drop_down_point);
                dataList.add(option);
            }

            option = new SemesterOption(R.drawable.drop_down_icon, mainTypes[1], "",
                    R.drawable.drop_down_point);
            option.setStyle(true);
            dataList.add(option);
        }

        for (String src : typeTitles) {
            SemesterOption option = new SemesterOption(R.drawable.drop_down_icon, src, "",
                    R.drawable.drop_down_point);
            dataList.add(option);
        }

        mDropDown = new DropDown(dataList);
    }

    private void show(String typeName) {
        UpdateNewsTask updateNoticeTask = getCurrentTask(typeName);
        // getCurrentTask has just put this title into titleMap, so a known title always resolves
        // here.
        title = titleMap.get(typeName);
        initTitleBar(false);

        // Points the adapter at this task's list, whether or not that list was already filled.
        updateNoticeTask.refresh();
        // An empty list triggers a fresh first-page load; a list loaded earlier is shown again
        // without any request.
        if (updateNoticeTask.newsList.size() == 0) {
            listView.updateLastState();
            updateDate(typeName, true);
        } else {
            clearMsg();
        }
    }

    /**
     * Searches school titles first, then study-centre titles; for XNJD, "行业动态" sits at merged
     * index 19, past the 18 school titles, so it gets studyCenterTypeIds[1] = "2" and the
     * study-centre source. An unknown title returns null and stores nothing.
     */
    private UpdateNewsTask getCurrentTask(String typeName) {
        UpdateNewsTask updateNoticeTask = updateNoticeTaskMap.get(typeName);
        if (updateNoticeTask == null) {
            String[] allTypes = mergeTitles(typeTitles, studyCenterNewsTitle);
            for (int i = 0; i < allTypes.length; i++) {
                if (allTypes[i].equals(typeName)) {
                    if (i < typeTitles.length) {
                        updateNoticeTask = new UpdateNewsTask(typeIds[i], true);
                        updateNoticeTaskMap.put(typeName, updateNoticeTask);
                        titleMap.put(typeName, typeName);
                        return updateNoticeTask;
                    } else {
                        updateNoticeTask = new UpdateNewsTask(studyCenterTypeIds[i - typeTitles.length],
                                false);
                        updateNoticeTaskMap.put(typeName, updateNoticeTask);
                        titleMap.put(typeName, typeName);
                        return updateNoticeTask;
                    }

                }
            }
        } else {
            return updateNoticeTask;
        }
        return updateNoticeTask;
    }

    /**
     * Concatenates the two arrays with school titles first, which is the index order
     * getCurrentTask relies on.
     */
    private String[] mergeTitles(String[] schoolTitles, String[] studyCenterTitles) {

        int k = schoolTitles.length;
        int j = studyCenterTitles.length;

        String[] titles = new String[k + j];

        for (int i = 0; i < k; i++) {
            titles[i] = schoolTitles[i];
        }
        for (int i = 0; i < j; i++) {
            titles[k + i] = studyCenterTitles[i];
        }
        return titles;
    }

    /**
     * Expects show to have created the task; a title not yet in the map gives a null task here.
     */
    private void updateDate(String typeName, boolean isUpdateLast) {
        UpdateNewsTask updateNoticeTask = updateNoticeTaskMap.get(typeName);
        updateNoticeTask.update(isUpdateLast);
    }

    class UpdateNewsTask extends UpdateTask<News> {

        private List<News> newsList;
        private String typeId;
        /**
         * True sends requests to NewsListManager and false to AcademyInfoManager.
         */
        private boolean urlIsWLGAPP;

        UpdateNewsTask(String typeId, boolean urlIsWLGAPP) {
            newsList = new ArrayList<News>();
            this.typeId = typeId;
            this.urlIsWLGAPP = urlIsWLGAPP;
            // Registers this task's own list with the base UpdateTask; refresh later exposes the
            // same list object to the adapter.
            bindData(newsList);
        }

        @Override
        protected void finishLoad() {
            NewsListPage.this.finishLoad();
        }

        @Override
        protected List<News> getResourceList(int pageId) {
            Bundle bundle = new Bundle();
            List<News> temp;
            bundle.putString("TypeId", typeId);
            // The page index is passed as a decimal string.
            bundle.putString("PageIndex", pageId + "");
            if (urlIsWLGAPP) {
                // Matches the 20 used by canloadMore to decide whether more pages exist.
                newsListManager.setPageSize(20);
                temp = newsListManager.getDataFromServer(bundle);
            } else {

                // Study-centre lists take local data first and set no page size here.
                temp = academyInfoManager.getDataLocalPriority(bundle);
            }

            return temp;
        }

        @Override
        protected void refresh() {
            currentNewsList = newsList;
            adapter.notifyDataSetChanged();
        }

        @Override
        protected boolean isSame(News t, News curNews) {
            // Items are the same when their ids match; TextUtils.equals also treats two null ids
            // as equal.
            return TextUtils.equals(curNews.id, t.id);
        }
    }

    @Override
    protected boolean hasData() {
        return !ListUtil.isEmpty(currentNewsList);
    }

    @Override
    protected String getEmptyLastMsg() {
        return "没有其他新闻";
    }

    @Override
    protected String getEmptyMoreMsg() {
        return "没有更多新闻";
    }

    @Override
    public boolean onBackKeyDown() {
        // Back closes an open drop-down first and only otherwise falls through to the base
        // handling.
        if (mDropDown != null && mDropDown.isShow()) {
            mDropDown.close();
            closeBoard();
            return true;
        } else {
            return super.onBackKeyDown();
        }
    }

    class DropDown extends BaseDropDown {

        public DropDown(List<SemesterOption> dataList) {
            super(NewsListPage.this, dataList);
        }

        @Override
        protected void onItemClick(int position) {
            checkedOpration(position);
        }
    }

    private void checkedOpration(int position) {
        // Positions map straight into dataList, heading rows included, so a click on a heading
        // leaves the current category unchanged.
        String typeName = dataList.get(position).getTitle();
        for (String mainType : mainTypes) {
            if (mainType.equals(typeName)) {
                return;
            }
        }
        curTypeName = typeName;
        show(curTypeName);
    }
}
