/*
 * Homework list manager that always requests paper type 0.
 */
package elearning.entity;

import android.content.Context;

public class ZGDZ_JDZY_HomeworkManager extends ZGDZ_HomeworkManager{

	public ZGDZ_JDZY_HomeworkManager(Context context, String courseId) {
		super(context, courseId, 0);
	}

}
