/*
 * Holds one page of course notices together with the server's total count, both set through plain
 * setters.
 */
package elearning.course.model;

import java.util.List;

/**
 * 一页课程通知和服务器上的通知总数
 */
public class CourseNoticeList {

	private List<CourseNotice> list;
	private int total;

	public List<CourseNotice> getList() {
		return list;
	}

	public void setList(List<CourseNotice> list) {
		this.list = list;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
