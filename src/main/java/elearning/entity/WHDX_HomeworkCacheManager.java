/*
 * Keeps a homework's in-progress answers in the inherited cache and uploads them.
 * initStudentAnswerJsonObject builds one JSON object per question, with Sequence and Answer. Each
 * object is cached under its question id and also goes into the upload body. getCache reads those
 * entries back onto loaded questions, and upload clears the cache only after the server accepts
 * the answers.
 */
package elearning.entity;

import android.content.Context;

import elearning.App;
import elearning.conn.WHDX_HomeworkUrlHelper;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WHDX_HomeworkCacheManager extends BaseHomeworkCacheManager {

	public WHDX_HomeworkCacheManager(Context context, String courseId, String homeworkId) {
		super(context, courseId, homeworkId);
		
	}

	@Override
	public BaseHomeworkContent getCache(BaseHomeworkContent content) {
		
		try {
			
			// Questions are filled in order; if a cached entry fails to parse, the loop stops,
			// earlier questions keep their restored answers and later ones keep what they had.
			for(int i = 0; i < content.questions.length; i++) {
				BaseQuestion question = content.questions[i];
				String jsonString = get(question.id);
				// A question whose cached string is empty keeps its current answer.
				if(!jsonString.equals("")) {
					JSONObject jsonObject = new JSONObject(jsonString);
					question.studentAnswer = jsonObject.getString("Answer");
				}
			}
			
		} catch (Exception e) {
			return content;
		}
		
		return content;
	}


    @Override
    public void save(BaseQuestion question) {
        JSONObject questionJsonObject = initStudentAnswerJsonObject(question);
        // initStudentAnswerJsonObject returns null only when building the JSON throws; in that
        // case the old entry is removed instead of kept.
        if (questionJsonObject != null) {
            save(question.id, questionJsonObject.toString());
        } else {
        	delete(question.id);
        }
    }
    

    
 
	@Override
	public boolean upload(BaseHomework baseHomework) {
		boolean result = false;
		JSONObject jsonObject = initUploadJsonObject(baseHomework);
		if(jsonObject != null){
			ResponseInfo info = CSInteraction.getInstance().post(WHDX_HomeworkUrlHelper.getUploadExamAnswersUrl(), new CSParams(CSParams.ParamType.JSON_UTF8,jsonObject.toString()));
			// The cache is cleared only on a good response, so the answers survive a failed
			// upload.
			if (info.isResponseOK()) {
				clear();
				result = true;
			}
		}
		
		return result;
	}

	 /**
     * 初始化请求提交的json，如果不满足请求提交条件，返回结果则为null
     *
     * @return
     */
    private JSONObject initUploadJsonObject(BaseHomework baseHomework) {
    	
    	// With no logged-in user there is no session key to send, so upload returns false without
    	// posting.
    	if(App.isLogout()) {
    		return null;
    	}
    	
    	JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();

            jsonObject.put("TaskBatch", baseHomework.id);
            jsonObject.put("SessionKey", App.user.getCollegeSesstionKey());
            jsonObject.put("CourseId", courseId);

            JSONArray groupJsonArray = new JSONArray();

            // Questions whose JSON could not be built are left out of StudentAnswers rather than
            // failing the whole upload.
            List<JSONObject> jsonArray = initQuestionJsonArray(baseHomework.content.questions);
            for (JSONObject questionJsonObject : jsonArray) {
                groupJsonArray.put(questionJsonObject);
            }
            jsonObject.put("StudentAnswers", groupJsonArray);

        } catch (Exception e) {
            // Any JSON error nulls the whole body, which upload treats as nothing to submit.
            jsonObject = null;
        }

        return jsonObject;
    }
    
    private List<JSONObject> initQuestionJsonArray(BaseQuestion[] questions) {
        List<JSONObject> jsonObjectList = new ArrayList<JSONObject>();

        for (int i = 0; i < questions.length; i++) {
            BaseQuestion question = questions[i];
            JSONObject questionJson = initStudentAnswerJsonObject(question);
            if (questionJson != null) {
                jsonObjectList.add(questionJson);
            }
        }

        return jsonObjectList;
    }
    
    private JSONObject initStudentAnswerJsonObject(BaseQuestion question) {
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject();

            jsonObject.put("Sequence", question.id);

            jsonObject.put("Answer", question.studentAnswer);

        } catch (Exception e) {
            jsonObject = null;
        }

        return jsonObject;
    }
}
