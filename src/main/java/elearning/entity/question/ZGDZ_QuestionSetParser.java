/*
 * Turns a JSON array of ZGDZ question groups into ZGDZ_QuestionSet objects and numbers questions
 * continuously across groups. parse keeps a running count of questions in earlier groups and
 * passes it to parseQuestions. parseQuestions decodes each entry's ContentJson, builds the typed
 * question through parseQuestion and ZGDZ_QuestionParser, sets the shared fields and recurses into
 * nested Questions for comprehensive questions. Entries with unknown type codes are dropped.
 */
package elearning.entity.question;

import elearning.entity.BaseComprehendQuestion;
import elearning.entity.BaseQuestion;
import elearning.util.ParserJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 解析题目
 */
public class ZGDZ_QuestionSetParser {

	public ZGDZ_QuestionSet[] parse(JSONArray jsonArray) throws Exception {
		int length = jsonArray.length();
		ZGDZ_QuestionSet[] questionSets = new ZGDZ_QuestionSet[length];
		// 之前各题目集合的题目总数，用于连续编号
		int preQuestionLength = 0;
		for (int i = 0; i < questionSets.length; i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			ZGDZ_QuestionSet questionSet = new ZGDZ_QuestionSet();
			questionSet.id = ParserJSONUtil.getString("Id", jsonObject);
			questionSet.testPaperContentId = ParserJSONUtil.getString(
					"TestPaperContentId", jsonObject);
			questionSet.name = ParserJSONUtil.getString("Name", jsonObject);
			// Unlike the QS parser, order is read from the group's own Order field.
			questionSet.order = ParserJSONUtil.getInt("Order", jsonObject);
			questionSet.description = ParserJSONUtil.getString("Description",
					jsonObject);
			// The running total adds the previous group's question count, and a previous group
			// whose questions is null adds 1; with groups of 3 and 2 questions, the third group
			// starts after 5.
			if (i == 0) {
				preQuestionLength = 0;
			} else {
				preQuestionLength += questionSets[i - 1].questions == null ? 1
						: questionSets[i - 1].questions.length;
			}
			if (jsonObject.has("Questions") && !jsonObject.isNull("Questions")) {
				JSONArray questionJSONArray = jsonObject
						.getJSONArray("Questions");
				// A missing or null Questions array is parsed as empty, which makes parseQuestions
				// return null.
				questionSet.questions = parseQuestions(questionJSONArray,
						preQuestionLength);
			} else {
				questionSet.questions = parseQuestions(new JSONArray(),
						preQuestionLength);
			}
			questionSets[i] = questionSet;
		}
		return questionSets;
	}

	private BaseQuestion[] parseQuestions(JSONArray jsonArray,
			int preQuestionLength) throws Exception {
		int length = jsonArray.length();
		List<BaseQuestion> baseQuestions = new ArrayList<BaseQuestion>();
		for (int i = 0; i < length; i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			JSONObject contentJSONObject = new JSONObject(
					jsonObject.getString("ContentJson"));
			int questionType = ParserJSONUtil.getInt("QuestionType", jsonObject);
			BaseQuestion baseQuestion = parseQuestion(questionType,
					contentJSONObject);
			if (baseQuestion == null) {
				continue;
			}
			baseQuestion.type = questionType;
			// The entry's Id is kept through setData under the key "Id", while the question id
			// comes from ContentId.
			baseQuestion.setData("Id", ParserJSONUtil.getString("Id", jsonObject));
			baseQuestion.id = ParserJSONUtil.getString("ContentId",
					jsonObject);
			baseQuestion.order = i;
			baseQuestion.score = ParserJSONUtil.getDouble("Score", jsonObject);
			// Display order continues across groups: with preQuestionLength 3, entries at index 0
			// and 1 get 4 and 5.
			baseQuestion.order = preQuestionLength+ i + 1;
			baseQuestion.subject = ParserJSONUtil.getString("QuestionHTML",
					contentJSONObject);
			baseQuestion.answerTips = ParserJSONUtil.getString("AnswerTips",
					contentJSONObject);
			// 综合题
			if (questionType == ZGDZ_QuestionSetParser.QUESTION_TYPE_COMPREHEND) {
				BaseComprehendQuestion comprehendQuestion = (BaseComprehendQuestion) baseQuestion;
				if (jsonObject.has("Questions") && !jsonObject.isNull("Questions")) {
					JSONArray subQuestionJSONArray = jsonObject
							.getJSONArray("Questions");
					comprehendQuestion.questions = parseQuestions(subQuestionJSONArray, 0);
				}
			}
			baseQuestions.add(baseQuestion);
		}
		// Returns null, not an empty array, when no entry had a supported type.
		if (baseQuestions.size() == 0) {
			return null;
		} else {
			return baseQuestions
					.toArray(new BaseQuestion[baseQuestions.size()]);
		}
	}

