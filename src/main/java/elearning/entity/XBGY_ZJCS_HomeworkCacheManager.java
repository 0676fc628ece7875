/*
 * Keeps a student's in-progress quiz answers in the per-question cache inherited from
 * BaseHomeworkCacheManager, keyed by question id, and submits them. save writes one question's
 * answer as JSON, or deletes its entry. getCache reads the entries back onto freshly parsed
 * content. upload posts every answer in one payload and clears the cache only after success. The
 * cached JSON has two shapes: a "studentAnswer" string for most questions, and a "Value" array of
 * SubId/studentAnswer pairs for gap filling. Writing and reading must agree on these shapes.
 */
package elearning.entity;

import android.content.Context;

import elearning.App;
import elearning.conn.XBGYHomeworkUrlHelper;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class XBGY_ZJCS_HomeworkCacheManager extends BaseHomeworkCacheManager {

    public XBGY_ZJCS_HomeworkCacheManager(Context context, String courseId, String homeworkId) {
        super(context, courseId, homeworkId);
    }

    @Override
    public BaseHomeworkContent getCache(BaseHomeworkContent examContent) {

        try {
            // A null questions array throws here, and the catch returns the content unchanged.
            for (int i = 0 ; i < examContent.questions.length ; i++ ){
                BaseQuestion question = examContent.questions[i];
                // A comprehension question has no entry of its own; each sub-question is restored
                // under its own "N_M" id.
                if (question.type == XBGY_QuestionParser.QUESTION_TYPE_COMPREH){
                    BaseComprehendQuestion comprehendQuestion = (BaseComprehendQuestion)question;

                    for (int j = 0 ; j < comprehendQuestion.questions.length ; j++){
                        comprehendQuestion.questions[j] = initQuestionHistory(comprehendQuestion.questions[j]);
                    }
                    examContent.questions[i] = comprehendQuestion;
                }else if (question.type == XBGY_XTJ_QuestionParser.QUESTION_TYPE_GAP_FILLING){
                    BaseGapFillingQuestion gapFillingQuestion = (BaseGapFillingQuestion)question;
                    String cacheString = get(question.id);
                    // An empty string from get means nothing is cached for this question, so its
                    // blanks keep their parsed state.
                    if (cacheString.equals("")){
                        continue;
                    }
                    JSONArray gapFillingQuestionJsonArray = new JSONObject(cacheString).getJSONArray("Value");
                    for (int j = 0 ; j < gapFillingQuestionJsonArray.length() ; j++){
                        JSONObject gapFillingQustionJsonObject = gapFillingQuestionJsonArray.getJSONObject(j);
                        // SubId is matched against the blank ids assigned at parse time ("0", "1",
                        // …); entries with no matching blank are skipped.
                        BaseGapFillingQuestion.BlankContent blankContent = gapFillingQuestion.getContentById(gapFillingQustionJsonObject.getString("SubId"));
                        if(null != blankContent){
                            blankContent.selectedAnswer = gapFillingQustionJsonObject.getString("studentAnswer");
                        }
                    }
                }else{
                    examContent.questions[i] = initQuestionHistory(question);
                }
            }
            return examContent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return examContent;
    }

    /**
     * Multi-choice answers go through setStudentAnswer, which reads the string produced by
     * getStudentAnswerCacheString; other types take the string directly. Any error only logs, and
     * the question is returned unchanged.
     */
    private BaseQuestion initQuestionHistory(BaseQuestion question){
        try {
            String cacheString = this.get(question.id);

            if (!cacheString.equals("")){
                JSONObject jo = new JSONObject(cacheString);
                String studentAnswer = jo.getString("studentAnswer");
                if (question.type == XBGY_QuestionParser.QUESTION_TYPE_MULTI){
                    BaseMultiQuestion multiQuestion =(BaseMultiQuestion) question;
                    multiQuestion.setStudentAnswer(studentAnswer);
                }else{
                    question.studentAnswer = jo.getString("studentAnswer");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return question;
    }

    @Override
    public void save(BaseQuestion question) {
        try {
            JSONObject jo = initStudentAnswerJsonObject(question);
            if (jo != null){
                save(question.id, jo.toString());
            }else{
                delete(question.id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean upload(BaseHomework homework) {
        boolean isSuccess = false;
        JSONObject jo = initUploadJsonObject(homework.content);
        if (jo != null){
            ResponseInfo responseInfo = CSInteraction.getInstance().post(
                    XBGYHomeworkUrlHelper.getUploadExamAnswersUrl(),
                    new CSParams(CSParams.ParamType.JSON_UTF8, jo.toString()));
            if (responseInfo.isResponseOK()) {
                clear();
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    private JSONObject initUploadJsonObject(BaseHomeworkContent examContent){
        JSONObject uploadObject = null;
        // Checked before App.user is read for the study number.
        if (App.isLogout()){
            return uploadObject;
        }

        try {
            uploadObject = new JSONObject();
            uploadObject.put("QuizId", examContent.id);
            uploadObject.put("StudentName", App.user.getStudyNumber());

            uploadObject.put("IsSubmit", "1");
            uploadObject.put("CourseId", courseId);

            JSONArray gropJsonArray = new JSONArray();

            // Comprehension questions are flattened into their sub-questions, so the upload holds
            // one entry per answerable question.
            List<JSONObject> list = initQuestionJsonArray(examContent.questions);

            for (JSONObject student_Answers : list){
                gropJsonArray.put(student_Answers);
            }
            uploadObject.put("StudentAnswers", gropJsonArray);
        } catch (Exception e) {
            e.printStackTrace();
            // A build failure gives null, and upload then sends nothing.
            uploadObject = null;
        }

        return uploadObject;
    }

    /**
     * Recurses into comprehension sub-questions. Multi-choice questions with no selection are left
     * out, because their answer object is null.
     */
    private List<JSONObject> initQuestionJsonArray(BaseQuestion[] questions) throws Exception{
        List<JSONObject> array = new ArrayList<JSONObject>();
        for (int i = 0 ; i< questions.length ; i++) {
            BaseQuestion question = questions[i];
            if (question.type == XBGY_QuestionParser.QUESTION_TYPE_COMPREH) {
                BaseComprehendQuestion comprehendQuestion = (BaseComprehendQuestion) question;
                array.addAll(initQuestionJsonArray(comprehendQuestion.questions));
            }else{
                JSONObject studentAnswer = initStudentAnswerJsonObject(question);
                if (studentAnswer != null){
                    array.add(studentAnswer);
                }
            }
        }
        return array;
    }

    /**
     * Every returned object also carries quizQuestionId (the question id) and studentAnswerId from
     * the question's data map. For gap filling, blanks with an empty selectedAnswer are left out,
     * so Value can be an empty array and the object is still returned.
     */
    public JSONObject initStudentAnswerJsonObject(BaseQuestion question) throws Exception {
        JSONObject obj = new JSONObject();

        if(question.type == XBGY_XTJ_QuestionParser.QUESTION_TYPE_GAP_FILLING){
            JSONArray array = new JSONArray();
            BaseGapFillingQuestion gapFillingQuestion = (BaseGapFillingQuestion)question;
            for(int i=0;i<gapFillingQuestion.contentList.size();i++){
                BaseGapFillingQuestion.BlankContent blankContent = gapFillingQuestion.contentList.get(i);
                if(!(blankContent.selectedAnswer.equals(""))){
                    JSONObject subjetcJsonObject = new JSONObject();
                    subjetcJsonObject.put("SubId", blankContent.id);
                    subjetcJsonObject.put("studentAnswer", blankContent.selectedAnswer);
                    array.put(subjetcJsonObject);
                }
            }
            obj.put("Value", array);
        }else if(question.type == XBGY_QuestionParser.QUESTION_TYPE_MULTI){
            BaseMultiQuestion multiQuestion = (BaseMultiQuestion)question;
            //检测多选题是否有选择答案
            if(multiQuestion.studentAnswers.size()==0){
                return null;
            }
            obj.put("studentAnswer", multiQuestion.getStudentAnswerCacheString());

        }else{
            obj.put("studentAnswer", question.studentAnswer);

        }
        obj.put("quizQuestionId", question.id);
        obj.put("studentAnswerId", question.getData("studentAnswerId"));

        return obj;
    }
}
