/*
 * Loads a survey once, caches its raw JSON in a private SharedPreferences file, and submits the
 * user's answers. get returns null once a commit flag is stored. Otherwise it parses the cached
 * text or, when none exists, fetches it, caches it and parses it. Save writes that commit flag, so
 * every later get returns null. submit builds one answer entry per option that matches a
 * question's selectedId and posts them with the college session key.
 */
package elearning.entity;

import android.content.Context;
import android.content.SharedPreferences;

import elearning.App;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.RequestUrl;
import elearning.connection.ResponseInfo;
import elearning.util.ParserJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyManager
{
    public final static String SURVEY = "Survey";
    public final static String SURVEY_COMMIT_TAG = "isCommit";
    public final static String SURVEY_HISTORY = "surveyHistory";

    /**
     * 领取调查对课程
     */
    public static List<Survey> get(Context context)
    {
        List<Survey> result = null;
        SharedPreferences sharedPreferences = context
            .getSharedPreferences(SURVEY, Context.MODE_PRIVATE);

        // The stored keys are the literal strings "SURVEY_COMMIT_TAG" and "SURVEY_HISTORY", the
        // same ones used when caching and in Save. All of these places must change together.
        String isAleadyCommit = sharedPreferences.getString("SURVEY_COMMIT_TAG",
            null);
        String surveyContent = sharedPreferences.getString("SURVEY_HISTORY",
            null);

        // Any stored value, not only "true", counts as already committed.
        if (null != isAleadyCommit)
        {
            result = null;
        }
        else
        {
            if (null == surveyContent)
            {
                // A null fetch (logged out or non-OK response) caches nothing, so the next call
                // tries the network again.
                surveyContent = getFromNetwork();
                if (surveyContent != null)
                {
                    // The raw text is cached before parsing, so later calls parse this stored copy
                    // instead of fetching again.
                    sharedPreferences.edit()
                        .putString("SURVEY_HISTORY", surveyContent).commit();
                    result = parse(surveyContent);
                }
            }
            else
            {
                result = parse(surveyContent);
            }
        }
        return result;
    }

    /**
     * Returns the body only when the user is logged in and the response is OK; otherwise null.
     */
    private static String getFromNetwork()
    {
        String result = null;
        if (!App.isLogout())
        {
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("SessionKey", App.user
                .getCollegeSesstionKey()));
            ResponseInfo responseInfo = CSInteraction.getInstance().post(
                RequestUrl.getSurveyContentUrl(),
                new CSParams(CSParams.ParamType.JSON, params));
            if (responseInfo.isResponseOK())
            {
                result = responseInfo.responseString;
            }
        }
        return result;
    }

    private static List<Survey> parse(String responseString)
    {
        // Null when the body has no "Data" array. A failure inside a later question leaves the
        // questions parsed before it, and the failing question is not added because add comes
        // last.
        List<Survey> result = null;
        try
        {
            JSONArray jsonArray = new JSONObject(responseString)
                .getJSONArray("Data");
            result = new ArrayList<Survey>();
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Survey itemSurvey = new Survey();
                itemSurvey.id = ParserJSONUtil.getInt("Id", jsonObject);
                JSONArray jsonArrayOption = jsonObject.getJSONArray("Options");
                OptionItem[] optionItems = new OptionItem[jsonArrayOption
                    .length()];
                for (int j = 0; j < jsonArrayOption.length(); j++)
                {
                    OptionItem optionItem = new OptionItem();
                    JSONObject jsonObjectOption = jsonArrayOption
                        .getJSONObject(j);
                    optionItem.optionId = ParserJSONUtil.getInt("Id",
                        jsonObjectOption);
                    optionItem.content = ParserJSONUtil.getString("Content",
                        jsonObjectOption);
                    optionItems[j] = optionItem;
                }
                itemSurvey.optionItems = optionItems;
                itemSurvey.question = ParserJSONUtil.getString("Question",
                    jsonObject);
                result.add(itemSurvey);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 保存提交状态
     * 
     * @param context
     */
    public static void Save(Context context)
    {

        SharedPreferences sharedPreferences = context
            .getSharedPreferences(SURVEY, Context.MODE_PRIVATE);

        // commit writes synchronously, so the flag is on disk before Save returns.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("SURVEY_COMMIT_TAG", "true");
        editor.commit();

    }

    /**
     * Returns false when logged out, when a JSONException occurs, or when the response is not OK.
     * A null list throws NullPointerException, which is not caught.
     */
    public static boolean submit(List<Survey> surveys)
    {
        boolean result = false;

        if (App.isLogout())
        {
            return result;
        }

        try
        {
            JSONObject collegeJson = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            for (Survey surveyItem : surveys)
            {
                for (int i = 0; i < surveyItem.optionItems.length; i++)
                {
                    // A question whose selectedId matches no option id is left out of the payload.
                    // If two options share the selected id, both are sent.
                    if (surveyItem.optionItems[i].optionId == surveyItem.selectedId)
                    {
                        // 每个问题使用独立的答案对象
                        JSONObject jsonObjectItem = new JSONObject();
                        JSONObject jsonObject = new JSONObject();
                        // Ids are sent as strings, and OptionMemo carries the chosen option's
                        // text.
                        jsonObject.put(
                            "OptionId",
                            new StringBuilder().append(
                                surveyItem.optionItems[i].optionId).toString());
                        jsonObject.put("OptionMemo",
                            surveyItem.optionItems[i].content);
                        jsonObjectItem.put("QuestionId", new StringBuilder()
                            .append(surveyItem.id).toString());
                        jsonObjectItem.put("Answer", jsonObject);
                        jsonArray.put(jsonObjectItem);
                    }
                }
            }

            // The posted body has the shape {"SessionKey":…,
            // "List":[{"QuestionId":"…","Answer":{"OptionId":"…","OptionMemo":"…"}}]}.
            collegeJson.put("SessionKey", App.user.getCollegeSesstionKey());
            collegeJson.put("List", jsonArray);

            ResponseInfo responseInfo = CSInteraction.getInstance().post(
                RequestUrl.getCommitSurveysUrl(),
                new CSParams(CSParams.ParamType.JSON, collegeJson.toString()));
            if (responseInfo.isResponseOK())
            {
                result = true;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return result;
    }
}
