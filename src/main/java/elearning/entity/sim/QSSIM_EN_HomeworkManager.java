/*
 * Homework list manager that always asks the shared list logic for category id 0.
 */
package elearning.entity.sim;

import android.content.Context;

public class QSSIM_EN_HomeworkManager extends QSSIM_HomeworkManager {

    public QSSIM_EN_HomeworkManager(Context context, String courseId) {
        super(context, courseId, 0);
    }


}
