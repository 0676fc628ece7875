/*
 * Fetches the student's selected courses from the server and turns the JSON reply into a
 * three-level Resource tree: an ELearning root whose resources are semesters, each holding Course
 * entries. getResponseString supplies the raw reply and parse builds the tree from it. The static
 * helpers findCourse and setCourse read and modify the tree held in App.eLearning, so they only
 * see data after a parsed tree has been stored there. loadResource and getGlobalELearning delegate
 * to ResourceFactory.
 */
package elearning.entity;

import android.content.Context;
import android.os.Bundle;

import config.Course;
import config.Resource;
import config.ResourceFactory;

import elearning.App;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.RequestUrl;
import elearning.connection.ResponseInfo;
import elearning.util.LogUtil;
import elearning.util.ParserJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ELearningManager extends AbstractManager<Resource> {

	public static final String BASE_PATH_ON_SDCARD = ResourceFactory.BASE_PATH_ON_SDCARD;
	public static final String BASE_PATH_ON_SDCARD_QING_SHU_HELPER = BASE_PATH_ON_SDCARD
			+ "/QingShuHelper";
	public static String BASE_PATH = "";
	public ELearningManager(Context context) {
		super(context, ELearningManager.class.getSimpleName());
	}
	
	public static Resource getGlobalELearning(Context context) {
		return ResourceFactory.loadELearning(context);
	}

	/**
	 * 读取
	 * 
	 * @param referencePath
	 *            配置文件路径
	 */
	public static Resource loadResource(String referencePath) {
		return ResourceFactory.loadResource(referencePath);
	}
    /**
     * Posts the UFS session key plus the user's grade, education type, major and class name under
     * the server's BatchId, LevelId, MajorId and ClassId names; on a failed response it falls back
     * to the base class's getResponseString.
     */
    @Override
    protected String getResponseString(Bundle params) {
    	ArrayList<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		paramList.add(new BasicNameValuePair("sessionKey", App.user.getUFSSesstionKey()));
		paramList.add(new BasicNameValuePair("BatchId", App.user.getStringInfo("Grade")));
		paramList.add(new BasicNameValuePair("LevelId", App.user.getStringInfo("EducationType")));
		paramList.add(new BasicNameValuePair("MajorId", App.user.getStringInfo("MajorId")));
		paramList.add(new BasicNameValuePair("ClassId", App.user.getStringInfo("ClassName")));
		ResponseInfo responseInfo = CSInteraction.getInstance().post(RequestUrl.getSelectedCoursesUrl(),
				new CSParams(CSParams.ParamType.JSON, paramList),true);
		if(responseInfo.isResponseOK()) {
			return responseInfo.responseString;
		} else {
			return super.getResponseString(params);
		}
    }

    @Override
    protected Resource parse(String data) {
		Resource eleraning = new Resource();
		eleraning.resourceType = "ELearning";
    	try {
			JSONObject o = new JSONObject(data);

			// Semester Title, Sequence and Id use strict org.json getters, so a missing key throws
			// and the whole parse returns null; course fields go through ParserJSONUtil instead.
			JSONArray semesterArray = o.getJSONObject("Data").getJSONArray("Semester");
			List<Resource> semesterList = new ArrayList<Resource>();
			// Shared across all semesters, so a course id is kept only where it first appears: if
			// id A is listed in semesters 1 and 2, only semester 1 gets it.
			List<String> courseIdMark = new ArrayList<String>();
			
			for (int i = 0; i < semesterArray.length(); i++) {
				JSONObject semesterObject = semesterArray.getJSONObject(i);
				Resource semester = new Resource();
				
				semester.resourceType = "Semester";
				semester.title = semesterObject.getString("Title");
				semester.sequence = semesterObject.getInt("Sequence");
				semester.id = semesterObject.getString("Id"); 

				JSONArray courseArray = semesterObject.getJSONArray("Course");
				List<Resource> courseArrayList = new ArrayList<Resource>();

				for (int j = 0; j < courseArray.length(); j++) {
					
					JSONObject courseObject = courseArray.getJSONObject(j);
					Course course = new Course();
					course.id = ParserJSONUtil.getString("CourseId", courseObject);
					course.title = ParserJSONUtil.getString("CourseName", courseObject);
					course.studyStatus = ParserJSONUtil.getInt("StudyStatus", courseObject);
					course.downloadable = ParserJSONUtil.getBoolean("Downloadable", courseObject);
					course.version = ParserJSONUtil.getDouble("Version", courseObject);
					course.baseUrl = ParserJSONUtil.getString("BaseUrl", courseObject);
					course.configUrl = ParserJSONUtil.getString("ConfigFilePath", courseObject);
					course.coverUrl = ParserJSONUtil.getString("CoverImgPath", courseObject);
					// Courses with an empty id are dropped, as are repeats of an id already kept.
					if (!course.id.equals("") && !courseIdMark.contains(course.id)) {
						LogUtil.e(course.title,course.id);
						courseIdMark.add(course.id);
						courseArrayList.add(course);
					}
				}
				
				// A semester whose courses were all filtered out still stays in the list, with an
				// empty array.
				semester.resources = courseArrayList.toArray(new Course[0]);
				semesterList.add(semester);
			}
			// An empty Semester array yields null rather than a root with no children.
			if (semesterList.size() == 0) {
				return null;
			}
			eleraning.resources = semesterList.toArray(new Resource[0]);
		} catch (Exception e) {
			return null;
		}
    	return eleraning;
    }

	/**
	 * 设置课程
	 * 
	 * @param newC
	 */
	public static void setCourse(Course newC) {
		// Nothing to update before a tree has been loaded into App.eLearning.
		if (App.eLearning == null) {
			return;
		}
		try {
			// Replaces every matching entry in place, in every semester, rather than stopping at
			// the first; entries that are not Course are left alone.
			for (Resource semere : App.eLearning.resources) {
				for (int i = 0; i < semere.resources.length; i++) {
					if (semere.resources[i] instanceof Course) {
						Course oldC = (Course) semere.resources[i];
						if (oldC.id.equals(newC.id)) {
							semere.resources[i] = newC;
						}
					}
				}
			}
		} catch (Exception e) {
			// Errors are only logged, so an exception midway leaves earlier replacements applied.
			e.printStackTrace();
		}
	}

	/**
	 * 根据id查找课程
	 * 
	 * @param courseId
	 */
	public static Course findCourse(String courseId) {
		if (App.eLearning == null) {
			return null;
		}
		try {
			// Returns the first Course with the given id in semester order, or null if none
			// matches or the walk throws.
			for (Resource semere : App.eLearning.resources) {
				for (Resource course : semere.resources) {
					if (course instanceof Course && course.id.equals(courseId)) {
						return (Course) course;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
