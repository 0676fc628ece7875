/*
 * Shows an empty-list or network-error message in the list_msg TextView found inside the given
 * view. Text set by the caller is used when present, and string resources otherwise. clearMsg
 * hides the view again.
 */
package elearning.view.page.component;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

public class ErrorMsgComponent {
    private TextView mErrorMsgView;
    private Context mContext;
    private String mEmptyMsg;
    private String mNetErrorMsg;

    public ErrorMsgComponent(Context context, View view) {
        mErrorMsgView = (TextView) view.findViewById(R.id.list_msg);
        mContext = context;
    }

    public void clearMsg() {
        // The view ends up GONE either way; its visibility is changed only when it is currently
        // visible.
        if (mErrorMsgView.getVisibility() == View.VISIBLE) {
            mErrorMsgView.setVisibility(View.GONE);
        }
    }

    public void showEmptyList() {
        mErrorMsgView.setText(getEmptyMsg());
        mErrorMsgView.setVisibility(View.VISIBLE);
    }

    public void showNetworkError() {
        mErrorMsgView.setText(getNetErrorMsg());
        mErrorMsgView.setVisibility(View.VISIBLE);
    }

    public void setEmptyMsg(String emptyMsg) {
        mEmptyMsg = emptyMsg;
    }

    public void setNetErrorMsg(String netErrorMsg) {
        mNetErrorMsg = netErrorMsg;
    }

    /**
     * A null field means no caller text was set, so the list_empty_data resource is used.
     * getNetErrorMsg falls back the same way to list_network_error.
     */
    private String getEmptyMsg() {
        return mEmptyMsg != null ? mEmptyMsg : mContext
                .getString(R.string.list_empty_data);
    }

    private String getNetErrorMsg() {
        return mNetErrorMsg != null ? mNetErrorMsg : mContext
                .getString(R.string.list_network_error);
    }
}
