/*
 * Holds a message's time, title and page index as fixed values for IMessage, and always reports
 * the message as unread.
 */
package elearning.model;

public class BaseMessage implements IMessage{
	private String time;
	private String title;
	private int pageId;
	
	public BaseMessage(String time, String title, int pageId) {
		this.time = time;
		this.title = title;
		this.pageId = pageId;
	}

	@Override
	public String getTime() {
		return time;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public boolean hasRead() {
		return false;
	}

	@Override
	public int getIndex() {
		return pageId;
	}

}
