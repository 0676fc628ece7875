/*
 * Keeps a student's unfinished answers for one homework through the base class's get, save, delete
 * and clear calls, one entry per question id, and turns those answers into the JSON the exam
 * server takes. save serializes one question's current answer with initStudentAnswerJsonObject, or
 * deletes its entry when there is nothing to keep. getCache walks every question set, including
 * the sub-questions of comprehension questions, and writes the stored answers back onto the
 * question objects before handing over to the base class. upload builds one request body from the
 * whole content, posts it, and clears the stored entries only when the server reports success.
 * Each answer is stored and sent in the same shape, {"Type": type, "Value": ...}, so restore and
 * upload read exactly what save wrote.
 */
package elearning.entity;

import android.content.Context;

import elearning.App;
import elearning.conn.ZGDZ_HomeworkUrlHelper;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.entity.question.ZGDZ_BlankFillingQuestion;
import elearning.entity.question.ZGDZ_ClozeFillingQuestion;
import elearning.entity.question.ZGDZ_GapFillingQuestion;
import elearning.entity.question.ZGDZ_QuestionSet;
import elearning.entity.question.ZGDZ_QuestionSetParser;
import elearning.util.DateUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZGDZ_HomeworkCacheManager extends BaseHomeworkCacheManager {
	
	public ZGDZ_HomeworkCacheManager(Context context, String courseId, String homeworkId, int type) {
		// The fourth argument joins the class name, course id, homework id and type: course c1,
		// homework h2 and type 1 give ZGDZ_HomeworkCacheManager_c1_h2_1, so the two paper types of
		// one homework get different names.
		super(context, courseId, homeworkId, ZGDZ_HomeworkCacheManager.class.getSimpleName() + "_" + courseId + "_" + homeworkId + "_" + type);
	}
	
    /**
     * Fills in the passed content in place and returns what the base class returns for it. The
     * cast on the first line sits outside the try, so content of another subclass throws
     * ClassCastException to the caller. Inside the try, any exception (for example a null
     * questionSets array) is printed and stops restoring the rest, but super.getCache still runs
     * on whatever was filled so far.
     */
    @Override
    public BaseHomeworkContent getCache(BaseHomeworkContent homeworkContent) {
        ZGDZ_HomeworkContent cacheContent = (ZGDZ_HomeworkContent) homeworkContent;
        try{
            ZGDZ_QuestionSet tempQuestionSet;
            BaseQuestion tempQuestion;
            for (int i = 0; i < cacheContent.questionSets.length; i++) {
                tempQuestionSet = cacheContent.questionSets[i];
                for (int j = 0; j < tempQuestionSet.questions.length; j++) {
                    tempQuestion = tempQuestionSet.questions[j];
                    // type 42: comprehension question, restore each sub-question
                    if (tempQuestion.type == ZGDZ_QuestionSetParser.QUESTION_TYPE_COMPREHEND) {
                        // A comprehension question has no answer of its own, only its
                        // sub-questions, so each sub-question is restored and the parent is left
                        // as it is.
                        BaseComprehendQuestion comprehendQuestion = (BaseComprehendQuestion) tempQuestion;
                        for (int k = 0; k < comprehendQuestion.questions.length; k++) {
                            comprehendQuestion.questions[k] = initQuestionHistory(comprehendQuestion.questions[k]);
                        }
                        // The same object goes back into the slot; its sub-questions were already
                        // changed in place.
                        tempQuestionSet.questions[j] = comprehendQuestion;
                    } else {
                        tempQuestionSet.questions[j] = initQuestionHistory(tempQuestion);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return super.getCache(cacheContent);
    }

    /**
     * Reads the entry stored under question.id and copies its "Value" onto the question according
     * to type. When nothing parseable is stored, the JSONObject constructor throws, the exception
     * is printed and the question comes back unchanged. A failure part way through a blank list
     * keeps the blanks already filled.
     */
    private BaseQuestion initQuestionHistory(BaseQuestion question) {
        try{
            JSONObject jobject = new JSONObject(get(question.id));
            switch(question.type){
            case ZGDZ_QuestionSetParser.QUESTION_TYPE_JUDGEMENT:
                BaseYornQuestion yornQuestion = (BaseYornQuestion) question;
                // Judgement answers are stored as a boolean and mapped back to the string form:
                // true becomes "1" and false becomes "0". Any saved answer other than "1" was
                // stored as false, so it comes back as "0".
                boolean yesOrNo = jobject.getBoolean("Value");
                yornQuestion.studentAnswer = yesOrNo? "1" : "0";
                question = yornQuestion;
                break;
            case ZGDZ_QuestionSetParser.QUESTION_TYPE_SINGLE:
                BaseSingleQuestion singleQuestion = (BaseSingleQuestion) question;
                singleQuestion.studentAnswer = jobject.getString("Value");
                question = singleQuestion;
                break;
            case ZGDZ_QuestionSetParser.QUESTION_TYPE_MULTI:
                BaseMultiQuestion multiQuestion = (BaseMultiQuestion) question;
                // Gets back the array that getStudentAnswerCacheJsonArray produced on save.
                multiQuestion.setStudentAnswer(jobject.getJSONArray("Value"));
                question = multiQuestion;
                break;
            case ZGDZ_QuestionSetParser.QUESTION_TYPE_GAP_FILLING:
                ZGDZ_GapFillingQuestion gapQuestion = (ZGDZ_GapFillingQuestion) question;
                JSONArray gapfillingArray = jobject.getJSONArray("Value");
                // Each element is {"BlankID", "Content"}. Blanks whose id no longer matches a
                // content entry return null from getContentById and are skipped.
                for (int k = 0; k < gapfillingArray.length(); k++) {
                    JSONObject gapValue = gapfillingArray.getJSONObject(k);
                    ZGDZ_GapFillingQuestion.Content gapfillingContent = gapQuestion.getContentById(gapValue.getString("BlankID"));
                    if (gapfillingContent != null) {
                        gapfillingContent.selectedAnswer = gapValue.getString("Content");
                    }
                }
                question = gapQuestion;
                break;
            case ZGDZ_QuestionSetParser.QUESTION_TYPE_BLANK_FILLING:
                ZGDZ_BlankFillingQuestion filling = (ZGDZ_BlankFillingQuestion) question;
                JSONArray fillArray = jobject.getJSONArray("Value");
                // Unlike gap filling, the chosen value here sits under "Value" and goes into
                // selectedId, matching how save writes it.
                for (int k = 0; k < fillArray.length(); k++) {
                    JSONObject fillValue = fillArray.getJSONObject(k);
                    ZGDZ_BlankFillingQuestion.Content fillContent = filling.getContentById(fillValue.getString("BlankID"));
                    if (fillContent != null) {
                        fillContent.selectedId = fillValue.getString("Value");
                    }
                }
                question = filling;
                break;
            case ZGDZ_QuestionSetParser.QUESTION_TYPE_CLOZE_FILLING:
                ZGDZ_ClozeFillingQuestion clozefilling = (ZGDZ_ClozeFillingQuestion) question;
                JSONArray clozefillingArray = jobject.getJSONArray("Value");
                for (int k = 0; k < clozefillingArray.length(); k++) {
                    JSONObject clozefillingValue = clozefillingArray.getJSONObject(k);
                    ZGDZ_ClozeFillingQuestion.Content clozeContent = clozefilling.getContentById(clozefillingValue.getString("BlankID"));
                    if(clozeContent != null){
                        clozeContent.selectedId = clozefillingValue.getString("Value");
                    }
                }
                question = clozefilling;
                break;
            // Essay and noun questions are never stored, so they and any other type keep the state
            // they already have.
            default:
                break;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return question;
    }

    /**
     * A null answer object means the question has nothing worth keeping. Deleting the entry then
     * stops an answer the student has cleared from coming back on the next getCache. Exceptions,
     * such as a failed cast or a null answer string, are printed and nothing is stored.
     */
    @Override
    public void save(BaseQuestion question) {
        try{
            JSONObject jobject = initStudentAnswerJsonObject(question);
            if (jobject != null) {
                save(question.id, jobject.toString());
            } else {
                delete(question.id);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns false without sending when the user is logged out, when the body cannot be built, or
     * when the server response is not OK. Otherwise it posts one JSON body and returns true.
     */
    @Override
    public boolean upload(BaseHomework baseHomework) {
        if (App.isLogout())
        {
            return false;
        }

        JSONObject answers = initUploadJsonObject((ZGDZ_HomeworkContent) baseHomework.content);
        if(answers == null){
            return false;
        }
        JSONObject jobject = new JSONObject();
        try {
            jobject.put("SessionKey", App.user.getCollegeSesstionKey());
            jobject.put("Format", "0");
            // The answer tree is sent as a serialized string inside ContentJson, not as a nested
            // object.
            jobject.put("ContentJson", answers.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        ResponseInfo responseInfo = CSInteraction.getInstance().post(
                ZGDZ_HomeworkUrlHelper.getExamSaveRequestUrl(), new CSParams(CSParams.ParamType.JSON, jobject.toString()));
        if (responseInfo.isResponseOK()) {
            // Entries are cleared only after a successful post, so answers that failed to send
            // stay available for the next attempt.
            clear();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the whole upload body or returns null if any step throws. StartTime and EndTime are
     * read from the content's data map as millisecond strings and sent formatted by DateUtil. A
     * missing or non-numeric value throws NumberFormatException, which makes the result null and
     * upload return false. The shape is {ID, SettingID, StudentID, Type, ContentId, StartTime,
     * EndTime, IsSubmit, Setting: {content: {QuestionGroups: [{ID, Questions: [...]}]}}}.
     */
    private JSONObject initUploadJsonObject(ZGDZ_HomeworkContent homeworkContent) {
        JSONObject jobject = new JSONObject();
        try {
            jobject.put("ID", homeworkContent.id);
            jobject.put("SettingID", homeworkContent.settingId);
            jobject.put("StudentID", App.user.getId());
            jobject.put("Type", homeworkContent.type);
            jobject.put("ContentId", homeworkContent.testPaperContentId);
            Long startTime = Long.parseLong(homeworkContent.getData("StartTime"));
            Long endTime = Long.parseLong(homeworkContent.getData("EndTime"));
            jobject.put("StartTime", DateUtil.getDateTimeFromMillis(startTime));
            jobject.put("EndTime", DateUtil.getDateTimeFromMillis(endTime));
            jobject.put("IsSubmit", homeworkContent.hasCompleted);

            ZGDZ_QuestionSet tempQuestionSet;
            JSONArray questionGroupArray = new JSONArray();
            for (int i = 0; i < homeworkContent.questionSets.length; i++) {
                JSONArray questArray;
                JSONObject tempGroup = new JSONObject();
                tempQuestionSet = homeworkContent.questionSets[i];
                questArray = initQuestionJsonArray(tempQuestionSet.questions);
                // Groups whose question array came out empty are left out. For example, a set of
                // three unanswered single-choice questions adds no group at all.
                if (questArray.length() != 0) {
                    tempGroup.put("ID", tempQuestionSet.id); 
                    tempGroup.put("Questions", questArray);
                    questionGroupArray.put(tempGroup);
                }
            }
            JSONObject settingContent = new JSONObject().put("QuestionGroups", questionGroupArray);
            JSONObject setting = new JSONObject().put("content", settingContent);
            jobject.put("Setting", setting);
            return jobject;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Recursive. Each entry carries "ID" from the question's data map under "Id" and "QuestionId"
     * from question.id. A comprehension question is always added, with its sub-questions nested
     * under "Questions", even when that nested array is empty. Any other question is added only
     * when initStudentAnswerJsonObject gives a non-null answer.
     */
    private JSONArray initQuestionJsonArray(BaseQuestion[] questions) throws Exception {
        JSONArray questionArray = new JSONArray();
        for (int i = 0; i < questions.length; i++) {
            BaseQuestion question = questions[i];
            JSONObject tempQuestion = new JSONObject();
            tempQuestion.put("ID", question.getData("Id")); 
            tempQuestion.put("QuestionId", question.id);
            if(question.type == ZGDZ_QuestionSetParser.QUESTION_TYPE_COMPREHEND){
                JSONArray complexArray = initQuestionJsonArray(((BaseComprehendQuestion) question).questions);
                tempQuestion.put("Questions", complexArray);
                questionArray.put(tempQuestion);
            }else{
                JSONObject studentAnswer = initStudentAnswerJsonObject(question);
                if (studentAnswer != null) {
                    tempQuestion.put("StudentAnswer", studentAnswer);
                    questionArray.put(tempQuestion);
                }
            }
        }
        return questionArray;
    }
    
    /**
     * Returns {"Type": question.type, "Value": ...}, or null when the question has no answer to
     * keep or send. Callers treat null as a reason to delete the cached entry or leave the
     * question out of the upload. A null answer string or content list throws
     * NullPointerException, which save and initUploadJsonObject catch.
     */
    public JSONObject initStudentAnswerJsonObject(BaseQuestion question) throws Exception {
        JSONObject studentAnswer = new JSONObject();
        studentAnswer.put("Type", question.type);
        switch(question.type){
        case ZGDZ_QuestionSetParser.QUESTION_TYPE_ESSAY:
        case ZGDZ_QuestionSetParser.QUESTION_TYPE_NOUN:
            return null;
        case ZGDZ_QuestionSetParser.QUESTION_TYPE_SINGLE:
            BaseSingleQuestion singleQuestion = (BaseSingleQuestion) question;
            studentAnswer.put("Value", singleQuestion.studentAnswer);
            // The value is put before this check, so an empty answer still ends in null and the
            // partly built object is dropped.
            if (singleQuestion.studentAnswer.equals("")) {
                studentAnswer = null;
            }
            break;
        case ZGDZ_QuestionSetParser.QUESTION_TYPE_MULTI:
            BaseMultiQuestion multiQuestion = (BaseMultiQuestion) question;
                // An empty selection gives null. Otherwise the cache array form from
                // BaseMultiQuestion is used as the value.
                if (multiQuestion.studentAnswers.size() == 0) {
                    studentAnswer = null;
                } else {
                    JSONArray studentAnswers = multiQuestion.getStudentAnswerCacheJsonArray();
                    studentAnswer.put("Value", studentAnswers);
                }
             break;
        case ZGDZ_QuestionSetParser.QUESTION_TYPE_GAP_FILLING:
            JSONArray gapFillValueArray = new JSONArray();
            ZGDZ_GapFillingQuestion gapFilling = (ZGDZ_GapFillingQuestion) question;
            for (int k = 0; k < gapFilling.contentList.size(); k++) {
                ZGDZ_GapFillingQuestion.Content tempContent = gapFilling.contentList.get(k);
                // Only filled blanks are written. With three blanks holding "a", "" and "b", the
                // value holds two entries; with every blank empty, the result is null.
                if (!tempContent.selectedAnswer.equals("")) {
                    JSONObject gapValue = new JSONObject().put("BlankID", tempContent.id).put("Content",
                    tempContent.selectedAnswer);
                    gapFillValueArray.put(gapValue);
                }
            }
            studentAnswer.put("Value", gapFillValueArray);
            if (gapFillValueArray.length() == 0) {
                studentAnswer = null;
            }
            break;
        case ZGDZ_QuestionSetParser.QUESTION_TYPE_BLANK_FILLING:
            JSONArray fillValueArray = new JSONArray();
            ZGDZ_BlankFillingQuestion filling = (ZGDZ_BlankFillingQuestion) question;
            for (int k = 0; k < filling.contentList.size(); k++) {
                ZGDZ_BlankFillingQuestion.Content tempContent = filling.contentList.get(k);
                if (!tempContent.selectedId.equals("")) {
                    JSONObject fillValue = new JSONObject().put("BlankID", tempContent.id).put("Value",
                    tempContent.selectedId);
                    fillValueArray.put(fillValue);
                }
            }
            studentAnswer.put("Value", fillValueArray);
            if (fillValueArray.length() == 0) {
                studentAnswer = null;
            }
            break;
        case ZGDZ_QuestionSetParser.QUESTION_TYPE_CLOZE_FILLING:
            JSONArray clozeFillValueArray = new JSONArray();
            ZGDZ_ClozeFillingQuestion clozeFilling = (ZGDZ_ClozeFillingQuestion) question;
            for (int k = 0; k < clozeFilling.contentList.size(); k++) {
                ZGDZ_ClozeFillingQuestion.Content tempContent = clozeFilling.contentList.get(k);
                if (!tempContent.selectedId.equals("")) {
                    JSONObject clozeValue = new JSONObject().put("BlankID", tempContent.id).put("Value",
                            tempContent.selectedId);
                    clozeFillValueArray.put(clozeValue);
                }
            }
            studentAnswer.put("Value", clozeFillValueArray);
            if (clozeFillValueArray.length() == 0) {
                studentAnswer = null;
            }
            break;
        case ZGDZ_QuestionSetParser.QUESTION_TYPE_JUDGEMENT:
            BaseYornQuestion yornQuestion = (BaseYornQuestion) question;
            // "1" is sent as true and any other non-empty answer as false. An empty answer is then
            // turned into null by the check below.
            studentAnswer.put("Value", yornQuestion.studentAnswer.equals("1") ? true
            : false);
            if (yornQuestion.studentAnswer.equals("")) {
                studentAnswer = null;
            } 
            break;
        // Comprehension questions end here, because initQuestionJsonArray handles them through
        // their sub-questions. As a result, save on a comprehension question deletes its entry.
        default:
            studentAnswer = null;
            break;
        }
        return studentAnswer;
    }

}
