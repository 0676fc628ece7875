/*
 * Cache manager that always passes type 1 to the shared ZGDZ homework cache manager.
 */
package elearning.entity;

import android.content.Context;

public class ZGDZ_ZHCS_HomeworkCacheManager extends ZGDZ_HomeworkCacheManager{

	public ZGDZ_ZHCS_HomeworkCacheManager(Context context, String courseId, String homeworkId) {
		super(context, courseId, homeworkId, 1);
	}

}
