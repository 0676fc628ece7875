/*
 * Turns the server's question-group JSON into a flat array of BaseQuestion objects.
 * parseQuestionGroups walks the groups in order, and parseGroup maps each group's Type label to
 * one of four type constants. parseQuestions builds one typed question per element and numbers
 * them continuously across groups. Comprehension questions get their sub-questions from
 * parseCompreh and add the sub-question scores to the parent. A missing required field throws and
 * aborts the whole parse.
 */
package elearning.entity;

import elearning.util.ParserJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QSXT_QuestionParser {

	/**
	 * The cache managers switch on these type codes to choose how answers are stored and uploaded.
	 */
	public static final int QUESTION_TYPE_SINGLE	= 1;
	public static final int QUESTION_TYPE_MULTI		= 2;
	public static final int QUESTION_TYPE_ESSAY		= 3;
	public static final int QUESTION_TYPE_COMPREH	= 4;
	
	public BaseQuestion[] parseQuestionGroups(JSONArray groupArray) throws Exception {
		List<BaseQuestion> resultList = new ArrayList<BaseQuestion>();
		for (int i = 0; i < groupArray.length(); i++) {
			JSONObject groupObject = groupArray.getJSONObject(i);
			// Passing the running count as startOrder keeps numbering continuous. A first group of
			// 3 questions gets orders 1 to 3, and the next group starts at 4.
			BaseQuestion[] questions = parseGroup(groupObject, resultList.size());
			for(BaseQuestion question : questions){
				resultList.add(question);
			}
		}
		return resultList.toArray(new BaseQuestion[resultList.size()]);
	}
	
	public BaseQuestion[] parseGroup(JSONObject jsonObject, int startOrder)	throws Exception {
		
		String perfixId = jsonObject.getString("Sequence"); 
		String typeString = jsonObject.getString("Type");
		// A Type label that matches none of the four branches leaves the type at 0.
		int questionType = 0 ;
		if(typeString.equals("单选题")){
			questionType = QUESTION_TYPE_SINGLE;
		}else if(typeString.equals("多选题")){
			questionType = QUESTION_TYPE_MULTI;
		}else if(typeString.equals("问答题")){
			questionType = QUESTION_TYPE_ESSAY;
		}else if(typeString.equals("阅读理解")){
			questionType = QUESTION_TYPE_COMPREH;
		}
		
		JSONArray questionArray = jsonObject.getJSONArray("Questions");
		return parseQuestions(startOrder, questionArray, questionType, perfixId) ;
	}
	
	public BaseQuestion[] parseQuestions(int startOrder, JSONArray questionArray, int questionType, String perfixId) throws Exception {
		BaseQuestion[] questions = new BaseQuestion[questionArray.length()];
		for (int i = 0; i < questions.length; i++) {
			JSONObject jsonObject = questionArray.getJSONObject(i);
			// This placeholder is kept when the type is 0, which matches no case below, so such a
			// question stays a bare BaseQuestion with type 0.
			BaseQuestion question = new BaseQuestion() {
			} ;
			switch (questionType) {
			case QUESTION_TYPE_SINGLE:
				BaseSingleQuestion singleQuestion = new BaseSingleQuestion();
				singleQuestion.name = "单选题";
				// Options may be null in the JSON; in that case options is left unset.
				if (!jsonObject.isNull("Options"))
					singleQuestion.options = parseQuestionOptions(jsonObject.getJSONArray("Options"));
				question = singleQuestion;
				break;
			case QUESTION_TYPE_MULTI:
				BaseMultiQuestion multiQuestion = new BaseMultiQuestion();
				multiQuestion.name = "多选题";
				if (!jsonObject.isNull("Options"))
					multiQuestion.options = parseQuestionOptions(jsonObject.getJSONArray("Options"));
				question = multiQuestion;
				break;
			case QUESTION_TYPE_ESSAY:
				BaseEssayQuestion essayQuestion = new BaseEssayQuestion();
				essayQuestion.name = "问答题";
				question = essayQuestion;
				break;
			case QUESTION_TYPE_COMPREH:
				BaseComprehendQuestion comprehQuestion = new BaseComprehendQuestion();
				comprehQuestion.name = "阅读理解";
				question = comprehQuestion;
				break;
			}
			
			question.order = startOrder + i + 1 ;
			question.type = questionType ;
			question.id = ParserJSONUtil.getString("QuestionId", jsonObject);
			// Score and StudentScore are read as doubles here, while sub-question scores are read
			// as integers.
			question.score = ParserJSONUtil.getDouble("Score", jsonObject);
			
			/*Teacher打分*/
			question.tokenScore = ParserJSONUtil.getDouble("StudentScore", jsonObject);
			
			question.correctAnswer = ParserJSONUtil.getString("Answer", jsonObject).trim();
			question.subject = ParserJSONUtil.getString("Topic", jsonObject); 
			question.studentAnswer = ParserJSONUtil.getString("StudentAnswer", jsonObject);
			question.studentAnswerId = ParserJSONUtil.getString("StudentAnswerId", jsonObject);
			
			// A multi-choice answer arrives as one comma-separated string and is split into the
			// question's selections.
			if(question.type == QUESTION_TYPE_MULTI && !question.studentAnswer.equals("") && question.studentAnswer != null){
				((BaseMultiQuestion)question).setStudentAnswerWithSign(question.studentAnswer, ",");
			}
			
			if (question.type == QUESTION_TYPE_COMPREH) {
				BaseComprehendQuestion comprehQuestion = (BaseComprehendQuestion) question ;
				// SubQuestions is required, and a missing array fails the whole parse. The
				// parent's own Score is kept and each sub-score is added, so 0 plus sub-scores 2
				// and 3 gives 5.
				comprehQuestion.questions = parseCompreh(comprehQuestion, jsonObject.getJSONArray("SubQuestions"));
				for(BaseQuestion comprehSubQuestion : comprehQuestion.questions){
					comprehQuestion.score += comprehSubQuestion.score ;
				}
			}
			questions[i] = question;
		}
		return questions;
	}

	private BaseQuestionOption[] parseQuestionOptions(JSONArray optionArray) throws Exception {
		
		BaseQuestionOption[] options = null;
		// A null array gives null options rather than an empty array.
		if (optionArray == null)
			return options;
		options = new BaseQuestionOption[optionArray.length()];
		for (int i = 0; i < options.length; i++) {
			JSONObject optionObject = optionArray.getJSONObject(i);
			BaseQuestionOption option = new BaseQuestionOption();

			option.label = ParserJSONUtil.getString("Label", optionObject);
			option.text = ParserJSONUtil.getString("Content", optionObject);
			options[i] = option;
		}
		return options;
	}

	private BaseQuestion[] parseCompreh(BaseComprehendQuestion parentQuestion,
			JSONArray subQuestionsArray) throws Exception {
		
		BaseSingleQuestion[] subQuestions = new BaseSingleQuestion[subQuestionsArray
				.length()];
		// Sub-question order restarts at 1 within each comprehension question. Each sub-question
		// is typed QUESTION_TYPE_SINGLE, so the cache managers store and upload it as a
		// single-choice answer.
		for (int j = 0; j < subQuestions.length; j++) {
			JSONObject subQuestionObject = subQuestionsArray.getJSONObject(j);
			BaseSingleQuestion subQuestion = new BaseSingleQuestion();
			subQuestion.order = j + 1;
			subQuestion.id = ParserJSONUtil.getString("QuestionId",
					subQuestionObject);
			subQuestion.score = ParserJSONUtil
					.getInt("Score", subQuestionObject);
			subQuestion.type = QUESTION_TYPE_SINGLE ;
			subQuestion.name = "单选";
			subQuestion.subject = ParserJSONUtil.getString("Topic",
					subQuestionObject);
			subQuestion.correctAnswer = ParserJSONUtil.getString("Answer",
					subQuestionObject);
			subQuestion.studentAnswer = ParserJSONUtil.getString(
					"StudentAnswer", subQuestionObject);
			subQuestion.studentAnswerId = ParserJSONUtil.getString(
					"StudentAnswerId", subQuestionObject);
			// Options is required for sub-questions, and a missing or null array throws.
			subQuestion.options = parseQuestionOptions(subQuestionObject
					.getJSONArray("Options"));
			subQuestions[j] = subQuestion;
		}
		return subQuestions;
	}
}
