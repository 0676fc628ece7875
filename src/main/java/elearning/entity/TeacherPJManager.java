/*
 * Submits a teacher rating for the current course and keeps a local copy in a per-course
 * preference file. submit posts the UFS session key, the course id, the score and the comments as
 * JSON and returns the raw response, or null when logged out. save writes the copy and get reads
 * it back. All three read App.currentCourse, so it must be set first. get only finds what save
 * stored while the same course was current.
 */
package elearning.entity;

import android.content.Context;
import android.content.SharedPreferences;

import elearning.App;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class TeacherPJManager
{
    public ResponseInfo submit(TeacherPJ teacherPJ)
    {
        if (App.isLogout())
        {
            return null;
        }

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("SessionKey", App.user
            .getUFSSesstionKey()));
        // The course id comes from App.currentCourse, not from teacherPJ.courseId.
        params.add(new BasicNameValuePair("CourseId", App.currentCourse.id));
        // The score is sent as decimal text.
        params.add(new BasicNameValuePair("Score", new StringBuilder().append(
            teacherPJ.score).toString()));
        params.add(new BasicNameValuePair("Comments", teacherPJ.comments));

        ResponseInfo responseInfo = CSInteraction.getInstance().post(
            "http://ufs.service.example/v3/Course/CourseTeacherPJ",
            new CSParams(CSParams.ParamType.JSON, params));

        return responseInfo;
    }

    public static void save(Context context, TeacherPJ teacherPJ)
    {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        // The stored course id also serves as the marker that get checks.
        editor.putString("courseId", App.currentCourse.id);
        editor.putInt("score", teacherPJ.score);
        editor.putString("comments", teacherPJ.comments);
        editor.commit();
    }

    public TeacherPJ get(Context context)
    {
        TeacherPJ teacherPJ = new TeacherPJ();
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        teacherPJ.courseId = sharedPreferences.getString("courseId", null);
        teacherPJ.score = sharedPreferences.getInt("score", 0);
        teacherPJ.comments = sharedPreferences.getString("comments", null);
        // Null means nothing was saved for the current course.
        if (teacherPJ.courseId == null)
        {
            teacherPJ = null;
        }
        return teacherPJ;
    }

    private static SharedPreferences getSharedPreferences(Context context)
    {
        // The file name joins "TeacherPJ" with the course id, so each course keeps its own rating.
        return context.getSharedPreferences("TeacherPJ"
            + App.currentCourse.id, Context.MODE_PRIVATE);
    }
}
