/*
 * Vertical list that builds one ImgTextBtnChild row per ImgTextBtnInfo each time showContent is
 * called, and hides itself when there is nothing to show. Clicking a row sends a Message with what
 * 0 and that row's info as obj to the handler passed to the constructor, so the handler's owner
 * decides what to open. refresh is forwarded to every row held in mChildList.
 */
package elearning.view.page.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import elearning.entity.ImgTextBtnInfo;
import elearning.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class ChildContainer extends LinearLayout {
    private Context mContext;
    private List<ImgTextBtnChild> mChildList = new ArrayList<ImgTextBtnChild>();
    private Handler mOpenPageHandler;

    public ChildContainer(Context context, Handler openPageHandler) {
        super(context);

        mContext = context;
        mOpenPageHandler = openPageHandler;

        setOrientation(LinearLayout.VERTICAL);

        hide();
    }

    /**
     * Neither XML-style constructor sets mContext, mOpenPageHandler, vertical orientation or the
     * initial hidden state, which the two-argument constructor does.
     */
    public ChildContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChildContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void hide() {
        setVisibility(GONE);
    }

    public void refresh() {
        for (ImgTextBtnChild content : mChildList) {
            content.refresh();
        }
    }

    /**
     * When ListUtil reports the list empty, the container is only hidden: old rows stay in
     * mChildList and still receive refresh. Otherwise the views and mChildList are cleared
     * together before rebuilding, so they stay in step.
     */
    public void showContent(List<ImgTextBtnInfo> msgList) {
        if (ListUtil.isEmpty(msgList)) {
            hide();
        } else {
            removeAllViews();
            mChildList.clear();
            setVisibility(VISIBLE);
            for (final ImgTextBtnInfo message : msgList) {
                addContentItem(message);
            }
        }
    }

    private void addContentItem(final ImgTextBtnInfo message) {
        final ImgTextBtnChild imgTextBtnContent = new ImgTextBtnChild(mContext, message);
        addView(imgTextBtnContent);
        mChildList.add(imgTextBtnContent);

        imgTextBtnContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = message;
                mOpenPageHandler.sendMessage(msg);
            }
        });
    }
}
