/*
 * Exam variant of the exercise cache manager. Caching, restoring and the question list built by
 * getUploadQuestions are inherited unchanged; only the upload differs. It posts to the exam upload
 * URL with ExamId, the exam's status as Operation, and its time spent. The cache is cleared only
 * on an OK response.
 */
package elearning.entity;

import android.content.Context;

import elearning.App;
import elearning.conn.QSXT_HomeworkUrlHelper;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;

import org.json.JSONObject;

public class QSXT_QMKS__HomeworkCacheManager extends QSXT_HomeworkCacheManager {

	public QSXT_QMKS__HomeworkCacheManager(Context context, String courseId,
			String homeworkId) {
		super(context, courseId, homeworkId);
	}

	@Override
	public boolean upload(BaseHomework homework) {
		boolean uploadOK = false;
		// A logged-out user, a non-OK response or any exception returns false and keeps the cache.
		// This includes a homework that is not a QSXT_QMKS_Homework.
		if (!App.isLogout()) {
			try {
				String url = QSXT_HomeworkUrlHelper.getExamUploadUrl();
				CSParams params = new CSParams(CSParams.ParamType.JSON,
						getSyncData((QSXT_QMKS_Homework) homework).toString());
				ResponseInfo responseInfo = CSInteraction.getInstance().post(
						url, params);
				if (responseInfo.isResponseOK()) {
					clear();
					uploadOK = true;
				}
			} catch (Exception e) {
			}
		}
		return uploadOK;
	}

	private JSONObject getSyncData(QSXT_QMKS_Homework exam) throws Exception {
		JSONObject object = new JSONObject();
		object.put("SessionKey", App.user.getUFSSesstionKey());
		object.put("ExamId", exam.id);
		object.put("CourseId", courseId);
		object.put("Operation", exam.status) ;
		object.put("TimeSpend", exam.timeSpend) ;
		object.put("Questions", getUploadQuestions(exam));
		return object;
	}
}
