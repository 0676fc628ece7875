/*
 * Keeps a student's unsent answers for one homework in a string cache keyed by question id, puts
 * them back onto freshly parsed questions, and posts the whole homework as a form. getCache lays
 * cached values over the parsed answers. save writes single-choice and yes/no answers as plain
 * text and multi-choice answers as JSON array text. upload builds form fields through getSyncData,
 * posts them and clears the cache only when the server answers OK. All cache access goes through
 * the inherited get, save, delete and clear calls.
 */
package elearning.entity;

import android.content.Context;

import elearning.App;
import elearning.conn.XNJDHormworkUrlHelper;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class XNJD_HomeworkCacheManager extends BaseHomeworkCacheManager {

	public XNJD_HomeworkCacheManager(Context context, String courseId,
			String workId) {
		super(context, courseId, workId);
	}

	@Override
	public BaseHomeworkContent getCache(BaseHomeworkContent content) {

		// Comprehension answers are kept per sub-question, under the sub ids the parser builds as
		// parent id plus "_" plus order.
		for (BaseQuestion q : content.questions) {
			if (q.type == XNJD_QuestionParser.QUESTION_TYPE_COMPREH) {
				// Sub-question answers are restored only when the cached value is not empty, so
				// an empty cache entry keeps what the parser read.
				for (BaseQuestion sub : ((BaseComprehendQuestion) q).questions) {
					String subAnswer = get(sub.id);
					if (!subAnswer.equals("")) {
						sub.studentAnswer = subAnswer;
					}
				}
				continue;
			}

			String answer = get(q.id);
			// An empty cached string counts as nothing stored, so the question keeps the answer
			// the parser read.
			if (answer.equals("")) {
				continue;
			}

			if (q.type == XNJD_QuestionParser.QUESTION_TYPE_MULTI) {
				// Multi-choice answers are cached as JSON array text. If that text does not parse,
				// the exception is swallowed and the parsed answer stays.
				try {
					BaseMultiQuestion mq = (BaseMultiQuestion) q;
					mq.setStudentAnswer(new JSONArray(answer));
				} catch (Exception e) {
				}
			} else {
				q.studentAnswer = answer;
			}
		}
		return content;
	}

	@Override
	public void save(BaseQuestion question) {
		// Only single-choice, yes/no and multi-choice questions are cached here. Essay and
		// comprehension questions fall through to default.
		switch (question.type) {
		case XNJD_QuestionParser.QUESTION_TYPE_SINGLE:
		case XNJD_QuestionParser.QUESTION_TYPE_YORN:
			if (question.studentAnswer != null
					&& !question.studentAnswer.equals("")) {
				save(question.id, question.studentAnswer);
			}
			break;
		case XNJD_QuestionParser.QUESTION_TYPE_MULTI:
			BaseMultiQuestion mq = (BaseMultiQuestion) question;
			// An emptied multi-choice selection deletes its entry, so getCache will not bring back
			// old choices.
			if (mq.studentAnswers.size() == 0) {
				delete(question.id);
			} else {
				save(question.id, mq.getStudentAnswerCacheJsonArray()
						.toString());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean upload(BaseHomework homework) {
		// When logged out, no request is sent and the cache is left as it is.
		if (App.isLogout()) {
			return false;
		}

		ResponseInfo responseInfo = CSInteraction.getInstance().post(
				XNJDHormworkUrlHelper.getHomeworkUploadRequestUrl(),
				new CSParams(CSParams.ParamType.FORM_S,
						getSyncData((XNJD_Homework) homework)));

		if (responseInfo.isResponseOK()) {
			// The cache is cleared only after an OK response, so a failed upload keeps the answers
			// for a later try.
			clear();
			return true;
		}
		return false;
	}

	/**
	 * Fields go in this order: header fields, then one answer_<id> field per answered question,
	 * then all_ex and all_type. Unanswered questions get no field.
	 */
	private List<BasicNameValuePair> getSyncData(XNJD_Homework workInfo) {
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		paramList.add(new BasicNameValuePair("homework_type", workInfo
				.getData("type")));
		paramList.add((new BasicNameValuePair("courseId", workInfo.courseId)));
		paramList.add((new BasicNameValuePair("homeworkId", workInfo.id)));
		paramList.add((new BasicNameValuePair("studentId", App.user
				.getLoginId())));
		paramList.add((new BasicNameValuePair("course_url", workInfo.content
				.getData("courseUrl"))));
		paramList.add((new BasicNameValuePair("repeat_type", workInfo.content
				.getData("repeatType"))));

		String answer;
		for (BaseQuestion q : workInfo.content.questions) {
			switch (q.type) {
			case XNJD_QuestionParser.QUESTION_TYPE_SINGLE:
			case XNJD_QuestionParser.QUESTION_TYPE_YORN:
				if (!q.studentAnswer.equals("")) {
					paramList.add(new BasicNameValuePair("answer_" + q.id,
							q.studentAnswer));
				}
				break;
			case XNJD_QuestionParser.QUESTION_TYPE_MULTI:
				BaseMultiQuestion mq = (BaseMultiQuestion) q;
				if (mq.studentAnswers.size() != 0) {
					answer = "";
					// Sorting changes the question's own list in place, so choices join in order.
					// For example, ["C","A"] becomes "A|C". A "|" goes before every entry except
					// the first.
					Collections.sort(mq.studentAnswers);
					for (String s : mq.studentAnswers) {
						if (!answer.equals("") && !answer.endsWith("|")) {
							answer += "|";
						}
						answer += s;
					}
					paramList.add(new BasicNameValuePair("answer_" + q.id,
							answer));
				}
				break;

			case XNJD_QuestionParser.QUESTION_TYPE_COMPREH:
				answer = "";
				for (BaseQuestion sub : ((BaseComprehendQuestion) q).questions) {
					if (!sub.studentAnswer.equals("")) {
						if (!answer.equals("") && !answer.endsWith("|")) {
							answer += "|";
						}
						// Each answered sub-question adds order_answer. For example, sub 1 = "B"
						// and sub 3 = "D" give "1_B|3_D". If no sub-question is answered, no field
						// is added.
						answer += sub.order + "_" + sub.studentAnswer;
					}
				}
				if (!answer.equals("")) {
					paramList
							.add(new BasicNameValuePair("answer_" + q.id,
									answer));
				}

				break;
			}
		}

		// These values were stored by the content parser from includeExercise and allType.
		paramList.add((new BasicNameValuePair("all_ex", workInfo.content
				.getData("all_ex"))));
		paramList.add((new BasicNameValuePair("all_type", workInfo.content
				.getData("all_type"))));

		return paramList;
	}

}
