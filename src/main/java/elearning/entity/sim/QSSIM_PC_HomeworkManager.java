/*
 * List manager bound to homework category 1 through the shared constructor.
 */
package elearning.entity.sim;

import android.content.Context;

public class QSSIM_PC_HomeworkManager extends QSSIM_HomeworkManager {

	public QSSIM_PC_HomeworkManager(Context context, String courseId) {
		super(context, courseId, 1);
	}

}
