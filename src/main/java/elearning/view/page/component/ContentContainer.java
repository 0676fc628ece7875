/*
 * Vertical list that builds one ImgTextBtnContent row per IMessage on each non-empty showContent
 * call and hides itself for an empty list. refresh is forwarded to the rows built last, and each
 * row's click listener has an empty body.
 */
package elearning.view.page.component;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import elearning.model.IMessage;
import elearning.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class ContentContainer extends LinearLayout {
    private Context mContext;
    private List<ImgTextBtnContent> mContentList = new ArrayList<ImgTextBtnContent>();

    public ContentContainer(Context context) {
        super(context);

        mContext = context;
        setOrientation(LinearLayout.VERTICAL);

        hide();
    }

    private void hide() {
        setVisibility(GONE);
    }

    public void refresh() {
        for (ImgTextBtnContent content : mContentList) {
            content.refresh();
        }
    }

    /**
     * An empty list only hides the container and keeps the previous rows in mContentList. A
     * non-empty list clears both the child views and mContentList first, so refresh reaches only
     * the current rows.
     */
    public void showContent(List<IMessage> msgList) {
        if (ListUtil.isEmpty(msgList)) {
            hide();
        } else {
            removeAllViews();
            mContentList.clear();
            setVisibility(VISIBLE);
            for (IMessage message : msgList) {
                addContentItem(message);
            }
        }
    }

    private void addContentItem(IMessage message) {
        final ImgTextBtnContent imgTextBtnContent = new ImgTextBtnContent(mContext, message);
        addView(imgTextBtnContent);
        mContentList.add(imgTextBtnContent);

        imgTextBtnContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
