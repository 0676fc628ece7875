/*
 * Turns a JSON array of question groups into one flat array of BaseQuestion objects.
 * parseQuestionGroups hands each group to parseGroup along with the count of questions parsed so
 * far, so order numbers keep counting across groups. parseGroup maps the group's Chinese type
 * label to one of the integer type constants. parseQuestions then builds a subclass for that type,
 * fills in type-specific data such as options, blanks or sub-questions, and sets the fields every
 * question shares. Option labels are read from a key chosen by the question type.
 */
package elearning.entity;

import elearning.entity.question.ZSDX_ClozeFillingQuestion;
import elearning.entity.question.ZSDX_FileUploadQuestion;
import elearning.entity.question.ZSDX_MatchColumnQuestion;
import elearning.util.ParserJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZSDX_QuestionParser {
	public static final int QUESTION_TYPE_SINGLE = 1;
	public static final int QUESTION_TYPE_MULTI = 2;
	public static final int QUESTION_TYPE_YORN = 3;
	public static final int QUESTION_TYPE_ESSAY = 4;
	public static final int QUESTION_TYPE_GAP_FILLING = 5;
	public static final int QUESTION_TYPE_FILE_UPLOAD = 6;
	public static final int QUESTION_TYPE_CLOZE_FILLING = 7;
	public static final int QUESTION_TYPE_MATCH_COLUMN = 8;

	/**
	 * Concatenates the questions of every group in input order. For example, if the first group
	 * holds 3 questions, the second group receives startOrder 3, so its questions get orders 4, 5
	 * and so on. A malformed group throws out of the whole call and returns nothing partial.
	 */
	public BaseQuestion[] parseQuestionGroups(JSONArray jsonArray)
			throws Exception {
		List<BaseQuestion> questions = new ArrayList<BaseQuestion>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject group = jsonArray.getJSONObject(i);
			BaseQuestion result[] = parseGroup(group, questions.size());
			for (BaseQuestion question : result) {
				questions.add(question);
			}
		}
		return questions.toArray(new BaseQuestion[questions.size()]);
	}

	/**
	 * Reads the group's "Sequence" value, which each of its questions later stores as "ExamId". A
	 * type label that matches none of the branches leaves questionType at 0, so its questions are
	 * built as plain BaseQuestion objects carrying only the shared fields.
	 */
	public BaseQuestion[] parseGroup(JSONObject group, int startOrder)
			throws Exception {
		String perfixId = group.getString("Sequence");
		String typeString = group.getString("Type");
		int questionType = 0;
		if (typeString.equals("单选题")) {
			questionType = QUESTION_TYPE_SINGLE;
		} else if (typeString.equals("多选题")) {
			questionType = QUESTION_TYPE_MULTI;
		} else if (typeString.equals("判断题")) {
			questionType = QUESTION_TYPE_YORN;
		} else if (typeString.equals("填空题")) {
			questionType = QUESTION_TYPE_GAP_FILLING;
		} else if (typeString.equals("文字描述题")) {
			questionType = QUESTION_TYPE_ESSAY;
		} else if (typeString.equals("文件描述题")) {
			questionType = QUESTION_TYPE_FILE_UPLOAD;
		} else if (typeString.equals("选词填空")) {
			questionType = QUESTION_TYPE_CLOZE_FILLING;
		} else if (typeString.equals("连线题")) {
			questionType = QUESTION_TYPE_MATCH_COLUMN;
		}

		// Uses getJSONArray, so a group without "Questions" throws rather than yielding an empty
		// result.
		JSONArray jsonArray = group.getJSONArray("Questions");
		return parseQuestions(startOrder, jsonArray, questionType, perfixId);
	}

	/**
	 * The returned array has one element per input entry, in input order, and every element gets
	 * the same type and ExamId.
	 */
	public BaseQuestion[] parseQuestions(int startOrder, JSONArray jsonArray,
			int questionType, String perfixId) throws Exception {
		BaseQuestion[] questions = new BaseQuestion[jsonArray.length()];
		for (int i = 0; i < questions.length; i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);

			// This anonymous instance is the fallback for a type that no case handles, such as 0.
			BaseQuestion baseQuestion = new BaseQuestion() {
			};

			switch (questionType) {
			// Each "SubQuestions" entry becomes a Content with its own topic, answer and options.
			// Those options take their labels from "Id" because the cloze type is passed
			// explicitly.
			case ZSDX_QuestionParser.QUESTION_TYPE_CLOZE_FILLING: {
				baseQuestion = new ZSDX_ClozeFillingQuestion();
				baseQuestion.name = "选词填空";

				// 连续选词填空
				JSONArray contentJsonArray = jsonObject
						.getJSONArray("SubQuestions");
				for (int j = 0; j < contentJsonArray.length(); j++) {
					JSONObject contentJsonObject = contentJsonArray
							.getJSONObject(j);
					ZSDX_ClozeFillingQuestion.Content content = ((ZSDX_ClozeFillingQuestion) baseQuestion).new Content();
					// Content ids are 1-based by position, so the first sub-question gets id 1.
					content.id = j + 1;
					content.answerId = ParserJSONUtil.getString("Answer",
							contentJsonObject);
					content.topic = ParserJSONUtil.getString("Topic",
							contentJsonObject);
					// 解析选项
					content.options = parseQuestionOptions(
							QUESTION_TYPE_CLOZE_FILLING,
							contentJsonObject.getJSONArray("Options"));
					((ZSDX_ClozeFillingQuestion) baseQuestion).contentList
							.add(content);
				}
				break;
			}
			// File upload questions carry only the shared fields set after the switch.
			case ZSDX_QuestionParser.QUESTION_TYPE_FILE_UPLOAD:
				baseQuestion = new ZSDX_FileUploadQuestion();
				baseQuestion.name = "文件上传题";
				break;

			case ZSDX_QuestionParser.QUESTION_TYPE_SINGLE: {
				baseQuestion = new BaseSingleQuestion();
				baseQuestion.name = "单选题";
				// Options are optional here; when "Options" is missing or null, the options field
				// is left as constructed.
				if (!jsonObject.isNull("Options")) {
					((BaseSingleQuestion) baseQuestion).options = parseQuestionOptions(jsonObject
							.getJSONArray("Options"));
				}
				break;
			}

			case ZSDX_QuestionParser.QUESTION_TYPE_MULTI: {
				baseQuestion = new BaseMultiQuestion();
				baseQuestion.name = "多选题";
				if (!jsonObject.isNull("Options")) {
					((BaseMultiQuestion) baseQuestion).options = parseQuestionOptions(jsonObject
							.getJSONArray("Options"));
				}
				break;
			}

			case ZSDX_QuestionParser.QUESTION_TYPE_YORN:
				baseQuestion = new BaseYornQuestion();
				baseQuestion.name = "判断题";
				break;

			case ZSDX_QuestionParser.QUESTION_TYPE_ESSAY:
				baseQuestion = new BaseEssayQuestion();
				baseQuestion.name = "简答题";
				break;

			// "BlankList" is required. Each blank records only its position and its
			// "CorrectContent" answer.
			case ZSDX_QuestionParser.QUESTION_TYPE_GAP_FILLING: {
				baseQuestion = new BaseGapFillingQuestion();
				baseQuestion.name = "填空题";
				JSONArray blankJsonArray = jsonObject
						.getJSONArray("BlankList");
				for (int j = 0; j < blankJsonArray.length(); j++) {
					JSONObject blankJsonObject = blankJsonArray
							.getJSONObject(j);
					BaseGapFillingQuestion.BlankContent blankContent = ((BaseGapFillingQuestion) baseQuestion).new BlankContent();
					// Evaluated left to right, so j=0 gives 1 + "" = "1"; blank ids are 1-based
					// strings.
					blankContent.id = j + 1 + "";
					blankContent.answer = ParserJSONUtil.getString(
							"CorrectContent", blankJsonObject);
					((BaseGapFillingQuestion) baseQuestion).contentList
							.add(blankContent);
				}

				break;
			}
			// Top-level "Options" go through the overload that reads "Label", while each
			// sub-question's own "Options" are stored as subOptions labelled from "Id".
			case ZSDX_QuestionParser.QUESTION_TYPE_MATCH_COLUMN: {
				baseQuestion = new ZSDX_MatchColumnQuestion();
				baseQuestion.name = "连线题";
				if (!jsonObject.isNull("Options")) {
					((ZSDX_MatchColumnQuestion) baseQuestion).options = parseQuestionOptions(jsonObject
							.getJSONArray("Options"));
				}
				JSONArray matchColumnJsonArray = jsonObject
						.getJSONArray("SubQuestions");
				for (int j = 0; j < matchColumnJsonArray.length(); j++) {
					JSONObject contentJsonObject = matchColumnJsonArray
							.getJSONObject(j);
					ZSDX_MatchColumnQuestion.Content content = ((ZSDX_MatchColumnQuestion) baseQuestion).new Content();
					content.id = j + 1;
					content.answerId = ParserJSONUtil.getString("Answer",
							contentJsonObject);
					content.topic = ParserJSONUtil.getString("Topic",
							contentJsonObject);
					// 解析选项
					content.subOptions = parseQuestionOptions(
							ZSDX_QuestionParser.QUESTION_TYPE_MATCH_COLUMN,
							contentJsonObject.getJSONArray("Options"));
					((ZSDX_MatchColumnQuestion) baseQuestion).contentList
							.add(content);
				}
				break;
			}
			}

			// Shared fields are set after the switch so that they land on whichever instance the
			// switch created.
			baseQuestion.setData("ExamId", perfixId);
			// Order is 1-based and continues from startOrder: with startOrder 3, the first entry
			// (i=0) gets order 4.
			baseQuestion.order = startOrder + i + 1;
			baseQuestion.type = questionType;
			baseQuestion.id = ParserJSONUtil.getString("Sequence", jsonObject);
			baseQuestion.score = ParserJSONUtil.getDouble("Score", jsonObject);
			// Commas are stripped from the answer, so "A,B,C" is stored as "ABC".
			baseQuestion.correctAnswer = ParserJSONUtil.getString("Answer",
					jsonObject).replaceAll(",", "");
			baseQuestion.subject = ParserJSONUtil.getString("Topic", jsonObject);
			baseQuestion.setData("studentAnswerId",
					ParserJSONUtil.getString("studentAnswerId", jsonObject));
			questions[i] = baseQuestion;
		}

		return questions;
	}

	/**
	 *
	 * @param questionType
	 *            题目类型
	 */
	private BaseQuestionOption[] parseQuestionOptions(int questionType,
			JSONArray jsonArray) throws Exception {
		// Returns null for a null array. The text comes from "Content" in every case, but the
		// label source depends on type: cloze and match column read "Id", 0 reads "Label", and any
		// other type leaves the label unset.
		BaseQuestionOption[] options;
		if (jsonArray == null) {
			options = null;
		} else {
			options = new BaseQuestionOption[jsonArray.length()];
			for (int i = 0; i < options.length; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				BaseQuestionOption option = new BaseQuestionOption();
				switch (questionType) {
				case QUESTION_TYPE_CLOZE_FILLING:
					option.label = ParserJSONUtil.getString("Id", jsonObject);;
					break;
				case QUESTION_TYPE_MATCH_COLUMN:
					option.label = ParserJSONUtil.getString("Id", jsonObject);
					break;
				case 0:
					option.label = ParserJSONUtil.getString("Label", jsonObject);
					break;
				default:
					break;
				}
				option.text = ParserJSONUtil.getString("Content", jsonObject);
				options[i] = option;
			}
		}
		return options;
	}

	/**
	 * Passes type 0 so labels come from "Label". The single choice, multiple choice and top-level
	 * match column options use this overload.
	 */
	private BaseQuestionOption[] parseQuestionOptions(JSONArray jsonArray)
			throws Exception {
		return parseQuestionOptions(0, jsonArray);
	}
}
