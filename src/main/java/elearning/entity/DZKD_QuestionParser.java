/*
 * Turns the homework data array into questions, keeping index k of the result for item k of the
 * input. Only types 3 and 4 become questions; items of other types leave a null slot, which the
 * cache manager skips. Any exception discards the whole array and returns null.
 */
package elearning.entity;

import elearning.util.ParserJSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class DZKD_QuestionParser {
    
    /**
     * Type codes as sent in each item's type field; the cache and content code compare against
     * them.
     */
    public final static int QUESTION_TYPE_SINGLE = 3;
    public final static int QUESTION_TYPE_MULTI = 4;

    public BaseQuestion[] parse(JSONArray parentJSON) {
        BaseQuestion[] questions = null;
        try {
            questions = new BaseQuestion[parentJSON.length()];
            for (int k = 0; k < parentJSON.length(); k++) {
                JSONObject itemJSON = parentJSON.getJSONObject(k);
                
                BaseQuestion question = null;
                int type = ParserJSONUtil.getInt("type", itemJSON);
                switch (type) {
                case QUESTION_TYPE_SINGLE:
                    question = new BaseSingleQuestion();
                    ((BaseSingleQuestion)question).options = parseOptions(itemJSON.getJSONArray("options"));
                    question.name = "单选题";
                    break;
                case QUESTION_TYPE_MULTI:
                    question = new BaseMultiQuestion();
                    ((BaseMultiQuestion)question).options = parseOptions(itemJSON.getJSONArray("options"));
                    question.name = "多选题";
                    break;
                default:
                    break;
                }
                
                // order is k + 1, so it counts the skipped items too; e.g. a single-choice item
                // after one unknown item gets order 2.
                if(question == null) continue;
                question.type = type;
                question.subject = ParserJSONUtil.getString("itemContent", itemJSON);
                question.id = ParserJSONUtil.getString("itemId", itemJSON);
                question.score= ParserJSONUtil.getInt("score", itemJSON);
                question.order = (k + 1);
                // key_list is kept as extra data because upload sends answers under this key.
                question.setData("key_list", ParserJSONUtil.getString("key_list", itemJSON));
                // Spaces are stripped from the correct answer, e.g. "A C" becomes "AC".
                question.correctAnswer = ParserJSONUtil.getString("key", itemJSON).replaceAll(" ", "");
                questions[k] = question;
            }
        } catch (Exception e) {
            e.printStackTrace();
            questions = null;
        }
        return questions;
    }
    
    private BaseQuestionOption[] parseOptions(JSONArray ary) {
        BaseQuestionOption[] options = null;
        try {
            options = new BaseQuestionOption[ary.length()];
            for(int i = 0;i < options.length;i++) {
                JSONObject option = ary.getJSONObject(i);
                BaseQuestionOption baseQuestionOption = new BaseQuestionOption();
                // Labels are trimmed; option text is kept as sent.
                baseQuestionOption.label = ParserJSONUtil.getString("name", option).trim();
                baseQuestionOption.text = ParserJSONUtil.getString("value", option);
                options[i] = baseQuestionOption;
            }
        } catch (Exception e) {
            // On an exception the partly filled array is still returned, with null slots after the
            // failing option.
            e.printStackTrace();
            return options;
        }
        return options;
    }
}
