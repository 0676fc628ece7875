/*
 * Fetches a school's e-learning course catalogue for one batch and turns it into a Resource tree.
 * The root has type ELearning, its children have type Semester, and each semester's children are
 * Course objects. getResponseString posts the batch code and college URL. parse then reads the
 * reply's Data.Semester array and keeps each course id only once across the whole catalogue.
 */
package elearning.entity;

import android.content.Context;
import android.os.Bundle;

import config.Course;
import config.Resource;

import elearning.App;
import elearning.config.AppConfig;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.RequestUrl;
import elearning.connection.ResponseInfo;
import elearning.util.ParserJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AllELearningManager extends AbstractManager<Resource> {

	private MyExpandableListAdapter.School school;
	private int batch;
	/**
	 * Stores the school and batch, then sets the app-wide school type from the school. After that
	 * it builds an AppConfig from the context, and that instance is not kept.
	 */
	public AllELearningManager(Context context, MyExpandableListAdapter.School school, int batch) {
		super(context);
		this.school = school;
		this.batch = batch;
		App.setSchoolType(school.schoolType);
		new AppConfig(context);
	}
	
	@Override
	protected String getResponseString(Bundle bundle) {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Batch", getBatch(batch)));
		params.add(new BasicNameValuePair("CollegeUrl", school.url));
		// Sends Batch, as coded by getBatch, and CollegeUrl as JSON params. If the response is not
		// OK, the superclass's result is returned instead.
		ResponseInfo responseInfo = CSInteraction.getInstance().post(
				RequestUrl.getAllCollageCoursesUrl(), new CSParams(CSParams.ParamType.JSON, params));
		return responseInfo.isResponseOK() ? responseInfo.responseString
				: super.getResponseString(bundle);				
	}
	
	@Override
	public Resource parse(String responseString) {
		Resource eLearning = new Resource();
		eLearning.resourceType = "ELearning";
		List<Resource> semesters = new ArrayList<Resource>();
		// Shared by all semesters, so a course id already seen in an earlier semester is skipped
		// in every later one.
		List<String> courseIdList = new ArrayList<String>();
		try {
			JSONObject data = new JSONObject(responseString).getJSONObject("Data");			
			JSONArray semestersJsonArray = data.getJSONArray("Semester");
			for (int i = 0; i < semestersJsonArray.length(); i++) {
				JSONObject semesterJsonObject = semestersJsonArray.getJSONObject(i);
				Resource semester = new Resource();
				semester.resourceType = "Semester";
				semester.title = semesterJsonObject.getString("Title");
				semester.sequence = semesterJsonObject.getInt("Sequence");
				semester.id = semesterJsonObject.getString("Id");
				
				JSONArray coursesJsonArray = semesterJsonObject.getJSONArray("Course");
				List<Resource> courses = new ArrayList<Resource>();
				for (int j = 0; j < coursesJsonArray.length(); j++) {
					JSONObject courseJsonObject = coursesJsonArray.getJSONObject(j);
					Course course = new Course();
					course.id = ParserJSONUtil.getString("CourseId", courseJsonObject);
					course.title = ParserJSONUtil.getString("CourseName", courseJsonObject);
					course.downloadable = ParserJSONUtil.getBoolean("Downloadable", courseJsonObject);
					course.downloadable = true;
					course.version = ParserJSONUtil.getDouble("Version", courseJsonObject);
					course.baseUrl = ParserJSONUtil.getString("BaseUrl", courseJsonObject);
					course.configUrl = ParserJSONUtil.getString("ConfigFilePath", courseJsonObject);
					course.coverUrl = ParserJSONUtil.getString("CoverImgPath", courseJsonObject);
					// Courses with an empty id are dropped, and only the first course with a given
					// id is kept.
					if (!course.id.equals("") && !courseIdList.contains(course.id)) {
                        courseIdList.add(course.id);
                        courses.add(course);
                    }		
				}
				semester.resources = courses.toArray(new Course[0]);
				semesters.add(semester);
			}
			eLearning.resources = semesters.toArray(new Resource[0]);
		} catch (Exception e) {
			eLearning = null;
		}
		return eLearning;
	}
	
	/**
	 * Maps a batch index to its request code as (batch/2)*10 + 100 + (batch%2)*2 + 1. So 0 gives
	 * 101, 1 gives 103, 2 gives 111 and 3 gives 113.
	 */
	private String getBatch(int batch) {
		return String.valueOf((batch / 2) * 10 + 100 + (batch % 2) * 2 + 1);
	}
}
