/*
 * Reads a course's URecordColl rows from DatabaseAction; getURecordColls passes false,
 * getUpdatedURecordColls passes true on a newly constructed DatabaseAction.
 */
package ufs.entity;

import android.content.Context;

import java.util.List;

import ufs.db.DatabaseAction;

public class URecordCollManager {

	public static List<URecordColl> getURecordColls(Context context, String courseId) {

		return DatabaseAction.getInstance(context).getURecordColls(courseId, false);
	}

	public List<URecordColl> getUpdatedURecordColls(Context context, String courseId) {
		return new DatabaseAction(context).getURecordColls(courseId, true);
	}

}
