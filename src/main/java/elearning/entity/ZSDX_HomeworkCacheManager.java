/*
 * Keeps a student's in-progress answers in a key-value cache keyed by each question's order
 * number, restores them onto parsed questions, and submits them. save turns each question type
 * into a stored string, and getCache parses that string back onto the matching question objects.
 * uploadContent builds the submission from those cached strings, posts it, and passes the server's
 * graded reply through parser and getCache before clearing the cache. The get, save, delete and
 * clear calls on the cache come from the base class.
 */
package elearning.entity;

import android.content.Context;

import elearning.App;
import elearning.conn.ZSDXHomeworkUrlHelper;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.entity.question.ZSDX_ClozeFillingQuestion;
import elearning.entity.question.ZSDX_MatchColumnQuestion;
import elearning.util.ParserJSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZSDX_HomeworkCacheManager extends BaseHomeworkCacheManager
{
	/**
	 * Exercise type fixed by the subclass (1 for the KCZY variant); in this class it is used only
	 * as the upload's Type field.
	 */
	private int type;

	public ZSDX_HomeworkCacheManager(Context context, String bigId, String smallId, int type)
	{
		super(context, bigId, smallId);

		this.type = type;
	}

	/**
	 * Restores cached answers onto each question by its order number; a cached empty string means
	 * nothing was stored, and that question keeps its parsed state.
	 */
	@Override
	public BaseHomeworkContent getCache(BaseHomeworkContent content)
	{
		// A malformed cache entry throws out of the whole loop, so later questions stay
		// unrestored, yet content is still returned.
		try
		{
			for (int i = 0; i < content.questions.length; i++)
			{
				BaseQuestion question = content.questions[i];

				String cache = get(question.order + "");
				if (!cache.equals(""))
				{
					switch (question.type)
					{
					case ZSDX_QuestionParser.QUESTION_TYPE_MULTI:
						BaseMultiQuestion multiQuestion = (BaseMultiQuestion) question;
						// Multi-choice answers are cached as a plain JSON array, not inside a
						// Value object.
						multiQuestion.setStudentAnswer(new JSONArray(cache));
						break;
					case ZSDX_QuestionParser.QUESTION_TYPE_GAP_FILLING:
						BaseGapFillingQuestion gapFillingQuestion = (BaseGapFillingQuestion) question;

						JSONArray gapFillingQuestionJsonArray = new JSONObject(cache).getJSONArray("Value");

						for (int k = 0; k < gapFillingQuestionJsonArray.length(); k++)
						{
							JSONObject gapFillingQustionJsonObject = gapFillingQuestionJsonArray.getJSONObject(k);
							// save writes SubId as a number, and getString returns its text form,
							// so a stored 3 is looked up as "3".
							String subId = gapFillingQustionJsonObject.getString("SubId");

							// Entries whose SubId matches no blank are skipped.
							BaseGapFillingQuestion.BlankContent blankContent = gapFillingQuestion.getContentById(subId);
							if (blankContent != null)
							{
								blankContent.selectedAnswer = gapFillingQustionJsonObject.getString("StudentAnswer");
							}
						}

						break;
					case ZSDX_QuestionParser.QUESTION_TYPE_CLOZE_FILLING:
						ZSDX_ClozeFillingQuestion clozeFillingQuestion = (ZSDX_ClozeFillingQuestion) question;

						JSONArray clozeFillingQuestionValueJsonArray = new JSONObject(cache).getJSONArray("Value");

						for (int k = 0; k < clozeFillingQuestionValueJsonArray.length(); k++)
						{
							JSONObject clozeItemObject = clozeFillingQuestionValueJsonArray.getJSONObject(k);
							// Cloze and match entries read SubId back as an integer for
							// getContentById.
							int id = clozeItemObject.getInt("SubId");

							ZSDX_ClozeFillingQuestion.Content clozeContent = clozeFillingQuestion.getContentById(id);
							if (clozeContent != null)
							{
								clozeContent.selectedId = clozeItemObject.getString("StudentAnswer");
							}
						}

						break;
					case ZSDX_QuestionParser.QUESTION_TYPE_MATCH_COLUMN:
						ZSDX_MatchColumnQuestion matchColumnQuestion = (ZSDX_MatchColumnQuestion) question;

						JSONArray matchColumnQuestionValueJsonArray = new JSONObject(cache).getJSONArray("Value");

						for (int k = 0; k < matchColumnQuestionValueJsonArray.length(); k++)
						{
							JSONObject matchItemObject = matchColumnQuestionValueJsonArray.getJSONObject(k);
							int id = matchItemObject.getInt("SubId");

							ZSDX_MatchColumnQuestion.Content matchContent = matchColumnQuestion.getContentById(id);
							if (matchContent != null)
							{
								matchContent.selectedId = matchItemObject.getString("StudentAnswer");
							}
						}

						break;
					default:
						// Any other type keeps the raw cached text as its answer.
						question.studentAnswer = cache;
						break;
					}
				}
			}

			return content;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return content;
	}

	/**
	 * Writes the question's current answer under its order number, then runs the base save, even
	 * after a JSON error.
	 */
	@Override
	public void save(BaseQuestion question)
	{
		JSONObject studentAnswerJSONObject = new JSONObject();

		try
		{
			switch (question.type)
			{
			case ZSDX_QuestionParser.QUESTION_TYPE_MULTI:
				BaseMultiQuestion multiQuestion = (BaseMultiQuestion) question;

				// An empty selection removes the entry, so getCache and uploadContent treat the
				// question as unanswered.
				if (multiQuestion.studentAnswers.size() != 0)
				{
					save(question.order + "", multiQuestion.getStudentAnswerCacheJsonArray().toString());
				}
				else
				{
					delete(question.order + "");
				}

				break;
			case ZSDX_QuestionParser.QUESTION_TYPE_GAP_FILLING:
				JSONArray gapFillingQuestionValueJsonArray = new JSONArray();

				BaseGapFillingQuestion gapFillingQuestion = (BaseGapFillingQuestion) question;

				for (int k = 0; k < gapFillingQuestion.contentList.size(); k++)
				{
					BaseGapFillingQuestion.BlankContent content = gapFillingQuestion.contentList.get(k);

					// Only filled blanks are stored, in the shape uploadContent forwards
					// unchanged: blank "2" answered "x" on question 5 becomes {SubId:2,
					// StudentAnswer:"x", Id:5, Type:1}.
					if (!content.selectedAnswer.equals(""))
					{
						JSONObject blankItemObject = new JSONObject();

						// A non-numeric blank id makes parseInt throw, which skips this cache
						// write while the base save still runs.
						blankItemObject.put("SubId", Integer.parseInt(content.id));
						blankItemObject.put("StudentAnswer", content.selectedAnswer);
						blankItemObject.put("Id", question.order);
						blankItemObject.put("Type", 1);

						gapFillingQuestionValueJsonArray.put(blankItemObject);
					}
				}

				// The object is saved even when nothing is filled, so an empty question keeps an
				// entry with an empty Value array instead of being deleted.
				studentAnswerJSONObject.put("Value", gapFillingQuestionValueJsonArray);

				if (studentAnswerJSONObject != null)
				{
					save(question.order + "", studentAnswerJSONObject.toString());
				}

				break;
			case ZSDX_QuestionParser.QUESTION_TYPE_CLOZE_FILLING:
				JSONArray clozeFillingQuestionValueJsonArray = new JSONArray();

				ZSDX_ClozeFillingQuestion clozeFillingQuestion = (ZSDX_ClozeFillingQuestion) question;

				for (int k = 0; k < clozeFillingQuestion.contentList.size(); k++)
				{
					ZSDX_ClozeFillingQuestion.Content content = clozeFillingQuestion.contentList.get(k);

					// Same rule as gap filling: unanswered items are left out and the rest use the
					// forwarded shape.
					if (!content.selectedId.equals(""))
					{
						JSONObject clozeItemObject = new JSONObject();

						clozeItemObject.put("SubId", content.id);
						clozeItemObject.put("StudentAnswer", content.selectedId);
						clozeItemObject.put("Id", question.order);
						clozeItemObject.put("Type", 1);

						clozeFillingQuestionValueJsonArray.put(clozeItemObject);
					}
				}

				studentAnswerJSONObject.put("Value", clozeFillingQuestionValueJsonArray);

				if (studentAnswerJSONObject != null)
				{
					save(question.order + "", studentAnswerJSONObject.toString());
				}

				break;
			case ZSDX_QuestionParser.QUESTION_TYPE_MATCH_COLUMN:
				JSONArray matchColumnQuestionValueJsonArray = new JSONArray();

				ZSDX_MatchColumnQuestion matchColumnQuestion = (ZSDX_MatchColumnQuestion) question;

				for (int k = 0; k < matchColumnQuestion.contentList.size(); k++)
				{
					ZSDX_MatchColumnQuestion.Content content = matchColumnQuestion.contentList.get(k);

					if (!content.selectedId.equals(""))
					{
						JSONObject matchItemObject = new JSONObject();

						matchItemObject.put("SubId", content.id);
						matchItemObject.put("StudentAnswer", content.selectedId);
						matchItemObject.put("Id", question.order);
						matchItemObject.put("Type", 1);

						matchColumnQuestionValueJsonArray.put(matchItemObject);
					}
				}

				studentAnswerJSONObject.put("Value", matchColumnQuestionValueJsonArray);

				if (studentAnswerJSONObject != null)
				{
					save(question.order + "", studentAnswerJSONObject.toString());
				}

				break;
			default:
				// Null or empty answers are not cached, and any earlier cached value is deleted.
				if (question.studentAnswer != null && !question.studentAnswer.equals(""))
				{
					save(question.order + "", question.studentAnswer);
				}
				else
				{
					delete(question.order + "");
				}
				break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		super.save(question);
	}

	/**
	 * Submits the cached answers and, on success, returns the homework with its answer set to the
	 * graded content; null means logged out, a failed request or any error.
	 */
	@Override
	public BaseHomework uploadContent(BaseHomework homework)
	{
		if (App.isLogout())
		{
			return null;
		}

		try
		{
			JSONObject result = new JSONObject();
			JSONArray questions = new JSONArray();

			// Type here is this manager's exercise type, not a question type.
			result.put("SessionKey", App.user.getUFSSesstionKey());
			result.put("ExerciseId", homework.id);
			result.put("Type", type);

			for (int i = 0; i < homework.content.questions.length; i++)
			{
				BaseQuestion question = homework.content.questions[i];

				JSONObject questionItem = new JSONObject();
				String wholeStudnetAnswer = get(question.order + "");

				// Questions with no cache entry are left out of the submission.
				if (!wholeStudnetAnswer.equals(""))
				{
					switch (question.type)
					{
					case ZSDX_QuestionParser.QUESTION_TYPE_MULTI:
						BaseMultiQuestion multiQuestion = (BaseMultiQuestion) question;

						// Multi answers come from the live studentAnswers list, one Type 0 item
						// per choice; the cache only decides inclusion. Example: order 4 with A
						// and C selected gives two items with Id 4.
						for (String sa : multiQuestion.studentAnswers)
						{
							JSONObject listItem = new JSONObject();

							listItem.put("Id", question.order);
							listItem.put("StudentAnswer", sa);
							listItem.put("Type", 0);

							questions.put(listItem);
						}

						// FileUploadType is set only when some question contributes, so a
						// submission with nothing cached omits it.
						result.put("FileUploadType", false);

						break;
					case ZSDX_QuestionParser.QUESTION_TYPE_GAP_FILLING:
					case ZSDX_QuestionParser.QUESTION_TYPE_CLOZE_FILLING:
					case ZSDX_QuestionParser.QUESTION_TYPE_MATCH_COLUMN:
						// The three fill-style types share this branch because save stored them in
						// the same Value shape; items are copied as is, keeping Type 1.
						JSONObject gapFillingQuestionJSONObject = new JSONObject(wholeStudnetAnswer);

						JSONArray gapFillingQuestionValueJsonArray = gapFillingQuestionJSONObject.getJSONArray("Value");

						for (int j = 0; j < gapFillingQuestionValueJsonArray.length(); j++)
						{
							Object listItem = gapFillingQuestionValueJsonArray.get(j);
							questions.put(listItem);
						}

						result.put("FileUploadType", false);

						break;
					// Single, yes/no and essay answers go out as one item holding the cached text;
					// any type not listed is skipped even if cached.
					case ZSDX_QuestionParser.QUESTION_TYPE_SINGLE:
					case ZSDX_QuestionParser.QUESTION_TYPE_YORN:
					case ZSDX_QuestionParser.QUESTION_TYPE_ESSAY:
						JSONObject listItem = new JSONObject();

						String studentAnswer = wholeStudnetAnswer;

						listItem.put("Id", question.order);
						listItem.put("StudentAnswer", studentAnswer);
						listItem.put("Type", 0);

						questions.put(listItem);

						result.put("FileUploadType", false);

						break;
					}
				}
			}

			result.put("Questions", questions);

			ResponseInfo responseInfo = CSInteraction.getInstance().post(ZSDXHomeworkUrlHelper.getUploadExamAnswersUrl(), new CSParams(CSParams.ParamType.JSON, result.toString()));

			if (responseInfo.isResponseOK())
			{
				// getCache runs before clear so the graded content is filled from the still-cached
				// answers; if parsing returned null, getCache's own catch yields null here.
				homework.answer = getCache(parser(responseInfo.responseString));
				clear();

				return homework;
			}

			return null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Reads the graded reply: the score from Data.GetScore and the exam from Data.Answers; returns
	 * null on any JSON error and leaves questions unset when QuestionGroups is absent or null.
	 */
	private BaseHomeworkContent parser(String responseString)
	{
		BaseHomeworkContent examContent = new BaseHomeworkContent();

		try
		{
			JSONObject data = new JSONObject(responseString).getJSONObject("Data");
			JSONObject jsonObject = data.getJSONObject("Answers");

			examContent.latestScore = ParserJSONUtil.getString("GetScore", data);

			examContent.id = ParserJSONUtil.getString("Id", jsonObject);
			examContent.title = ParserJSONUtil.getString("Name", jsonObject);

			if (jsonObject.has("QuestionGroups") && !jsonObject.isNull("QuestionGroups"))
			{
				examContent.questions = new ZSDX_QuestionParser().parseQuestionGroups(jsonObject.getJSONArray("QuestionGroups"));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();

			return null;
		}

		return examContent;
	}
}