	/**
	 * Each case builds the object with a fresh ZGDZ_QuestionParser and sets a fixed Chinese
	 * display name, and unknown codes return null. Noun-explanation questions reuse the essay
	 * parsing, while the caller still records their own QuestionType code.
	 */
	private BaseQuestion parseQuestion(int questionType,
			JSONObject contentJSONObject) throws Exception {
		BaseQuestion baseQuestion = null;
		switch (questionType) {
		case QUESTION_TYPE_SINGLE:
			baseQuestion = new ZGDZ_QuestionParser().parseSingleQuestion(contentJSONObject);
			baseQuestion.name = "单选题";
			break;
		case QUESTION_TYPE_MULTI:
			baseQuestion = new ZGDZ_QuestionParser().parseMultiQuestion(contentJSONObject);
			baseQuestion.name = "多选题";
			break;
		case QUESTION_TYPE_GAP_FILLING:
			baseQuestion = new ZGDZ_QuestionParser().parseGapFillingQuestion(contentJSONObject);
			baseQuestion.name = "填空题";
			break;
		case QUESTION_TYPE_BLANK_FILLING:
			baseQuestion = new ZGDZ_QuestionParser().parseBlankFillingQuestion(contentJSONObject);
			baseQuestion.name = "选词填空";
			break;
		case QUESTION_TYPE_CLOZE_FILLING:
			baseQuestion = new ZGDZ_QuestionParser().parseClozeFillingQuestion(contentJSONObject);
			baseQuestion.name = "完形填空";
			break;
		case QUESTION_TYPE_JUDGEMENT:
			baseQuestion = new ZGDZ_QuestionParser().parseJudgementQuestion(contentJSONObject);
			baseQuestion.name = "判断题";
			break;
		case QUESTION_TYPE_ESSAY:
			baseQuestion = new ZGDZ_QuestionParser().parseEssayQuestion(contentJSONObject);
			baseQuestion.name = "简答题";
			break;
		case QUESTION_TYPE_COMPREHEND:
			baseQuestion = new ZGDZ_QuestionParser().parseComprehendQuestion(contentJSONObject);
			baseQuestion.name = "综合题";
			break;
		case QUESTION_TYPE_NOUN:
			baseQuestion = new ZGDZ_QuestionParser().parseEssayQuestion(contentJSONObject);
			baseQuestion.name = "名词解释";
			break;
		}
		return baseQuestion;
	}

	/**
	 * Codes matched against each entry's QuestionType field.
	 */
	public static final int QUESTION_TYPE_SINGLE = 11;
	public static final int QUESTION_TYPE_MULTI = 12;
	public static final int QUESTION_TYPE_GAP_FILLING = 13;
	public static final int QUESTION_TYPE_BLANK_FILLING = 14;
	public static final int QUESTION_TYPE_CLOZE_FILLING = 15;
	public static final int QUESTION_TYPE_JUDGEMENT = 20;
	public static final int QUESTION_TYPE_COMPREHEND = 42;
	public static final int QUESTION_TYPE_ESSAY = 60;
	public static final int QUESTION_TYPE_NOUN = 69;

}
