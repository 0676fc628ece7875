/*
 * Logs a student in against the UFS student-info service and turns the reply into a User holding
 * the profile. getResponseString posts the college URL, login id and password as a JSON body and
 * hands back the raw reply, or null when the response is not OK. parseJson reads the Data object
 * of such a reply and copies each profile field into the User under a fixed key. Both methods
 * override UserManager and share no fields; parseJson expects the body format that
 * getResponseString returns.
 */
package ufs.entity;

import android.content.Context;

import elearning.App;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.entity.User;
import elearning.entity.UserManager;
import elearning.util.ParserJSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

import ufs.conn.UFSUrlHelper;

/**
 * Specialises UserManager for the UFS login endpoint and holds no state of its own.
 */
public class StudentInfoManager extends UserManager {

	/**
	 * Passes the context straight to UserManager; nothing else is set up here.
	 */
	public StudentInfoManager(Context context) {
		super(context);
	}

	/**
	 * The body pairs the current App.collegeUrl with the given id and password, so it reflects
	 * whatever college URL App holds at call time.
	 */
	@Override
	public String getResponseString(String id, String pwd) {

		// Built fresh on each call, so credentials are not kept on the instance.
		JSONObject jsonParam = new JSONObject();

		try {
			jsonParam.put("CollegeUrl", App.collegeUrl);
			jsonParam.put("LoginId", id);
			jsonParam.put("Password", pwd);
		} catch (JSONException e) {
			// A failed put is only printed; the request is still sent with the members added so
			// far.
			e.printStackTrace();
		}

		ResponseInfo responseInfo = CSInteraction.getInstance().post(UFSUrlHelper.getStudentInfoUrl(),
				new CSParams(CSParams.ParamType.JSON, jsonParam.toString()));

		// Any non-OK response becomes null, so the caller receives no status or error detail.
		if (responseInfo.isResponseOK()) {
			return responseInfo.responseString;
		} else {
			return null;
		}
	}

