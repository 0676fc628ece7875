/*
 * Fetches the student's school-roll record from the server and turns it into a SchoolRollInfo.
 * getSchoolRollInfo posts through getFromNetWork and calls parser only when a body came back.
 * Callers therefore receive null both for a failed request and for a reply that cannot be parsed.
 * The request uses the session key of App.user.
 */
package elearning.entity;

import android.content.Context;

import elearning.App;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.http.UrlHelper;
import elearning.util.DateUtil;
import elearning.util.ParserJSONUtil;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolRollManager {

	Context context;

	public SchoolRollManager(Context context) {
		this.context = context;
	}

	public SchoolRollInfo getSchoolRollInfo(boolean isUpdate) {
		SchoolRollInfo info = null;
		String jsonString = getFromNetWork(isUpdate);
		// 解析学籍信息
		if (jsonString != null) {
			info = parser(jsonString);
		}
		return info;
	}

	/**
	 * 从服务器请求学籍信息，请求失败时返回 null
	 * 
	 * @param isUpdate
	 */
	private String getFromNetWork(boolean isUpdate) {
		String result = null;
		// The request carries the session key and Format set to "0", sent as JSON parameters
		// through CSParams.
		ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
		parameters.add(new BasicNameValuePair("SessionKey", App.user.getUFSSesstionKey()));
		parameters.add(new BasicNameValuePair("Format", "0"));

		ResponseInfo responseInfo = CSInteraction.getInstance().post(UrlHelper.getSchoolRollInfoURL(),
				new CSParams(CSParams.ParamType.JSON, parameters));

		// A non-OK response leaves result null, which getSchoolRollInfo treats as no data.
		if (responseInfo.isResponseOK()) {
			String jsonString = responseInfo.responseString;

			if (jsonString != null) result = jsonString;
		}
		return result;
	}

	protected SchoolRollInfo parser(String jsonString) {
		SchoolRollInfo info = null;
		try {
			// All fields sit under the top-level Data object; a reply without it throws, and the
			// catch below turns the whole result into null.
			JSONObject jo = new JSONObject(jsonString).getJSONObject("Data");
			info = new SchoolRollInfo();
			info.age = ParserJSONUtil.getString("Age", jo);

			info.awardAndPunish = ParserJSONUtil.getString("AwardAndPunish", jo);
			
			// Date fields pass through DateUtil twice: the server's date text becomes
			// milliseconds, then a display date string. BirthDay, EnrollmentDate, StartTime and
			// EndTime are all handled this way.
			info.birthDate = DateUtil.getDateFromMillis(DateUtil.transServerData2Long(ParserJSONUtil.getString("BirthDay",
					jo)));
			info.cardId = ParserJSONUtil.getString("CardId", jo);
			info.education = ParserJSONUtil.getString("Education", jo);
			info.enrollmentDate = DateUtil.getDateFromMillis(DateUtil
					.transServerData2Long(ParserJSONUtil.getString("EnrollmentDate", jo)));
			info.graduateSchool = ParserJSONUtil.getString("GraduateSchool", jo);
			info.healthStatus = ParserJSONUtil.getString("HealthStatus", jo);
			info.houseAddress = ParserJSONUtil.getString("HouseAddress", jo);
			info.job = ParserJSONUtil.getString("Job", jo);

			info.marriageStatus = ParserJSONUtil
					.getString("MarriageStatus", jo);
			info.name = ParserJSONUtil.getString("Name", jo);
			info.nation = ParserJSONUtil.getString("Nation", jo);
			info.overseas = ParserJSONUtil.getString("Overseas", jo);
			info.party = ParserJSONUtil.getString("Party", jo);
			info.sex = ParserJSONUtil.getString("Sex", jo);
			// The NativePlace key is stored in the state field.
			info.state = ParserJSONUtil.getString("NativePlace", jo);
			info.studentId = ParserJSONUtil.getString("StudentID", jo);
			info.studyCenter = ParserJSONUtil.getString("StudyCenter", jo);
			info.studyKind = ParserJSONUtil.getString("StudyKind", jo);
			info.subject = ParserJSONUtil.getString("Subject", jo);
			info.telephone = ParserJSONUtil.getString("Telephone", jo);
			info.workUnit = ParserJSONUtil.getString("WorkUnit", jo);

			// getJSONArray throws when StudentExperience is absent, so a record without it yields
			// null rather than a partial info.
			JSONArray jsonArray = jo.getJSONArray("StudentExperience");
			info.experiences = new SchoolRollInfo.Experience[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				// Experience is an inner, non-static class, so each element needs an enclosing
				// SchoolRollInfo instance; a fresh one is created just for that.
				SchoolRollInfo.Experience experience = (new SchoolRollInfo()).new Experience();
				JSONObject json = jsonArray.getJSONObject(i);
				experience.startTime = DateUtil.getDateFromMillis(DateUtil.transServerData2Long(ParserJSONUtil.getString(
						"StartTime", json)));
				experience.endTime = DateUtil.getDateFromMillis(DateUtil.transServerData2Long(ParserJSONUtil.getString(
						"EndTime", json)));
				experience.place = ParserJSONUtil.getString("Place", json);
				info.experiences[i] = experience;
			}

			jsonArray = jo.getJSONArray("StudentRelation");
			info.relations = new SchoolRollInfo.Relation[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				// Relation entries are filled from the Relation, Name, Political and Job keys;
				// workingPlace is not set here.
				SchoolRollInfo.Relation experience = (new SchoolRollInfo()).new Relation();
				JSONObject json = jsonArray.getJSONObject(i);
				experience.relation = ParserJSONUtil.getString("Relation",
						json);
				experience.name = ParserJSONUtil.getString("Name", json);
				experience.political = ParserJSONUtil.getString("Political",
						json);
				experience.job = ParserJSONUtil.getString("Job", json);
				info.relations[i] = experience;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Discarding the partly filled info on any error means callers never get a half-parsed
			// record.
			info = null;
		}
		return info;
	}
}
