/*
 * Holds one course notice as a plain bean, with every field read and written only through its
 * getter and setter.
 */
package elearning.course.model;

/**
 * 课程通知; 列表只填id, 标题, 发布人和发布时间, 详情只填标题和内容
 */
public class CourseNotice {

	private String id;
	private String title;
	private String publisher;
	// 发布时间(毫秒)
	private long publishTime;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public long getPublishTime() {
		return publishTime;
	}

	/**
	 * Takes milliseconds, the unit DateUtil.getDateTimeFromMillis and getDateFromMillis expect
	 * when formatting.
	 */
	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
