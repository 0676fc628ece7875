/*
 * Base manager for one homework's content. The default tag is
 * BaseHomeworkContentManager|course|homework, with any '/' in the homework id turned into '|', so
 * h/2 gives a tag ending in |h|2. The second constructor uses the tag as given.
 */
package elearning.entity;

import android.content.Context;

/**
 * 获取每一次作业的作答内容
 */
abstract public class BaseHomeworkContentManager extends AbstractManager<BaseHomeworkContent>{

	public String courseId;
	public String homeworkId;
	
	public BaseHomeworkContentManager(Context context, String courseId, String homeworkId) {
		super(context, BaseHomeworkContentManager.class.getSimpleName()+"|"+courseId+"|"+homeworkId.replace("/", "|"));
		this.courseId = courseId;
		this.homeworkId = homeworkId;
	}

	public BaseHomeworkContentManager(Context context, String courseId, String homeworkId, String tag) {
		super(context, tag);
		this.courseId = courseId;
		this.homeworkId = homeworkId;
	}

}
