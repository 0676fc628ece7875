/*
 * Passes each connectivity broadcast on to the handler given at construction, as an empty message
 * whose what is the state read from NetworkReceiver.
 */
package elearning.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import elearning.NetworkReceiver;

/**
 * 网络变化时通知 handler; 状态 0 无网络, 1 WIFI, 2 移动网络
 */
public class NetworkStateReceiver extends BroadcastReceiver {
	private Handler handler;

	public NetworkStateReceiver(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		handler.sendEmptyMessage(getNetworkState());
	}

	/**
	 * Reads the shared state at call time; nothing in the broadcast intent is consulted.
	 */
	public int getNetworkState() {
		return NetworkReceiver.getNetworkState();
	}
}
