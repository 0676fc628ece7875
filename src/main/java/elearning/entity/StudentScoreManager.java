/*
 * Fetches the logged-in user's course scores and turns them into a list of StudentScoreInfo, as an
 * AbstractManager. getResponseString posts the user's session key and Format "0" as JSON
 * parameters and returns the body. On a failed response it hands the bundle to the superclass
 * method. parse reads the "Data" array and maps the fields of each element onto one
 * StudentScoreInfo.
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

public class StudentScoreManager extends
		AbstractManager<List<StudentScoreInfo>> {

	public StudentScoreManager(Context context) {
		super(context);
	}

	@Override
	protected String getResponseString(final Bundle bundle) {
		ArrayList<BasicNameValuePair> lbs = new ArrayList<BasicNameValuePair>();
		lbs.add(new BasicNameValuePair("SessionKey", App.user
				.getUFSSesstionKey()));
		lbs.add(new BasicNameValuePair("Format", "0"));

		// 请求数据
		ResponseInfo responseInfo = CSInteraction.getInstance()
				.post(UrlHelper.getStudentScoreInfoURL(),
						new CSParams(CSParams.ParamType.JSON, lbs));
		if (responseInfo.isResponseOK()) {
			return responseInfo.responseString;
		} else {
			// A failed request does not return null directly; the result comes from the superclass
			// implementation.
			return super.getResponseString(bundle);
		}
	}

	@Override
	protected List<StudentScoreInfo> parse(String responseString) {
		// The result stays null if the body is not JSON or has no "Data" array. Once the list
		// exists, an error at element index 2 leaves it holding only elements 0 and 1.
		List<StudentScoreInfo> studentScoreInfos = null;
		try {
			JSONObject jsonObject = new JSONObject(responseString);
			JSONArray jsonArray = jsonObject.getJSONArray("Data");

			studentScoreInfos = new ArrayList<StudentScoreInfo>();
			StudentScoreInfo studentScoreInfo;
			JSONObject data;
			for (int i = 0; i < jsonArray.length(); i++) {
				data = jsonArray.getJSONObject(i);
				studentScoreInfo = new StudentScoreInfo();
				studentScoreInfo.course = ParserJSONUtil.getString(
						"CourseName", data);
				studentScoreInfo.examWay = ParserJSONUtil.getString("ExamWay",
						data);
				// Credit and score are read as doubles and narrowed to float, so very precise
				// values are rounded.
				studentScoreInfo.studyCredit = (float) ParserJSONUtil.getDouble("Credit", data);
				studentScoreInfo.score = (float) ParserJSONUtil.getDouble("FinalScore", data);
				studentScoreInfo.Term = ParserJSONUtil.getString("Semester",
						data);
				studentScoreInfos.add(studentScoreInfo);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return studentScoreInfos;
	}

}
