/*
 * Turns one homework JSON object into an ordered array of questions. parse reads five lists in a
 * fixed order: single, multi, yes/no, comprehension, then Q&A. It numbers all of them in one
 * sequence. parseQuestion picks the question class by type code and fills the shared fields. It
 * uses parseOptions for choice lists and parseCompreh for the sub-questions of a comprehension
 * question.
 */
package elearning.entity;

import elearning.util.ParserJSONUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 题目JSON解析器
 */

public class XNJD_QuestionParser {

	/**
	 * These codes match the server's exerciseTypeId values. The cache manager also uses them to
	 * pick how answers are stored.
	 */
	public final static int QUESTION_TYPE_SINGLE = 1;
	public final static int QUESTION_TYPE_MULTI = 2;
	public final static int QUESTION_TYPE_YORN = 3;
	public final static int QUESTION_TYPE_QANDA = 4;
	public final static int QUESTION_TYPE_COMPREH = 5;

	/**
	 * Each group is wrapped in its own try block, so a missing or malformed list drops only that
	 * group. baseOrder is the count so far, so numbering carries on across groups. For example, 3
	 * single plus 2 multi questions make the first yes/no question order 6.
	 */
	public BaseQuestion[] parse(JSONObject jsonObject) throws Exception {
		List<BaseQuestion> questionList = new ArrayList<BaseQuestion>();
		int baseOrder = 0;

		try {
			baseOrder = questionList.size();
			BaseQuestion[] questions = new XNJD_QuestionParser()
					.parseQuestion(
							jsonObject.getJSONArray("exerciseThemeSingleToJsonList"),
							baseOrder);
			if (questions != null && questions.length != 0) {
				questionList.addAll(Arrays.asList(questions));
			}
		} catch (Exception e) {
		}

		try {
			baseOrder = questionList.size();
			BaseQuestion[] questions = new XNJD_QuestionParser()
					.parseQuestion(
							jsonObject
									.getJSONArray("exerciseThemeMultiToJsonList"),
							baseOrder);
			if (questions != null && questions.length != 0) {
				questionList.addAll(Arrays.asList(questions));
			}
		} catch (Exception e) {
		}

		try {
			baseOrder = questionList.size();
			BaseQuestion[] questions = new XNJD_QuestionParser()
					.parseQuestion(
							jsonObject.getJSONArray("exerciseThemeYornToJsonList"),
							baseOrder);
			if (questions != null && questions.length != 0) {
				questionList.addAll(Arrays.asList(questions));
			}
		} catch (Exception e) {
		}

		try {
			baseOrder = questionList.size();
			BaseQuestion[] questions = new XNJD_QuestionParser()
					.parseQuestion(
							jsonObject
									.getJSONArray("exerciseThemeComprehToJsonList"),
							baseOrder);
			if (questions != null && questions.length != 0)
				questionList.addAll(Arrays.asList(questions));
		} catch (Exception e) {
		}

		try {
			baseOrder = questionList.size();
			BaseQuestion[] questions = new XNJD_QuestionParser()
					.parseQuestion(
							jsonObject.getJSONArray("exerciseThemeQandaToJsonList"),
							baseOrder);
			if (questions != null && questions.length != 0) {
				questionList.addAll(Arrays.asList(questions));
			}
		} catch (Exception e) {
		}
		return questionList.toArray(new BaseQuestion[questionList.size()]);
	}

