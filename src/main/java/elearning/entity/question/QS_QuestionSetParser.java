/*
 * Turns a JSON array of question groups into QS_QuestionSet objects. parse reads each group's
 * fields and hands its "Questions" array to parseQuestions. parseQuestions decodes each entry's
 * "ContentJson" string, lets parseQuestion build the typed object, fills the shared fields and,
 * for comprehension types, recurses into nested "Questions". parseQuestionOptions reads the option
 * lists of single-choice questions, and entries whose type code matches none of the constants are
 * dropped.
 */
package elearning.entity.question;

import elearning.entity.BaseComprehendQuestion;
import elearning.entity.BaseEssayQuestion;
import elearning.entity.BaseQuestion;
import elearning.entity.BaseQuestionOption;
import elearning.entity.BaseSingleQuestion;
import elearning.util.ParserJSONUtil;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 题目集合解析
 */
public class QS_QuestionSetParser {

	public QS_QuestionSet[] parse(JSONArray questionSetJSONArray)
			throws Exception {
		int length = questionSetJSONArray.length();
		QS_QuestionSet[] questionSets = new QS_QuestionSet[length];

		for (int i = 0; i < length; i++) {
			JSONObject questionSetJSONObject = questionSetJSONArray
					.getJSONObject(i);
			QS_QuestionSet questionSet = new QS_QuestionSet();
			questionSet.id = ParserJSONUtil.getString("Id",
					questionSetJSONObject);
			questionSet.name = ParserJSONUtil.getString("Name",
					questionSetJSONObject);
			// Order comes from the group's position in the array, not from the JSON: the third
			// group gets 3.
			questionSet.order = i + 1;
			questionSet.description = ParserJSONUtil.getString("Description",
					questionSetJSONObject);
			// An absent or null "Questions" still yields a zero-length array rather than null,
			// because parseQuestions returns its full array when count equals length (0 == 0).
			if (questionSetJSONObject.has("Questions")
					&& !questionSetJSONObject.isNull("Questions")) {
				questionSet.questions = parseQuestions(questionSet.name,
						questionSetJSONObject.getJSONArray("Questions"));
			} else {
				questionSet.questions = parseQuestions(questionSet.name,
						new JSONArray());
			}
			questionSets[i] = questionSet;
		}
		return questionSets;
	}

