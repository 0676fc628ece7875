/*
 * Turns the WHDX question array into essay questions only, whatever each entry holds.
 */
package elearning.entity;

import elearning.util.ParserJSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class WHDX_QuestioParser {


    /** 问答题 */
    public static final int QUESTION_TYPE_ESSAY = 3;

    public WHDX_QuestioParser() {

    }

    public BaseQuestion[] parseQuestions(JSONArray jsonArray) throws Exception {
        BaseQuestion[] results = new BaseQuestion[jsonArray.length()];
        for (int i = 0; i < results.length; i++) {

            JSONObject jsonObject = jsonArray.getJSONObject(i);
            BaseQuestion item = new BaseEssayQuestion();
            
            // Sequence supplies both the string id and the numeric order; that id is the key
            // WHDX_HomeworkCacheManager caches answers under and the Sequence value it uploads.
            item.id = ParserJSONUtil.getString("Sequence", jsonObject);
            item.name = ParserJSONUtil.getString("Title", jsonObject);
            item.order = ParserJSONUtil.getInt("Sequence", jsonObject);
            item.type = QUESTION_TYPE_ESSAY;
            item.studentAnswer = ParserJSONUtil.getString("StudentAnswer", jsonObject);
            item.correctAnswer = ParserJSONUtil.getString("ReferenceAnswer", jsonObject);
            item.subject = ParserJSONUtil.getString("Detail", jsonObject);
            results[i] = item;
        }

        return results;
    }
}
