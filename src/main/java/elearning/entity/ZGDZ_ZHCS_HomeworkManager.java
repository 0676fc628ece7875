/*
 * Homework list manager that always requests paper type 1.
 */
package elearning.entity;

import android.content.Context;

public class ZGDZ_ZHCS_HomeworkManager extends ZGDZ_HomeworkManager {

	public ZGDZ_ZHCS_HomeworkManager(Context context, String courseId) {
		super(context, courseId, 1);
	}

}
