/*
 * Routes string-tagged messages, each with an optional bundle, to one registered handler per tag
 * through a lazily created shared instance. A message sent while no handler holds its tag is
 * parked and handed over as soon as a handler registers that tag.
 */
package elearning.util.event;

import android.os.Bundle;

import java.util.HashMap;

public class EventManager {
	private static EventManager eventManager;

	public static EventManager getIntance() {
		if (eventManager == null) {
			eventManager = new EventManager();
		}
		return eventManager;
	}

	private HashMap<String, EventHandler> events = new HashMap<String, EventHandler>();
	/**
	 * 当发送的消息没有handler处理时,将继续放到队列中,只要队列中再次出现对应的tag,立刻返还出来
	 */
	private HashMap<String, Bundle> unconsumeMsgs = new HashMap<String, Bundle>();

	public void sendMessage(String msg) {
		sendMessage(msg, null);
	}

	public void sendMessage(String msg, Bundle bundle) {
		if (!send(msg, bundle)) {
			// Only the latest bundle per tag is kept, so a second undelivered message with the
			// same tag replaces the first.
			unconsumeMsgs.put(msg, bundle);
		}
	}

	private boolean send(String msg, Bundle bundle) {
		EventHandler temp = events.get(msg);
		boolean hasHandler = false;
		if (temp != null) {
			hasHandler = true;
			temp.handleMessage(bundle);
		}
		return hasHandler;
	}

	/**
	 * 注册后会立刻检查是否有等待消耗的消息 如果有,立刻会传递给该handler
	 */
	public void register(EventHandler event) {
		// A later handler with the same tag replaces the earlier one.
		events.put(event.eventTag, event);
		// Uses containsKey rather than a null check, so a message sent with a null bundle is still
		// delivered here.
		if (unconsumeMsgs.containsKey(event.eventTag)) {
			send(event.eventTag, unconsumeMsgs.remove(event.eventTag));
		}
	}

	/**
	 * 移除该handler的tag对应的注册
	 */
	public void unregister(EventHandler event) {
		events.remove(event.eventTag);
	}
}
