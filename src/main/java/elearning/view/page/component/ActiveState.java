/*
 * Lets a subclass react to activity-state changes: registeMonitor adds a private handler to the
 * activity, and each message with code 1 it receives calls onActiveChanged. releaseMonitor removes
 * that same handler, so it must be given the activity passed to registeMonitor.
 */
package elearning.view.page.component;

import android.os.Handler;
import android.os.Message;

import elearning.CustomActivity;

/**
 *
 * 监听页面活动状态的变化
 *
 */
public abstract class ActiveState {

    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 活动状态改变
                    onActiveChanged();
                    break;
            }
        }
    };

    public void registeMonitor(CustomActivity context) {
        context.addActiveHandler(handler);
    }

    public void releaseMonitor(CustomActivity context) {
        context.removeActiveHandler(handler);
    }

    protected abstract void onActiveChanged();

}
