/*
 * Base manager for a course's homework list. The default tag joins the class name and course id
 * with '_', as in BaseHomeworkManager_c1, and the second constructor takes a custom tag.
 */
package elearning.entity;

import android.content.Context;

import java.util.List;

/**
 * 获取一门课程下面的所有作业List
 *
 */
abstract public class BaseHomeworkManager extends AbstractManager<List<BaseHomework>>{

	public String courseId;

	public BaseHomeworkManager(Context context, String courseId) {
		super(context, BaseHomeworkManager.class.getSimpleName()+"_"+courseId);
		this.courseId = courseId;
	}

	public BaseHomeworkManager(Context context, String courseId, String tag) {
		super(context, tag);
		this.courseId = courseId;
	}

}
