/*
 * Error-question homework list manager preset to category 1 for a course.
 */
package elearning.entity.err;

import android.content.Context;

public class QSERR_PC_HomeworkManager extends QSERR_HomeworkManager {
	public QSERR_PC_HomeworkManager(Context context, String courseId) {
		super(context, courseId, 1);
	}
}
