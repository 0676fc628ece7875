/*
 * Handler base class that registers itself under its tag when constructed.
 */
package elearning.util.event;

public abstract class EventHandler implements EventWatcher {

	public EventHandler(String tag) {
		eventTag = tag;
		EventManager.getIntance().register(this);
	}

	/**
	 * 用该字符串作为tag来注册 event
	 */
	public String eventTag;

}
