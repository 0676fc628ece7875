/*
 * Fetches per-course study-time statistics for the logged-in user and turns them into StudyTime
 * objects through two AbstractManager hooks. getResponseString posts the UFS session key and a
 * format flag as JSON. When the response is not OK, it defers to the base class's implementation.
 * parse reads the "Data" array of the body into StudyTime objects.
 */
package elearning.entity;

import android.content.Context;
import android.os.Bundle;

import elearning.App;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.http.UrlHelper;
import elearning.util.ParserJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class StudyTimeManager extends AbstractManager<List<StudyTime>>
{

    public StudyTimeManager(Context context)
    {
        super(context);
    }

    @Override
    protected String getResponseString(Bundle args)
    {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // App.user must be set; this call reads its UFS session key.
        params.add(new BasicNameValuePair("SessionKey", App.user
            .getUFSSesstionKey()));
        params.add(new BasicNameValuePair("Format", "0"));

        ResponseInfo responseInfo = CSInteraction.getInstance().post(
            UrlHelper.getStudyTimeURL(),
            new CSParams(CSParams.ParamType.JSON, params));

        if (responseInfo.isResponseOK())
        {
            return responseInfo.responseString;
        }
        else
        {
            // On a failed request the base class decides what text is returned.
            return super.getResponseString(args);
        }
    }

    @Override
    protected List<StudyTime> parse(String responseString)
    {
        // Stays null only when the body is not an object with a "Data" array. An error in a later
        // element leaves the list holding the rows before it.
        List<StudyTime> result = null;
        try
        {
            JSONArray jsonArray = new JSONObject(responseString).getJSONArray("Data");
            result = new ArrayList<StudyTime>();
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                StudyTime studyTime = new StudyTime();
                studyTime.courseCode = ParserJSONUtil.getString("CourseCode", jsonObject);
                studyTime.courseName = ParserJSONUtil.getString("CourseName", jsonObject);
                studyTime.totalDuration = ParserJSONUtil.getString("TotalDuration", jsonObject);
                // The server's TotalStudyTimes field is stored in studyTime, and TotalDuration
                // separately.
                studyTime.studyTime = ParserJSONUtil.getString("TotalStudyTimes", jsonObject);
                result.add(studyTime);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

}