	/**
	 * Parses each question of a supported type in order, skipping any other type code. The set
	 * name is copied into every question's name;
	 * sub-questions of a comprehension question are given a null name.
	 */
	private BaseQuestion[] parseQuestions(String questionTypeName,
			JSONArray questionJSONArray) throws Exception {
		int length = questionJSONArray.length();
		BaseQuestion[] questions = new BaseQuestion[length];
		int count = 0;
		for (int i = 0; i < length; i++) {
			JSONObject questionJSONObject = questionJSONArray.getJSONObject(i);
			// ContentJson holds JSON text, so it is parsed into a second object; type-specific
			// fields and QuestionHtml come from it, while Id, Score, Order and StudentAnswer come
			// from the outer entry.
			JSONObject contentJSONObject = new JSONObject(
					questionJSONObject.getString("ContentJson"));
			int questionType = ParserJSONUtil.getInt("TypeTemplate",
					questionJSONObject);
			BaseQuestion baseQuestion = parseQuestion(questionType,
					contentJSONObject);
			if (baseQuestion == null) {
				continue;
			}
			baseQuestion.type = questionType;
			baseQuestion.name = questionTypeName;
			baseQuestion.id = ParserJSONUtil.getString("Id",
					questionJSONObject);
			baseQuestion.score = ParserJSONUtil.getDouble("Score",
					questionJSONObject);
			baseQuestion.order = ParserJSONUtil.getInt("Order",
					questionJSONObject);

			// StudentAnswer is an object whose Value string is stored; when it is absent or null,
			// studentAnswer keeps its default.
			if (questionJSONObject.has("StudentAnswer")
					&& !questionJSONObject.isNull("StudentAnswer")) {
				baseQuestion.studentAnswer = ParserJSONUtil.getString("Value",
						questionJSONObject.getJSONObject("StudentAnswer"));
			}
			baseQuestion.subject = ParserJSONUtil.getString("QuestionHtml",
					contentJSONObject);
			// Sub-question errors are caught and printed, so the comprehension question is still
			// kept, with its questions field unset, when its "Questions" array is missing or a
			// sub-entry fails to parse.
			try {
				switch (baseQuestion.type) {
				case QUESTION_TYPE_COMPREHEND_21:
				case QUESTION_TYPE_COMPREHEND_22:
				case QUESTION_TYPE_COMPREHEND_23:
					BaseComprehendQuestion baseComprehendQuestion = (BaseComprehendQuestion) baseQuestion;
					JSONArray subQuestionJSONArray = questionJSONObject
							.getJSONArray("Questions");
					baseComprehendQuestion.questions = parseQuestions(null,
							subQuestionJSONArray);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			questions[count++] = baseQuestion;
		}
		// Skipped entries leave empty slots at the end, so the array is trimmed: 5 entries with 2
		// unsupported types give count 3 and a copy of length 3.
		return count == length ? questions : Arrays.copyOf(questions, count);
	}

	/**
	 * Returns null for any code other than the constants below, which the caller treats as a skip;
	 * comprehension types get an empty object whose sub-questions the caller fills.
	 */
	private BaseQuestion parseQuestion(int questionType,
			JSONObject contentJSONObject) throws Exception {
		BaseQuestion baseQuestion = null;
		switch (questionType) {

		case QUESTION_TYPE_SINGLE:
			BaseSingleQuestion baseSingleQuestion = new BaseSingleQuestion();
			baseSingleQuestion.correctAnswer = ParserJSONUtil.getString(
					"AnswerId", contentJSONObject);
			JSONArray optionJSONArray = contentJSONObject
					.getJSONArray("Options");
			baseSingleQuestion.options = parseQuestionOptions(optionJSONArray);
			baseQuestion = baseSingleQuestion;
			break;
		case QUESTION_TYPE_ESSAY:
			BaseEssayQuestion baseEssayQuestion = new BaseEssayQuestion();
			baseEssayQuestion.correctAnswer = ParserJSONUtil.getString(
					"Answer", contentJSONObject);
			baseQuestion = baseEssayQuestion;
			break;

		case QUESTION_TYPE_COMPREHEND_21:
		case QUESTION_TYPE_COMPREHEND_22:
		case QUESTION_TYPE_COMPREHEND_23:
			baseQuestion = new BaseComprehendQuestion();
			break;
		}
		return baseQuestion;
	}

	// 选择题的备选答案
	private BaseQuestionOption[] parseQuestionOptions(
			JSONArray questionOptionJSONArray) throws Exception {
		// Each option's Id becomes its label and its OptionHtml its text, keeping the JSON order.
		int length = questionOptionJSONArray.length();
		BaseQuestionOption[] questionOptions = new BaseQuestionOption[length];
		for (int i = 0; i < length; i++) {
			JSONObject questionOptionJSONObject = questionOptionJSONArray
					.getJSONObject(i);
			BaseQuestionOption questionOption = new BaseQuestionOption();
			questionOption.label = ParserJSONUtil.getString("Id",
					questionOptionJSONObject);
			questionOption.text = ParserJSONUtil.getString("OptionHtml",
					questionOptionJSONObject);
			questionOptions[i] = questionOption;
		}
		return questionOptions;
	}

	/**
	 * Type codes matched against TypeTemplate; 21, 22 and 23 are all handled as comprehension
	 * questions.
	 */
	public static final int QUESTION_TYPE_SINGLE = 11;
	public static final int QUESTION_TYPE_ESSAY = 31;

	public static final int QUESTION_TYPE_COMPREHEND_21 = 21;
	public static final int QUESTION_TYPE_COMPREHEND_22 = 22;
	public static final int QUESTION_TYPE_COMPREHEND_23 = 23;

}