	/**
	 * Builds the User from the reply's Data object; any exception inside the try, including a
	 * missing or non-object Data member, makes the result null rather than a partly filled User.
	 */
	@Override
	public User parseJson(String jsonString) {

		// User is instantiated through an empty anonymous subclass; all profile data lives in its
		// setInfo entries.
		User studentInfo = new User() {
		};
		JSONObject jsonObject = null;
		try {
			jsonObject = (new JSONObject(jsonString)).getJSONObject("Data");
			// The setInfo key differs from the JSON member only for NAME, STUDENT_ID,
			// UFS_SESSION_KEY, COLLEGE_SESSION_KEY and COLLEGE_URL; every other entry reuses the
			// member name.
			studentInfo.setInfo("NAME", ParserJSONUtil.getString("Name", jsonObject));
			studentInfo.setInfo("STUDENT_ID", ParserJSONUtil.getString("Id", jsonObject));
			studentInfo.setInfo("StudyNumber", ParserJSONUtil.getString("StudyNumber", jsonObject));
			studentInfo.setInfo("UFS_SESSION_KEY", ParserJSONUtil.getString("SessionKey", jsonObject));
			studentInfo.setInfo("COLLEGE_SESSION_KEY", ParserJSONUtil.getString("CollegeSessionKey", jsonObject));
			studentInfo.setInfo("COLLEGE_URL", ParserJSONUtil.getString("CollegeUrl", jsonObject));
			studentInfo.setInfo("RegistrationNum", ParserJSONUtil.getString("RegistrationNum", jsonObject));
			studentInfo.setInfo("Race", ParserJSONUtil.getString("Race", jsonObject));
			studentInfo.setInfo("Gender", ParserJSONUtil.getString("Gender", jsonObject));
			studentInfo.setInfo("Marriage", ParserJSONUtil.getString("Marriage", jsonObject));
			// Birthday, SignDate and AdmissionTime go through convertStringToTime before storage;
			// every other value is stored as read.
			studentInfo.setInfo("Birthday", convertStringToTime(ParserJSONUtil.getString("Birthday", jsonObject)));
			studentInfo.setInfo("SignDate", convertStringToTime(ParserJSONUtil.getString("SignDate", jsonObject)));
			studentInfo.setInfo("Batch", ParserJSONUtil.getString("Batch", jsonObject));
			studentInfo.setInfo("AdmissionTime",
					convertStringToTime(ParserJSONUtil.getString("AdmissionTime", jsonObject)));
			studentInfo.setInfo("AdmissionMode", ParserJSONUtil.getString("AdmissionMode", jsonObject));
			studentInfo.setInfo("Center", ParserJSONUtil.getString("Center", jsonObject));
			studentInfo.setInfo("RegistrationCenter", ParserJSONUtil.getString("RegistrationCenter", jsonObject));
			studentInfo.setInfo("RegistrationPoint", ParserJSONUtil.getString("RegistrationPoint", jsonObject));
			studentInfo.setInfo("Grade", ParserJSONUtil.getString("Grade", jsonObject));
			studentInfo.setInfo("GradeId", ParserJSONUtil.getString("GradeId", jsonObject));
			studentInfo.setInfo("EducationType", ParserJSONUtil.getString("EducationType", jsonObject));
			studentInfo.setInfo("Major", ParserJSONUtil.getString("Major", jsonObject));
			studentInfo.setInfo("MajorId", ParserJSONUtil.getString("MajorId", jsonObject));
			studentInfo.setInfo("ClassName", ParserJSONUtil.getString("ClassName", jsonObject));
			studentInfo.setInfo("ClassId", ParserJSONUtil.getString("ClassId", jsonObject));
			studentInfo.setInfo("ExamPoint", ParserJSONUtil.getString("ExamPoint", jsonObject));
			studentInfo.setInfo("ExamAddress", ParserJSONUtil.getString("ExamAddress", jsonObject));
			studentInfo.setInfo("StudyDuration", ParserJSONUtil.getString("StudyDuration", jsonObject));
			studentInfo.setInfo("PoliticalStatus", ParserJSONUtil.getString("PoliticalStatus", jsonObject));
			studentInfo.setInfo("EducationBackground", ParserJSONUtil.getString("EducationBackground", jsonObject));
			studentInfo.setInfo("IDCardType", ParserJSONUtil.getString("IDCardType", jsonObject));
			studentInfo.setInfo("IDCardNumber", ParserJSONUtil.getString("IDCardNumber", jsonObject));
			studentInfo.setInfo("StudyType", ParserJSONUtil.getString("StudyType", jsonObject));
			studentInfo.setInfo("Address", ParserJSONUtil.getString("Address", jsonObject));
			studentInfo.setInfo("PostAddress", ParserJSONUtil.getString("PostAddress", jsonObject));
			studentInfo.setInfo("Zip", ParserJSONUtil.getString("Zip", jsonObject));
			studentInfo.setInfo("Fax", ParserJSONUtil.getString("Fax", jsonObject));
			studentInfo.setInfo("GraduateTermDeadline", ParserJSONUtil.getString("GraduateTermDeadline", jsonObject));
			studentInfo.setInfo("GraduateTermStudy", ParserJSONUtil.getString("GraduateTermStudy", jsonObject));
			studentInfo.setInfo("GraduateTime", ParserJSONUtil.getString("GraduateTime", jsonObject));
			studentInfo.setInfo("GraduateLevel", ParserJSONUtil.getString("GraduateLevel", jsonObject));
			studentInfo.setInfo("GraduateSpecial", ParserJSONUtil.getString("GraduateSpecial", jsonObject));
			studentInfo.setInfo("DiplomaNum", ParserJSONUtil.getString("DiplomaNum", jsonObject));
			studentInfo.setInfo("DiplomaType", ParserJSONUtil.getString("DiplomaType", jsonObject));
			studentInfo.setInfo("Occupation", ParserJSONUtil.getString("Occupation", jsonObject));
			studentInfo.setInfo("Company", ParserJSONUtil.getString("Company", jsonObject));
			studentInfo.setInfo("WorkTime", ParserJSONUtil.getString("WorkTime", jsonObject));
			studentInfo.setInfo("WorkPhone", ParserJSONUtil.getString("WorkPhone", jsonObject));
			studentInfo.setInfo("WorkStatus", ParserJSONUtil.getString("WorkStatus", jsonObject));
			studentInfo.setInfo("Mobile", ParserJSONUtil.getString("Mobile", jsonObject));
			studentInfo.setInfo("Phone", ParserJSONUtil.getString("Phone", jsonObject));
			studentInfo.setInfo("littleSmart", ParserJSONUtil.getString("littleSmart", jsonObject));
			studentInfo.setInfo("Email", ParserJSONUtil.getString("Email", jsonObject));
			// The three Photo flags are read with getBoolean rather than getString.
			studentInfo.setInfo("PhotoIsDzzc", ParserJSONUtil.getBoolean("PhotoIsDzzc", jsonObject));
			studentInfo.setInfo("PhotoIsValidate", ParserJSONUtil.getBoolean("PhotoIsValidate", jsonObject));
			studentInfo.setInfo("PhotoIsUrl", ParserJSONUtil.getBoolean("PhotoIsUrl", jsonObject));
			studentInfo.setInfo("Photo", ParserJSONUtil.getString("Photo", jsonObject));
			studentInfo.setInfo("SignSpecialIdFirst", ParserJSONUtil.getString("SignSpecialIdFirst", jsonObject));
			studentInfo.setInfo("CollegeName", ParserJSONUtil.getString("CollegeName", jsonObject));
		} catch (Exception e) {
			// A single bad field loses the whole profile: the stack trace is printed and null is
			// returned.
			e.printStackTrace();
			studentInfo = null;
		}

		return studentInfo;

	}

}
