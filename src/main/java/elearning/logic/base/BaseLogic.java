/*
 * Fans result messages out to every registered Handler. Each handler gets its own Message with the
 * same what and obj, delivered on that handler's thread.
 */
package elearning.logic.base;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 逻辑层: 把结果消息发给注册的界面 handler
 */
public class BaseLogic {
	private final List<Handler> handlers = new ArrayList<Handler>();

	public synchronized void addHandler(Handler handler) {
		handlers.add(handler);
	}

	public synchronized void removeHandler(Handler handler) {
		handlers.remove(handler);
	}

	/**
	 * Holds the lock while sending, so a handler added or removed during a send waits instead of
	 * breaking the loop.
	 */
	public synchronized void sendMessage(int what, Object obj) {
		for (Handler handler : handlers) {
			handler.sendMessage(handler.obtainMessage(what, obj));
		}
	}

	public void sendEmptyMessage(int what) {
		sendMessage(what, null);
	}
}
