/*
 * Builds typed question objects from the decoded ContentJson of one ZGDZ question;
 * ZGDZ_QuestionSetParser picks the method by type code and fills the shared fields afterwards.
 * Each method reads only the answer data for its own type, and the choice-based ones share
 * parseQuestionOptions. The methods keep no state, so a fresh instance per call gives the same
 * result.
 */
package elearning.entity.question;

import elearning.entity.BaseComprehendQuestion;
import elearning.entity.BaseEssayQuestion;
import elearning.entity.BaseMultiQuestion;
import elearning.entity.BaseQuestion;
import elearning.entity.BaseQuestionOption;
import elearning.entity.BaseSingleQuestion;
import elearning.entity.BaseYornQuestion;
import elearning.util.ParserJSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 题目解析
 */
public class ZGDZ_QuestionParser {

	public BaseQuestion parseSingleQuestion(JSONObject contentJSONObject)
			throws Exception {
		BaseSingleQuestion baseSingleQuestion = new BaseSingleQuestion();
		// The correct answer is the AnswerId string; options keep their JSON order.
		baseSingleQuestion.correctAnswer = ParserJSONUtil.getString("AnswerId",
				contentJSONObject);
		JSONArray optionJSONArray = contentJSONObject.getJSONArray("Options");
		baseSingleQuestion.options = parseQuestionOptions(optionJSONArray);
		return baseSingleQuestion;
	}

	public BaseMultiQuestion parseMultiQuestion(JSONObject contentJSONObject)
			throws Exception {
		BaseMultiQuestion baseMultiQuestion = new BaseMultiQuestion();
		JSONArray answerJSONArray = contentJSONObject.getJSONArray("Answers");
		// Appends each entry of Answers in order with no separator, so ["A","C"] adds "A" and then
		// "C" to whatever correctAnswer already holds.
		for (int i = 0; i < answerJSONArray.length(); i++) {
			baseMultiQuestion.correctAnswer = baseMultiQuestion.correctAnswer
					+ answerJSONArray.getString(i);
		}
		JSONArray optionJSONArray = contentJSONObject.getJSONArray("Options");
		baseMultiQuestion.options = parseQuestionOptions(optionJSONArray);
		return baseMultiQuestion;
	}

	public ZGDZ_GapFillingQuestion parseGapFillingQuestion(
			JSONObject contentJSONObject) throws Exception {
		ZGDZ_GapFillingQuestion gapFillingQuestion = new ZGDZ_GapFillingQuestion();
		// Each blank becomes one Content; the Content strings of its Answers objects become the
		// accepted answers, so a blank with two answer objects gets an array of length 2.
		JSONArray blankJSONArray = contentJSONObject.getJSONArray("Blanks");
		for (int i = 0; i < blankJSONArray.length(); i++) {
			JSONObject blankJSONObject = blankJSONArray.getJSONObject(i);
			JSONArray answerJSONArray = blankJSONObject
					.getJSONArray("Answers");
			String[] answers = new String[answerJSONArray.length()];
			for (int j = 0; j < answers.length; j++) {
				answers[j] = answerJSONArray.getJSONObject(j).getString(
						"Content");
			}
			// ID is read directly with JSONObject.getString, which throws JSONException when the
			// key is absent.
			String id = blankJSONObject.getString("ID");
			// Content is an inner, non-static class, so it is created through the owning question
			// instance.
			ZGDZ_GapFillingQuestion.Content content = gapFillingQuestion.new Content();
			content.id = id;
			content.answers = answers;
			gapFillingQuestion.contentList.add(content);
		}
		return gapFillingQuestion;
	}

