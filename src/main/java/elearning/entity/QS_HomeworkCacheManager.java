/*
 * Restores cached single-choice answers into a loaded homework, keeps each question's answer cache
 * (JSON holding StudentAnswer) in step with edits, and builds the upload payload. getCache walks
 * every question set and goes one level into the child questions of comprehensive types before
 * handing off to the base getCache. save and initUploadJsonObject both rely on
 * initStudentAnswerJsonObject, so only single-choice questions with a non-empty answer ever
 * produce cache entries or upload items.
 */
package elearning.entity;

import android.content.Context;

import elearning.App;
import elearning.entity.question.QS_QuestionSet;
import elearning.entity.question.QS_QuestionSetParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QS_HomeworkCacheManager extends BaseHomeworkCacheManager {

	public QS_HomeworkCacheManager(Context context, String courseId, String examId) {
		super(context, courseId, examId);
	}

	@Override
	public BaseHomeworkContent getCache(BaseHomeworkContent examContent) {
		// If this loop fails part way, for example on a cast error, the restore stops there, but
		// the base getCache still runs on whatever was already filled in.
		try {
			QS_HomeworkContent content = (QS_HomeworkContent) examContent;

			for (int i = 0; i < content.questionSets.length; i++) {
				QS_QuestionSet qs = content.questionSets[i];
				for (int j = 0; j < qs.questions.length; j++) {
					BaseQuestion question = qs.questions[j];
					// 21/22/23 为包含子题的综合类题型
					if (question.type == QS_QuestionSetParser.QUESTION_TYPE_COMPREHEND_21 ||
							question.type == QS_QuestionSetParser.QUESTION_TYPE_COMPREHEND_22 || question.type == QS_QuestionSetParser.QUESTION_TYPE_COMPREHEND_23) {
						BaseComprehendQuestion bcq = (BaseComprehendQuestion) question;
						for (int k = 0; k < bcq.questions.length; k++) {
							bcq.questions[k] = initQuestionHistory(bcq.questions[k]);
						}
						qs.questions[j] = bcq;
					} else {
						question = initQuestionHistory(question);
						qs.questions[j] = question;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.getCache(examContent);
	}

	@Override
	public void save(BaseQuestion question) {
		try {
			// A null result, for any non-single type or an empty answer, deletes the stored entry
			// so a cleared answer does not come back on reload; the base save runs afterwards in
			// every case.
			JSONObject headerJson = initStudentAnswerJsonObject(question);
			if (headerJson != null) {
				
				save(question.id, headerJson.toString());
				
			}else{
				this.delete(question.id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.save(question);
	}

	private BaseQuestion initQuestionHistory(BaseQuestion question) {
		try {
			// Any failure here, such as no cached text or no StudentAnswer key, is swallowed and
			// the question is returned unchanged.
			JSONObject headerJson = new JSONObject(get(question.id));
			String studentAnswer = headerJson.getString("StudentAnswer");
			if (!studentAnswer.equals("")) {
				switch (question.type) {

				case QS_QuestionSetParser.QUESTION_TYPE_SINGLE:// 单选题
					BaseSingleQuestion bsq = (BaseSingleQuestion) question;
					bsq.studentAnswer = studentAnswer;

					question = bsq;
					break;
				}
			}
		} catch (Exception e) {
			
		}

		return question;
	}

	/**
	 * Produces {ExamId, UserId, Questions[]} with the questions of all sets flattened. One set
	 * holding an answered single choice and a comprehensive question with two answered children
	 * gives three items in Questions. Returns null if any step throws.
	 */
	public final JSONObject initUploadJsonObject(QS_HomeworkContent content) {

		JSONObject result = new JSONObject();

		try {
			result.put("ExamId", content.id);
			result.put("UserId", App.qyffId);

			JSONArray questionArray = new JSONArray();

			for (int i = 0; i < content.questionSets.length; i++) {
				List<JSONObject> jsonArray = initQuestionJsonArray(content.questionSets[i].questions);
				for (JSONObject jsonObject : jsonArray) {
					questionArray.put(jsonObject);
				}
			}

			result.put("Questions", questionArray);

			return result;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private List<JSONObject> initQuestionJsonArray(BaseQuestion[] questions) throws Exception {
		List<JSONObject> jsonArray = new ArrayList<JSONObject>();

		for (int i = 0; i < questions.length; i++) {

			BaseQuestion question = questions[i];

			if (question.type == QS_QuestionSetParser.QUESTION_TYPE_COMPREHEND_21 || question.type == QS_QuestionSetParser.QUESTION_TYPE_COMPREHEND_22
					|| question.type == QS_QuestionSetParser.QUESTION_TYPE_COMPREHEND_23) {

				BaseComprehendQuestion comprehend = (BaseComprehendQuestion) question;

				jsonArray.addAll(initQuestionJsonArray(comprehend.questions));
			} else {

				JSONObject json = initStudentAnswerJsonObject(question);
				if (json != null) {
					jsonArray.add(json);
				}
			}
		}

		return jsonArray;
	}

	/**
	 * Returns null for every type other than single choice and for an empty answer; otherwise the
	 * result looks like {"Id": id, "StudentAnswer": "B"}.
	 */
	public JSONObject initStudentAnswerJsonObject(BaseQuestion question) throws Exception {
		JSONObject json = null;
		switch (question.type) {

		case QS_QuestionSetParser.QUESTION_TYPE_SINGLE:// 单选题
			if (!question.studentAnswer.equals("")) {
				BaseSingleQuestion bsq = (BaseSingleQuestion) question;

				json = new JSONObject();
				json.put("Id", question.id);
				json.put("StudentAnswer", bsq.studentAnswer);
			}
			break;
		}

		return json;
	}
}
