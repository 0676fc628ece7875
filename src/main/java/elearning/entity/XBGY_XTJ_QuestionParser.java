/*
 * Turns the XTJ exercise JSON into one flat, numbered array of BaseQuestion objects.
 * parseQuestionGroups walks the groups and passes the number of questions collected so far, so
 * numbering continues across groups. parseGroup maps the group's Chinese Type label to a type
 * code, taken partly from this class and partly from XBGY_QuestionParser, and calls
 * parseQuestions. parseQuestions builds the subclass for that type and fills the fields common to
 * all types. A reading-comprehension question recurses into parseQuestions for its sub-questions.
 */
package elearning.entity;

import elearning.util.ParserJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class XBGY_XTJ_QuestionParser {


    //判断题
    public static final int QUESTION_TYPE_YORN = 5;
    //填空题
    public static final int QUESTION_TYPE_GAP_FILLING = 6;
    //名词解释
    public static final int QUESTION_TYPE_NOUNS_EXPLANATION = 7;

    /**
     * Exceptions from any group propagate to the caller, so one bad group aborts the whole parse.
     * Example: groups of 3 and 2 questions give orders and ids 1 to 5, because the second group
     * starts with order 3.
     */
    public BaseQuestion[] parseQuestionGroups(JSONArray questionGroupsArray) throws Exception{
        List<BaseQuestion> list = new ArrayList<BaseQuestion>();
        for (int i = 0 ; i < questionGroupsArray.length() ; i++){
            JSONObject questionGroupsObject = questionGroupsArray.getJSONObject(i);
            // list.size() is the count of questions already collected; it becomes the base order
            // for this group.
            BaseQuestion[] questions = parseGroup(questionGroupsObject, list.size());
            for (BaseQuestion question : questions)list.add(question);
        }
        return list.toArray(new BaseQuestion[list.size()]);
    }

    public BaseQuestion[] parseGroup(JSONObject groupObject, int order) throws Exception{
        // The group's Sequence is passed down and stored on each question as its "ExamId" data
        // value.
        String perfixId = groupObject.getString("Sequence");
        String typeString = groupObject.getString("Type");
        // A Type label that matches none of the branches leaves type 0; parseQuestions then
        // matches no case and yields a plain anonymous BaseQuestion with only the common fields
        // set.
        int type = 0;
        if (typeString.equals("单选题"))type = XBGY_QuestionParser.QUESTION_TYPE_SINGLE;
        else if (typeString.equals("多选题"))type = XBGY_QuestionParser.QUESTION_TYPE_MULTI;
        else if (typeString.equals("判断题"))type = QUESTION_TYPE_YORN;
        else if (typeString.equals("填空题"))type = QUESTION_TYPE_GAP_FILLING;
        else if (typeString.equals("问答题"))type = XBGY_QuestionParser.QUESTION_TYPE_ESSAY;
        else if (typeString.equals("阅读理解"))type = XBGY_QuestionParser.QUESTION_TYPE_COMPREH;
        else if (typeString.equals("名词解释"))type = QUESTION_TYPE_NOUNS_EXPLANATION;

        // getJSONArray throws if Questions is absent, so a group without it aborts the parse.
        JSONArray questionArray = groupObject.getJSONArray("Questions");

        return parseQuestions(order, questionArray, type,perfixId);
    }

    /**
     * Order is the count of questions before this batch; each question gets order + i + 1, and its
     * id is that order as a string. A reading part's sub-questions get their parent's id + "_" +
     * their own order, e.g. "6_1".
     */
    public BaseQuestion[] parseQuestions(int order, JSONArray questionArray, int type,String perfixId) throws Exception {
        BaseQuestion[] questions = new BaseQuestion[questionArray.length()];
        for (int i = 0 ; i < questions.length ; i++){
            JSONObject questionObject = questionArray.getJSONObject(i);
            // This placeholder survives only when the type matches no case below; every known type
            // replaces it.
            BaseQuestion question = new BaseQuestion() {
            };

            switch (type){
                case XBGY_QuestionParser.QUESTION_TYPE_SINGLE:{
                    question = new BaseSingleQuestion();
                    question.name = "单选题";
                    // isNull is true for a missing key as well as a JSON null, and in both cases
                    // options is left unassigned.
                    if (!questionObject.isNull("Options")){
                        ((BaseSingleQuestion)question).options = parseQuestionOptions(questionObject.getJSONArray("Options"));
                    }
                    break;
                }
                case XBGY_QuestionParser.QUESTION_TYPE_MULTI:{
                    question = new BaseMultiQuestion();
                    question.name = "多选题";
                    if (!questionObject.isNull("Options")){
                        ((BaseMultiQuestion)question).options = parseQuestionOptions(questionObject.getJSONArray("Options"));
                    }
                    break;
                }
                case QUESTION_TYPE_YORN:{
                    question = new BaseYornQuestion();
                    question.name = "判断题";
                    break;
                }
                case XBGY_QuestionParser.QUESTION_TYPE_ESSAY:{
                    question = new BaseEssayQuestion();
                    question.name = "简答题";
                    break;
                }
                case XBGY_QuestionParser.QUESTION_TYPE_COMPREH:{
                    question = new BaseComprehendQuestion();
                    // sub questions of a reading comprehension are parsed as single choice
                    ((BaseComprehendQuestion)question).questions = parseQuestions(0,questionObject.getJSONArray("SubQuestions"), XBGY_QuestionParser.QUESTION_TYPE_SINGLE,"1");
                    for (BaseQuestion subQuestion : ((BaseComprehendQuestion)question).questions) {
                        subQuestion.id = (order + i + 1) + "_" + subQuestion.id;
                    }
                    question.name = "阅读理解";
                    break;
                }
                case QUESTION_TYPE_GAP_FILLING:{
                    question = new BaseGapFillingQuestion();
                    question.name = "填空题";
                    // Each element of the Answer array becomes one blank, with the index as its id
                    // ("0", "1", …) and the element as its correct answer. The cache manager later
                    // looks blanks up by these ids.
                    JSONArray answerArray = questionObject.getJSONArray("Answer");
                    for(int k = 0 ; k < answerArray.length() ; k++ ){
                        BaseGapFillingQuestion.BlankContent blankContent = ((BaseGapFillingQuestion)question).new BlankContent();
                        blankContent.id = k+ "";
                        blankContent.answer = answerArray.getString(k);
                        ((BaseGapFillingQuestion)question).contentList.add(blankContent);
                    }
                    break;
                }
                case QUESTION_TYPE_NOUNS_EXPLANATION:{
                    question = new BaseEssayQuestion();
                    question.name = "名词解释";
                    break;
                }

            }
            // These assignments run for every type after the switch. A comprehension question's
            // own id is therefore set here, after its sub-question ids were already prefixed.
            question.setData("ExamId", perfixId);
            question.order = order + i + 1;
            question.type = type;
            question.id = question.order + "";
            question.score = ParserJSONUtil.getDouble("Score", questionObject);
            question.correctAnswer =ParserJSONUtil.getString("Answer",questionObject);
            question.subject = ParserJSONUtil.getString("Topic", questionObject);
            questions[i] = question;
        }
        return questions;
    }



    /**
     * Returns null for a null array. Otherwise it returns one option per element, in order, each
     * taking its label from Label and its text from Content.
     */
    private BaseQuestionOption[] parseQuestionOptions(JSONArray optionArray) throws Exception {
        BaseQuestionOption[] options = null;
        if (optionArray == null)return options;
        options  = new BaseQuestionOption[optionArray.length()];
        for (int i = 0 ; i < options.length ; i++){
            JSONObject optionObject = optionArray.getJSONObject(i);
            BaseQuestionOption questionOption = new BaseQuestionOption();
            questionOption.label = ParserJSONUtil.getString("Label", optionObject);
            questionOption.text = ParserJSONUtil.getString("Content",optionObject);
            options[i] = questionOption;
        }
        return options;
    }


}