	public ZGDZ_BlankFillingQuestion parseBlankFillingQuestion(
			JSONObject contentJSONObject) throws Exception {
		ZGDZ_BlankFillingQuestion blankFillingQuestion = new ZGDZ_BlankFillingQuestion();
		// The options are shared by every blank and come from OptionGroup.Options; each blank
		// stores only the id of its correct option.
		JSONArray optionJSONArray = contentJSONObject.getJSONObject(
				"OptionGroup").getJSONArray("Options");
		blankFillingQuestion.options = parseQuestionOptions(optionJSONArray);
		JSONArray blankJSONArray = contentJSONObject.getJSONArray("Blanks");
		for (int i = 0; i < blankJSONArray.length(); i++) {
			JSONObject blankJSONObject = blankJSONArray.getJSONObject(i);
			String answerId = ParserJSONUtil.getString("AnswerId",
					blankJSONObject);
			String id = ParserJSONUtil.getString("ID", blankJSONObject);
			ZGDZ_BlankFillingQuestion.Content content = blankFillingQuestion.new Content();
			content.id = id;
			content.answerId = answerId;
			blankFillingQuestion.contentList.add(content);
		}
		return blankFillingQuestion;
	}

	public ZGDZ_ClozeFillingQuestion parseClozeFillingQuestion(
			JSONObject contentJSONObject) throws Exception {
		ZGDZ_ClozeFillingQuestion clozeFillingQuestion = new ZGDZ_ClozeFillingQuestion();
		JSONArray blankJSONArray = contentJSONObject.getJSONArray("Blanks");
		for (int i = 0; i < blankJSONArray.length(); i++) {
			JSONObject blankJSONObject = blankJSONArray.getJSONObject(i);
			ZGDZ_ClozeFillingQuestion.Content content = clozeFillingQuestion.new Content();
			content.id = ParserJSONUtil.getString("ID", blankJSONObject);
			content.answerId = ParserJSONUtil.getString("AnswerId",
					blankJSONObject);
			// Unlike word-choice filling, each cloze blank has its own OptionGroup, so options are
			// parsed per blank.
			content.options = parseQuestionOptions(blankJSONObject.getJSONObject(
					"OptionGroup").getJSONArray("Options"));
			clozeFillingQuestion.contentList.add(content);
		}
		return clozeFillingQuestion;
	}

	public BaseYornQuestion parseJudgementQuestion(JSONObject contentJSONObject)
			throws Exception {
		BaseYornQuestion yornQuestion = new BaseYornQuestion();
		// The boolean Answer is stored as the string "1" for true and "0" for false.
		yornQuestion.correctAnswer = ParserJSONUtil.getBoolean("Answer",
				contentJSONObject) ? "1" : "0";
		return yornQuestion;
	}

	public BaseEssayQuestion parseEssayQuestion(JSONObject contentJSONObject)
			throws Exception {
		BaseEssayQuestion essayQuestion = new BaseEssayQuestion();
		essayQuestion.correctAnswer = ParserJSONUtil.getString("Answer",
				contentJSONObject);
		return essayQuestion;
	}
	
	/**
	 * Content is not read; sub-questions are attached by ZGDZ_QuestionSetParser from the outer
	 * entry's Questions array.
	 */
	public BaseComprehendQuestion parseComprehendQuestion(JSONObject contentJSONObject) throws Exception {
		return new BaseComprehendQuestion();
	}

	// 选择题的备选答案(单选、多选、选词填空)
	private BaseQuestionOption[] parseQuestionOptions(
			JSONArray questionOptionJSONArray) throws Exception {
		// Options are read with the upper-case keys ID and OptionHTML; each ID becomes the label
		// and the HTML the text, in JSON order.
		int length = questionOptionJSONArray.length();
		BaseQuestionOption[] questionOptions = new BaseQuestionOption[length];
		for (int i = 0; i < length; i++) {
			JSONObject questionOptionJSONObject = questionOptionJSONArray
					.getJSONObject(i);
			BaseQuestionOption questionOption = new BaseQuestionOption();
			questionOption.label = ParserJSONUtil.getString("ID",
					questionOptionJSONObject);
			questionOption.text = ParserJSONUtil.getString("OptionHTML",
					questionOptionJSONObject);
			questionOptions[i] = questionOption;
		}
		return questionOptions;
	}

}
