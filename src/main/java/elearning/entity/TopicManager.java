/*
 * Downloads one page of forum topics for the logged-in user and converts them into Topic objects.
 * get calls getTopicsFromNetwork, which posts the college session key, a format flag, the page
 * size and the page index as JSON. A non-null body goes to parseTopics, which unwraps
 * Data.TopicList. parse then builds each Topic from its Ask object and its Answers array. get
 * returns null when logged out, when the request fails, or when that path is absent from the body.
 */
package elearning.entity;

import android.content.Context;

import elearning.App;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.http.UrlHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicManager
{

    /**
     * Every request asks for this many topics; the caller's pageIndex is passed through unchanged.
     */
    public static final int PAGE_SIZE = 20;
    private Context context;

    public TopicManager(Context context)
    {
        this.context = context;
    }

    public List<Topic> get(int pageIndex)
    {
        List<Topic> result = null;

        String responseString = getTopicsFromNetwork(pageIndex);

        if (responseString != null)
        {
            result = parseTopics(responseString);
        }
        return result;
    }

    private String getTopicsFromNetwork(int pageIndex)
    {
        String result = null;
        if (!App.isLogout())
        {
            JSONObject requestJSON = new JSONObject();
            try
            {
                // If a put throws, the fields after it are missing, but the request is still sent.
                requestJSON.put("SessionKey", App.user.getCollegeSesstionKey());
                requestJSON.put("Format", "0");
                requestJSON.put("PageSize", PAGE_SIZE);
                requestJSON.put("PageIndex", pageIndex);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            ResponseInfo responseInfo = CSInteraction.getInstance().post(
                UrlHelper.getMessageListUrl(),
                new CSParams(CSParams.ParamType.JSON, requestJSON.toString()));

            if (responseInfo.isResponseOK())
            {
                result = responseInfo.responseString;
            }
        }
        return result;
    }

    private List<Topic> parseTopics(String responseString)
    {
        // Exceptions here are swallowed silently. Null means Data or TopicList was absent; once
        // parse runs, the result is never null.
        List<Topic> result = null;
        try
        {
            JSONObject responseObject = new JSONObject(responseString)
                .getJSONObject("Data");
            JSONArray ja = responseObject.getJSONArray("TopicList");
            result = parse(ja);
        }
        catch (Exception e)
        {

        }
        return result;
    }

    private List<Topic> parse(JSONArray topics)
    {
        // Every key read below is required. A missing one ends the loop, so if the third topic
        // lacks "Sex", only two topics are returned.
        List<Topic> result = new ArrayList<Topic>();
        try
        {
            int topicsLength = topics.length();
            for (int i = 0; i < topicsLength; i++)
            {
                JSONObject topicObject = topics.getJSONObject(i);// 获取连续的Topic元素
                JSONObject subObject = topicObject.getJSONObject("Ask");// 获取Topic 主元素Ask
                TopicAsk ask = new TopicAsk();
                ask.topicId = subObject.getInt("TopicId");
                ask.topic = subObject.getString("Topic");
                ask.name = subObject.getString("Name");
                ask.sex = subObject.getInt("Sex");
                ask.content = subObject.getString("Content");
                ask.location = subObject.getString("Location");
                ask.postTime = subObject.getString("PostTime");
                // to here Ask主元素数据获取完毕
                JSONArray arr = topicObject.getJSONArray("Answers");
                ArrayList<TopicAnswer> answers = new ArrayList<TopicAnswer>();
                for (int j = 0; j < arr.length(); j++)
                {
                    JSONObject temp = arr.getJSONObject(j);
                    TopicAnswer ans = new TopicAnswer();
                    ans.content = temp.getString("Content");
                    ans.postTime = temp.getString("PostTime");
                    answers.add(ans);
                }
                // all Answer element gotten
                // and set Topic element
                Topic topic = new Topic();
                topic.ask = ask;
                topic.answers = answers;
                // The topic id comes from the outer object, separate from the Ask's TopicId.
                topic.id = topicObject.getInt("Id");
                result.add(topic);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }
}
