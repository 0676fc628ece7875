/*
 * Restores, stores and uploads a student's in-progress answers for one exercise, keyed by question
 * id. getCache copies cached answers onto freshly parsed questions, and save writes or deletes the
 * answer of one question. upload posts every answered question and clears the cache only after the
 * server accepts the post. Multi-choice answers are cached as a JSON array string that getCache
 * parses back, while single and essay answers are cached as plain strings.
 */
package elearning.entity;

import android.content.Context;

import elearning.App;
import elearning.conn.QSXT_HomeworkUrlHelper;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class QSXT_HomeworkCacheManager extends BaseHomeworkCacheManager {

	public QSXT_HomeworkCacheManager(Context context, String courseId,
			String homeworkId) {
		super(context, courseId, homeworkId);
	}

	@Override
	public BaseHomeworkContent getCache(BaseHomeworkContent homeworkContent) {
		// Comprehension questions hold no answer themselves, so each sub-question is looked up by
		// its own id. An empty string from get leaves the answer parsed from the server in place.
		for (BaseQuestion question : homeworkContent.questions) {
			String answer ;
			if (question.type == QSXT_QuestionParser.QUESTION_TYPE_COMPREH) {
				for (BaseQuestion comprehQuestion : ((BaseComprehendQuestion) question).questions) {
					answer = get(comprehQuestion.id);
					if(!answer.equals(""))
						comprehQuestion.studentAnswer = answer;
				}
			} else {
				answer = get(question.id);
				if(!answer.equals("")) {
					if (question.type == QSXT_QuestionParser.QUESTION_TYPE_MULTI){
						// If the cached value is not a valid JSON array, the exception is ignored
						// and the question keeps its parsed answer.
						try{
							JSONArray answerArray = new JSONArray(answer) ;
							((BaseMultiQuestion) question).setStudentAnswer(answerArray);
						}catch(Exception e){
							
						}
					}else{
						question.studentAnswer = answer;
					}
				}
			}
		}
		return homeworkContent;
	}

	@Override
	public void save(BaseQuestion question) {
		switch (question.type) {
		case QSXT_QuestionParser.QUESTION_TYPE_SINGLE:
		case QSXT_QuestionParser.QUESTION_TYPE_ESSAY:
			// Empty single or essay answers are not written, and an older cached value for that id
			// is deleted.
			if (question.studentAnswer != null && !question.studentAnswer.equals(""))
				save(question.id, question.studentAnswer);
			else
				delete(question.id);
			break;
		// An empty selection list deletes the cached entry instead of storing an empty array, so
		// getCache never has to parse one.
		case QSXT_QuestionParser.QUESTION_TYPE_MULTI:
			BaseMultiQuestion multiQuestion = (BaseMultiQuestion) question ;
			if(multiQuestion.studentAnswers.size() != 0){
				save(question.id, multiQuestion.getStudentAnswerCacheJsonArray().toString());
			}else{
				delete(question.id);
			}
			break;
		// Nothing is cached for the parent. Its sub-questions have type QUESTION_TYPE_SINGLE, so
		// they go through the single branch when they are saved themselves.
		case QSXT_QuestionParser.QUESTION_TYPE_COMPREH:
			break;
		}
	}

	@Override
	public boolean upload(BaseHomework homework) {
		boolean uploadOK = false;
		// Upload is skipped when the user is logged out. A non-OK response or any exception
		// returns false and keeps the cache, including a homework that is not a QSXT_Homework.
		if(!App.isLogout()){
			try {
				String url = QSXT_HomeworkUrlHelper.getExerciseUploadUrl() ;
				CSParams params = new CSParams(CSParams.ParamType.JSON,
						getSyncData((QSXT_Homework) homework).toString());
				ResponseInfo responseInfo = CSInteraction.getInstance().post(
						url, params);
				if (responseInfo.isResponseOK()) {
					// The cache is cleared only after a successful post, so a failed upload can be
					// retried with the same answers.
					clear();
					uploadOK = true;
				}
			} catch (Exception e) {
			}
		}
		return uploadOK;
	}

	private JSONObject getSyncData(QSXT_Homework homework) throws Exception {
		JSONObject object = new JSONObject();
		object.put("SessionKey", App.user.getUFSSesstionKey());
		object.put("ExerciseId", homework.id);
		object.put("CourseId", courseId);
		object.put("Questions", getUploadQuestions(homework));
		return object;
	}

	/**
	 * This method is public so the exam cache manager can reuse it. Unanswered questions are left
	 * out, and each entry carries Id, StudentAnswerId and StudentAnswer.
	 */
	public JSONArray getUploadQuestions(BaseHomework homework) throws Exception {
		JSONArray questions = new JSONArray();
		for (BaseQuestion question : homework.content.questions) {
			JSONObject object = new JSONObject();
			switch (question.type) {
			case QSXT_QuestionParser.QUESTION_TYPE_SINGLE:
			case QSXT_QuestionParser.QUESTION_TYPE_ESSAY:
				if (!question.studentAnswer.equals("")) {
					object.put("Id", question.id);
					object.put("StudentAnswerId", question.studentAnswerId);
					object.put("StudentAnswer", question.studentAnswer);
					questions.put(object);
				}
				break;
			case QSXT_QuestionParser.QUESTION_TYPE_MULTI:
				BaseMultiQuestion multiQuestion = (BaseMultiQuestion) question ;
				if(multiQuestion.studentAnswers.size() != 0){
					// Before sending, the question's studentAnswer is overwritten with its
					// selections joined by commas.
					multiQuestion.studentAnswer = multiQuestion.getStudentAnswerCacheStringWithSign(",") ;
					object.put("Id", multiQuestion.id);
					object.put("StudentAnswerId", multiQuestion.studentAnswerId);
					object.put("StudentAnswer", multiQuestion.studentAnswer);
					questions.put(object);
				}
				break;
			case QSXT_QuestionParser.QUESTION_TYPE_COMPREH:
				// Sub-questions are flattened into the top-level array and the parent gets no
				// entry. For example, three sub-questions with two answered add two entries.
				for (BaseQuestion comprehQuestion : ((BaseComprehendQuestion) question).questions) {
					if (!comprehQuestion.studentAnswer.equals("")) {
						object = new JSONObject();
						object.put("Id", comprehQuestion.id);
						object.put("StudentAnswerId",
								comprehQuestion.studentAnswerId);
						object.put("StudentAnswer", comprehQuestion.studentAnswer);
						questions.put(object);
					}
				}
				break;
			}
		}
		return questions;
	}
}
