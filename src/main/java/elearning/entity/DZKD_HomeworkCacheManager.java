/*
 * Caches each student answer by question id through the base class's get, save and delete,
 * restores cached answers into parsed homework content, and uploads them as form fields.
 * Single-choice answers are cached as plain strings and multi-choice answers as a JSON array
 * string, which getCache turns back through setStudentAnswer. upload posts all answers in one
 * request and clears the cache only when the server answers OK; otherwise the base class's upload
 * decides the result.
 */
package elearning.entity;

import android.content.Context;

import elearning.conn.DZKD_HomeworkUrlHelper;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * 答案缓存信息存取和上传管理. 
 */
public class DZKD_HomeworkCacheManager extends BaseHomeworkCacheManager {

    public DZKD_HomeworkCacheManager(Context context, String courseId, String homeworkId) {
        super(context, courseId, homeworkId);
    }

    @Override
    public BaseHomeworkContent getCache(BaseHomeworkContent content) {
        // An exception on any question stops restoring the rest, but the content is still returned
        // with the answers restored so far.
        try {
            for (int i = 0; i < content.questions.length; i++) {
                BaseQuestion question = content.questions[i];
                if (question == null) continue;
                String studentAnswer = get(question.id);
                // An empty cached string means there is no answer to restore.
                if(studentAnswer.equals("")) continue;
                
                if(question.type == DZKD_QuestionParser.QUESTION_TYPE_MULTI) {
                    BaseMultiQuestion miltiQuestion = (BaseMultiQuestion)question;
                    miltiQuestion.setStudentAnswer(new JSONArray(studentAnswer));
                }else {
                    question.studentAnswer = studentAnswer;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    @Override
    public void save(BaseQuestion question) {
        switch (question.type) {
        case DZKD_QuestionParser.QUESTION_TYPE_SINGLE:
            // An empty single-choice answer is not written, so an older cached value stays; an
            // empty multi-choice selection deletes its entry.
            if(question.studentAnswer != null && !question.studentAnswer.equals(""))
            save(question.id, question.studentAnswer);
            break;
        case DZKD_QuestionParser.QUESTION_TYPE_MULTI:
            BaseMultiQuestion multiQuestion = (BaseMultiQuestion)question;
            if(multiQuestion.studentAnswers.size() != 0)
                save(question.id, multiQuestion.getStudentAnswerCacheJsonArray().toString());
            else delete(question.id);
            break;
        default:
            break;
        }
        // The base save runs for every question type, after the type-specific write.
        super.save(question);
    }
    
    @Override
    public boolean upload(BaseHomework homework) {
        boolean result = true;
        try {
            List<BasicNameValuePair> values = new ArrayList<BasicNameValuePair>();
            for (int i = 0; i < homework.content.questions.length; i++) {
                BaseQuestion question = homework.content.questions[i];
                if (question == null) continue;
                // Each answer is sent under the question's key_list value; the cached string only
                // decides whether to skip the question, while multi-choice values come from the
                // in-memory selection. E.g. key_list k7 with labels A and C adds k7=A and k7=C.
                String key_list = question.getData("key_list");
                String studentAnswer = get(question.id);
                if(studentAnswer.equals("")) continue;
                
                switch (question.type) {
                case DZKD_QuestionParser.QUESTION_TYPE_SINGLE:
                    values.add(new BasicNameValuePair(key_list, studentAnswer));
                    break;
                case DZKD_QuestionParser.QUESTION_TYPE_MULTI:
                    BaseMultiQuestion MultiQuestion = (BaseMultiQuestion)question;
                    for(String label : MultiQuestion.studentAnswers) {
                        values.add(new BasicNameValuePair(key_list, label));
                    }
                    break;
                default:
                    break;
                }
            }

            String url = DZKD_HomeworkUrlHelper.getSaveScoreRequestUrl(homeworkId, 1);
            CSParams params = new CSParams(CSParams.ParamType.FORM_S, values);
            ResponseInfo responseInfo = CSInteraction.getInstance().post(url, params);
            
            if (responseInfo.isResponseOK()) clear();
            else result = super.upload(homework);
            
        } catch (Exception e) {
            e.printStackTrace();
            result = super.upload(homework);
        }
        return result;
    }
    
}
