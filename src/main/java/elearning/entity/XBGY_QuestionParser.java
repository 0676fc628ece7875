/*
 * Builds typed question objects from a JSON array whose entries carry a questionType.
 * parseQuestions picks the question class by type and fills type-specific parts such as options or
 * nested sub-questions. It then sets the fields that all types share. Comprehension questions call
 * parseQuestions again on their subQuestionInfos, so nesting is handled by recursion. Any JSON
 * error is thrown to the caller.
 */
package elearning.entity;

import elearning.util.ParserJSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class XBGY_QuestionParser {

    /**
     * 单选题
     */
    public static final int QUESTION_TYPE_SINGLE = 1;
    /**
     * 多选题
     */
    public static final int QUESTION_TYPE_MULTI = 2;
    /**
     * 问答题
     */
    public static final int QUESTION_TYPE_ESSAY = 3;
    /**
     * 阅读理解
     */
    public static final int QUESTION_TYPE_COMPREH = 4;

    public XBGY_QuestionParser() {

    }

    public BaseQuestion[] parseQuestions(JSONArray jsonArray) throws Exception {
        BaseQuestion[] results = new BaseQuestion[jsonArray.length()];
        for (int i = 0; i < results.length; i++) {

            JSONObject jsonObject = jsonArray.getJSONObject(i);
            BaseQuestion item = null;

            // Only the four QUESTION_TYPE values create an item; the shared fields below are set
            // on whatever the switch produced.
            int type = ParserJSONUtil.getInt("questionType", jsonObject);
            switch (type) {

                case QUESTION_TYPE_SINGLE: {
                    item = new BaseSingleQuestion();
                    item.name = "单选题";
                    // Options are optional here; without them the options field is left unset.
                    if (!jsonObject.isNull("options")) {
                        JSONArray jsonArray2 = jsonObject.getJSONArray("options");
                        ((BaseSingleQuestion) item).options = parseQuestionOptions(jsonArray2);
                    }
                    break;
                }
                case QUESTION_TYPE_MULTI: {
                    item = new BaseMultiQuestion();
                    item.name = "多选题";
                    BaseMultiQuestion question_multi = (BaseMultiQuestion) item;

                    // The trimmed answer goes through setStudentAnswer before the options are
                    // read; the plain studentAnswer field is set again below for every type.
                    String studentAnswer = ParserJSONUtil.getString("studentAnswer", jsonObject);
                    studentAnswer = studentAnswer.trim();
                    question_multi.setStudentAnswer(studentAnswer);

                    if (!jsonObject.isNull("options")) {
                        JSONArray jsonArray2 = jsonObject.getJSONArray("options");
                        question_multi.options = parseQuestionOptions(jsonArray2);
                    }
                    break;
                }
                case QUESTION_TYPE_ESSAY: {
                    item = new BaseEssayQuestion();
                    item.name = "简答题";
                    break;
                }
                case QUESTION_TYPE_COMPREH: {
                    item = new BaseComprehendQuestion();
                    // Unlike options, subQuestionInfos is required: getJSONArray throws if it is
                    // missing.
                    JSONArray jsonArray2 = jsonObject.getJSONArray("subQuestionInfos");
                    ((BaseComprehendQuestion) item).questions = parseQuestions(jsonArray2);
                    item.name = "阅读理解";
                    break;
                }
            }

            item.type = type;
            item.id = ParserJSONUtil.getString("quizQuestionId", jsonObject);
            item.score = ParserJSONUtil.getDouble("questionScore", jsonObject);
            item.tokenScore = ParserJSONUtil.getDouble("studentScore", jsonObject);
            // Order is the 1-based position in this array, so the sub-questions of a comprehension
            // question restart at 1.
            item.order = i + 1;
            item.studentAnswer = ParserJSONUtil.getString("studentAnswer", jsonObject);
            item.studentAnswer = item.studentAnswer.trim();
            item.correctAnswer = ParserJSONUtil.getString("questionAnswer", jsonObject);
            // Commas are stripped from the correct answer, so "A,B,C" becomes "ABC".
            item.correctAnswer = item.correctAnswer.replaceAll(",", "");

            item.answerTips = ParserJSONUtil.getString("analysis", jsonObject);
            item.subject = ParserJSONUtil.getString("description", jsonObject);
            // studentAnswerId is kept in the item's data bag rather than in a field.
            item.setData("studentAnswerId", ParserJSONUtil.getString("studentAnswerId", jsonObject));

            results[i] = item;
        }

        return results;
    }

    private BaseQuestionOption[] parseQuestionOptions(JSONArray jsonArray2) throws Exception {
        // A null array gives null; otherwise each option takes its label and takes its description
        // as text.
        if (jsonArray2 == null) {
            return null;
        }

        BaseQuestionOption[] options2 = new BaseQuestionOption[jsonArray2.length()];
        for (int j = 0; j < options2.length; j++) {
            JSONObject jsonObject2 = jsonArray2.getJSONObject(j);

            BaseQuestionOption answer = new BaseQuestionOption();

            String label = ParserJSONUtil.getString("label", jsonObject2);
            answer.label = label;
            String text = ParserJSONUtil.getString("description", jsonObject2);
            answer.text = text;
            options2[j] = answer;
        }
        return options2;
    }
}
