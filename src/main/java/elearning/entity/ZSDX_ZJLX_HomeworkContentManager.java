/*
 * Content manager for one course's homework that passes the fixed type code 2 to the shared base,
 * matching the code ZSDX_ZJLX_HomeworkManager sets on its items.
 */
package elearning.entity;

import android.content.Context;

public class ZSDX_ZJLX_HomeworkContentManager extends ZSDX_HomeworkContentManager {

    public ZSDX_ZJLX_HomeworkContentManager(Context context, String courseId,
                                            String homeworkId) {
        super(context, courseId, homeworkId, 2);
    }

}
