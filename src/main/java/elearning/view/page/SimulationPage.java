/*
 * List page for one category's mock exams and wrong-question summaries, chosen from a title-bar
 * drop-down. categoryId 0 selects the English homework types, and any other value selects the
 * computer types. The drop-down index becomes type, and clickItem turns type into the title,
 * homeworkType and title bar. It then calls refresh, which replaces the HomeworkDataComponent only
 * when the type has changed. receiveFocus must run once to build the drop-down before any option
 * can be chosen.
 */
package elearning.view.page;

import android.os.Handler;
import android.os.Message;

import com.feifanuniv.elearningmain.R;

import elearning.CustomActivity;
import elearning.HomeworkDataComponent;
import elearning.HomeworkTypeFactory;
import elearning.constants.Constant;
import elearning.entity.BaseHomework;
import elearning.entity.SemesterOption;
import elearning.util.ListUtil;
import elearning.view.SemesterOptionView2;
import elearning.view.TitleBarStyle;

import java.util.ArrayList;
import java.util.List;

public class SimulationPage extends BaseHomeworkListPage {

    /**
     * Derived from categoryId and type by initHomeworkType; refresh compares it with the data
     * component's type.
     */
    private HomeworkTypeFactory.HomeworkType homeworkType;
    private int categoryId;

    private SemesterOptionView2.LoadingView mLoadingView;
    private List<SemesterOption> mDataList = new ArrayList<SemesterOption>();

    private String[] typeTitles;
    private int type;

    /**
     * Tracks whether the drop-down is open. onRightDropDown toggles it, and dropDownHandler resets
     * it.
     */
    private boolean isDropDownListShow = false;

    private Handler dropDownHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Any message from the list means it has closed, so the flag is reset first. A CHECK
            // message carries the chosen index as an Integer in obj.
            isDropDownListShow = false;
            switch (msg.what) {
                case Constant.DropDownList.CHECK:
                    clickItem(((Integer) msg.obj).intValue());
                    break;
            }
        }
    };

    public SimulationPage(CustomActivity activity, int categoryId) {
        super(activity);

        this.categoryId = categoryId;
        typeTitles = new String[2];
        // type is set here only so getTitle can build both titles. It is left at 1 after the loop,
        // and clickItem overwrites it before use.
        for (int i = 0; i < typeTitles.length; i++) {
            type = i;
            typeTitles[i] = getTitle();
        }
    }

    private void initHomeworkType() {
        // For example, categoryId 1 with type 1 gives QSERR_PC. A type other than 0 or 1 leaves
        // homeworkType unchanged.
        if (categoryId == 0) {
            if (type == 0) {
                homeworkType = HomeworkTypeFactory.HomeworkType.QSSIM_EN;
            } else if (type == 1) {
                homeworkType = HomeworkTypeFactory.HomeworkType.QSERR_EN;
            }
        } else {
            if (type == 0) {
                homeworkType = HomeworkTypeFactory.HomeworkType.QSSIM_PC;
            } else if (type == 1) {
                homeworkType = HomeworkTypeFactory.HomeworkType.QSERR_PC;
            }
        }
    }

    private String getTitle() {
        String title = "";
        // A categoryId other than 0 or 1 gives a title made of the suffix alone.
        switch (categoryId) {
            case 0:
                title = "英语";
                break;
            case 1:
                title = "计算机";
                break;
        }
        switch (type) {
            case 0:
                title += "统考模拟";
                break;
            case 1:
                title += "错题汇总";
                break;
        }

        return title;
    }

    public void receiveFocus() {
        // An empty option list marks the first focus: it builds the options and selects the first
        // one, and that selection also refreshes the list.
        if (mDataList.size() == 0) {
            initDropDownList();
            clickItem(0);
        } else {
            refresh();
        }

    }

    private void refresh() {
        // When the type changes, homeworks is cleared and the adapter notified before the new
        // component is made, so the old type's items disappear. With the same type, the component
        // is kept and only initData reloads it.
        if (dataComponent == null || dataComponent.getHomeworkType() != homeworkType) {
            homeworks = null;
            adapter.notifyDataSetChanged();
            dataComponent = new HomeworkDataComponent(customActivity, homeworkType, null);
        }
        initData();
    }

    private void clickItem(int i) {
        type = i;
        title = getTitle();
        initHomeworkType();
        titleBarStyle = new TitleBarStyle(title, TitleBarStyle.RIGHT_DROPDOWN, "");
        customActivity.updateTitleBarStyleWithoutAdjust(titleBarStyle);
        refresh();
    }

    public boolean onRightDropDown() {
        if (isDropDownListShow) {
            closeOpration();
            isDropDownListShow = false;
        } else {
            openOpration();
            isDropDownListShow = true;
        }

        return super.onRightDropDown();
    }

    private void openOpration() {
        if (null != mLoadingView) {
            mLoadingView.show();
        }
    }

    private void closeOpration() {
        if (null != mLoadingView) {
            mLoadingView.hide();
        }
    }

    private void initDropDownList() {
        for (String typeTitle : typeTitles) {
            mDataList.add(new SemesterOption(R.drawable.drop_down_icon, typeTitle, "", R.drawable.drop_down_point));
        }

        mLoadingView = SemesterOptionView2.getIntance().make(this, mDataList, dropDownHandler);
    }

    protected int getMessageId(boolean isUpdateLast, List<BaseHomework> homeworks) {
        // Returns 2 when isUpdateLast is true, otherwise 3.
        return isUpdateLast ? 2 : 3;
    }

    protected void clearMsg() {
        if (ListUtil.isEmpty(homeworks)) {
            mErrComponent.showEmptyList();
        } else {
            mErrComponent.clearMsg();
        }
    }

    protected void itemClick(int position) {
        // Position 0 is ignored. Position n maps to element n-1 of homeworks, and the view stored
        // in viewMap under that homework's id is clicked.
        if (position != 0) {
            viewMap.get(homeworks.get(position - 1).id).performClick();
        }
    }
}
