/*
 * Page listing the discussion categories as a tree. They are loaded from the server the first time
 * the page gains focus and again whenever the refresh button is pressed. getContent fetches
 * through an AsynCallback, and the result code it sends picks the doUI branch. An empty or null
 * list shows a toast and keeps the old tree. A non-empty one replaces categories and rebuilds the
 * tree nodes.
 */
package ufs.page.bbs;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;

import com.feifanuniv.elearningmain.R;

import elearning.CustomActivity;
import elearning.util.ListUtil;
import elearning.util.ToastUtil;
import elearning.util.asyn.AsynCallback;
import elearning.view.Page;
import elearning.view.TitleBarStyle;
import elearning.view.treeview.TreeNodeAdapter;
import elearning.view.treeview.TreeView;

import java.util.ArrayList;
import java.util.List;

import ufs.entity.bbs.BBSCategoryManager;
import ufs.entity.bbs.BBSCategoryUFS;
import ufs.page.bbs.components.BBSCategoryItemView;

public class BBSCategoryPage extends Page {
    public BBSCategoryPage(CustomActivity customActivity) {
        super(customActivity);
        // The right element is the refresh button, handled by onRightElementPressed.
        titleBarStyle = new TitleBarStyle(TitleBarStyle.STYLE_NULL, "", TitleBarStyle.STYLE_TEXT, "交流社区", TitleBarStyle.RIGHT_REFRESH, "所有模块");
        LayoutInflater.from(customActivity).inflate(R.layout.bbs_category, this);
        eListView = (TreeView) findViewById(R.id.bbs_category_listview);
        adapter = new TreeNodeAdapter<BBSCategoryUFS, BBSCategoryItemView>(eListView) {
            @Override
            public BBSCategoryItemView getView(BBSCategoryUFS t) {
                // Each tree node gets its own BBSCategoryItemView holding a reference to this
                // page.
                return new BBSCategoryItemView(BBSCategoryPage.this, t);
            }
        };
    }

    private TreeView eListView;
    private List<BBSCategoryUFS> categories = new ArrayList<BBSCategoryUFS>();
    public TreeNodeAdapter<BBSCategoryUFS, BBSCategoryItemView> adapter;

    @Override
    public boolean onRightElementPressed() {
        getContent();
        return true;
    }

    @Override
    public void receiveFocus() {
        // categories is replaced only on a successful fetch, so a failed load leaves it empty and
        // the next focus tries again.
        if(categories == null || categories.size() == 0)
            getContent(); // 从网络获取数据并呈现
    }

    /**
     * 从网络上获取交流模块类型和详细信息
     */
    private void getContent() {
        new AsynCallback(BBSCategoryPage.class.getSimpleName(), new Handler()) {
            @Override
            public void doUI(int what, Object obj, Bundle data) {
                switch (what) {
                    case 0:
                        ToastUtil.toast(customActivity, R.string.bbs_msg9);
                        adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        // The list from doThread becomes the page's list, replacing the previous
                        // one.
                        BBSCategoryPage.this.categories = (List<BBSCategoryUFS>) obj;
                        adapter.initTreeNodes(categories.toArray(new BBSCategoryUFS[categories.size()]));
                        adapter.notifyDataSetChanged();
                        break;
                }
            }

            @Override
            public void doThread() {
                showLoadingView(R.string.prompt_msg5);
                List<BBSCategoryUFS> categories = new BBSCategoryManager("0")
                        .getDataFromServer(null);
                // Code 0 for a null or empty list, 1 otherwise; the list itself travels as the
                // message object.
                sendMessage(ListUtil.isEmpty(categories) ? 0 : 1, categories);
                hideLoadingView();
            }
        }.run();
    }
}
