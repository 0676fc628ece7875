/*
 * Error-question homework list manager preset to category 0 for a course.
 */
package elearning.entity.err;

import android.content.Context;

public class QSERR_EN_HomeworkManager extends QSERR_HomeworkManager {
	public QSERR_EN_HomeworkManager(Context context, String courseId) {
		super(context, courseId, 0);
	}
}
