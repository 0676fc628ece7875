/*
 * Base manager for one homework's answer. It passes the superclass a tag built from the ids, such
 * as BaseHomeworkAnswerManager|c1|h1.
 */
package elearning.entity;

import android.content.Context;

abstract public class BaseHomeworkAnswerManager extends AbstractManager<BaseHomeworkAnswer>{


	public String courseId;
	public String homeworkId;
	
	public BaseHomeworkAnswerManager(Context context, String courseId, String homeworkId) {
		super(context, BaseHomeworkAnswerManager.class.getSimpleName()+"|"+courseId+"|"+homeworkId);
		this.courseId = courseId;
		this.homeworkId = homeworkId;
	}
}
