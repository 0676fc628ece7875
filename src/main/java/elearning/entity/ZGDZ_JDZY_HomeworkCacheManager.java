/*
 * Cache manager that always passes type 0 to the shared ZGDZ homework cache manager.
 */
package elearning.entity;

import android.content.Context;

public class ZGDZ_JDZY_HomeworkCacheManager extends ZGDZ_HomeworkCacheManager {

	public ZGDZ_JDZY_HomeworkCacheManager(Context context, String courseId, String homeworkId) {
		super(context, courseId, homeworkId, 0);
	}

}
