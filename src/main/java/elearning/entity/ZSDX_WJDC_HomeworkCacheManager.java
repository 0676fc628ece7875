/*
 * Cache manager for one course's homework that passes the fixed type code 3 to the shared base,
 * the same code ZSDX_WJDC_HomeworkManager sets on its items.
 */
package elearning.entity;

import android.content.Context;

public class ZSDX_WJDC_HomeworkCacheManager extends ZSDX_HomeworkCacheManager {

	public ZSDX_WJDC_HomeworkCacheManager(Context context, String courseId,
			String homeworkId) {
		super(context, courseId, homeworkId, 3);
	}

}