	private BaseQuestion[] parseQuestion(JSONArray jsonArray, int baseOrder)
			throws Exception {
		BaseQuestion[] questions = new BaseQuestion[jsonArray.length()];

		for (int i = 0; i < questions.length; i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			BaseQuestion question = null;
			// A type outside 1 to 5 leaves question null. The next assignment then throws, and
			// parse drops that whole group.
			final int type = ParserJSONUtil.getInt("exerciseTypeId", jsonObject);

			switch (type) {
			case QUESTION_TYPE_SINGLE:
				question = new BaseSingleQuestion();
				question.name = "单选题";
				((BaseSingleQuestion) question).options = parseOptions(jsonObject
						.getJSONArray("exerciseThemeChoiceToJsonList"));
				break;
			case QUESTION_TYPE_MULTI:
				question = new BaseMultiQuestion();
				question.name = "多选题";
				((BaseMultiQuestion) question).options = parseOptions(jsonObject
						.getJSONArray("exerciseThemeChoiceToJsonList"));
				break;
			case QUESTION_TYPE_YORN:
				question = new BaseYornQuestion();
				question.name = "判断题";
				break;
			case QUESTION_TYPE_QANDA:
				question = new BaseEssayQuestion();
				question.name = "简答题";
				break;
			case QUESTION_TYPE_COMPREH:
				question = new BaseComprehendQuestion();
				question.name = "阅读理解";
				break;
			}
			// Order is 1-based across the whole homework, not just within the group.
			question.order = baseOrder + i + 1;
			question.id = ParserJSONUtil.getString("exerciseId", jsonObject);

			question.type = type;
			question.subject = ParserJSONUtil.getString("subject", jsonObject);
			question.score = ParserJSONUtil.getInt("score", jsonObject);
			question.correctAnswer = ParserJSONUtil.getString("correctAnswer",
					jsonObject);
			// selectedAnswer is the answer the server holds. The cache manager may later replace
			// it with a cached value.
			question.studentAnswer = ParserJSONUtil.getString("selectedAnswer",
					jsonObject);
			question.answerTips = ParserJSONUtil.getString("referenceAnswer",
					jsonObject);

			// This must come after id is set, because parseCompreh builds sub ids from the parent
			// id.
			if (question.type == QUESTION_TYPE_COMPREH) {
				((BaseComprehendQuestion) question).questions = parseCompreh(
						(BaseComprehendQuestion) question,
						jsonObject.getJSONArray("exerciseThemeComprehSubToJson"));

			}
			questions[i] = question;
		}
		return questions;
	}

	private BaseQuestionOption[] parseOptions(JSONArray jsonArray)
			throws Exception {
		// Each option keeps the label and text as the server sends them. An empty array gives an
		// empty array.
		BaseQuestionOption[] options = new BaseQuestionOption[jsonArray.length()];
		for (int i = 0; i < options.length; i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			BaseQuestionOption option = new BaseQuestionOption();
			option.label = ParserJSONUtil.getString("optionLabel", jsonObject);
			option.text = ParserJSONUtil.getString("value", jsonObject);
			options[i] = option;
		}
		return options;
	}

	private BaseQuestion[] parseCompreh(BaseComprehendQuestion question,
			JSONArray jsonArray) throws Exception {
		// Every sub-question is single-choice, with order 1-based within the parent and id
		// parent_order, for example "E12_2".
		BaseSingleQuestion[] subQuestions = new BaseSingleQuestion[jsonArray
				.length()];
		int score = 0;

		for (int i = 0; i < subQuestions.length; i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			BaseSingleQuestion subQuestion = new BaseSingleQuestion();
			subQuestion.order = i + 1;
			subQuestion.id = question.id + "_" + subQuestion.order;
			subQuestion.score = ParserJSONUtil.getInt("subScore", jsonObject);
			score += subQuestion.score;
			subQuestion.type = QUESTION_TYPE_SINGLE;

			subQuestion.subject = ParserJSONUtil.getString("subSubject",
					jsonObject);
			subQuestion.correctAnswer = ParserJSONUtil.getString(
					"correctAnswer", jsonObject);
			subQuestion.studentAnswer = ParserJSONUtil.getString(
					"selectedAnswer", jsonObject);
			subQuestion.answerTips = ParserJSONUtil.getString("referenceAnswer",
					jsonObject);

			subQuestion.options = parseOptions(jsonObject
					.getJSONArray("subExerciseThemeChoiceToJsonList"));
			subQuestions[i] = subQuestion;
		}

		// The parent score is replaced by the sum of subScore values. For example, 2 + 3 gives 5,
		// overwriting the score read in parseQuestion.
		question.score = score;

		return subQuestions;
	}
}
