/*
 * Uploads locally cached exam answers to the server and clears the cache once the upload succeeds.
 * upload builds the request body with the inherited initUploadJsonObject and posts it as a JSON
 * string.
 */
package elearning.entity.sim;

import android.content.Context;

import elearning.conn.QingShuHelperUrlHelper;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.CSParams.ParamType;
import elearning.connection.ResponseInfo;
import elearning.entity.BaseHomework;
import elearning.entity.QS_HomeworkCacheManager;
import elearning.entity.QS_HomeworkContent;

import org.json.JSONObject;

public class QSSIM_HomeworkCacheManager extends QS_HomeworkCacheManager {

    public QSSIM_HomeworkCacheManager(Context context, String courseId, String homeworkId) {
        super(context, courseId, homeworkId);
    }

    @Override
    public boolean upload(BaseHomework homework) {
        // The cast requires homework.content to be a QS_HomeworkContent; any other type throws
        // ClassCastException.
        QS_HomeworkContent content = ((QS_HomeworkContent) homework.content);
        JSONObject params = initUploadJsonObject(content);
        // When the body is null, nothing is posted and upload reports false.
        if (params != null) {
            ResponseInfo response = CSInteraction.getInstance().post(QingShuHelperUrlHelper.getUploadExamAnswersUrl(),
                    new CSParams(ParamType.JSON, params.toString()));
            // The cache is cleared only on success, so a failed upload leaves cached answers in
            // place.
            if (response.isResponseOK()) {
                clear();
                return true;
            }
        }
        return false;
    }

}
