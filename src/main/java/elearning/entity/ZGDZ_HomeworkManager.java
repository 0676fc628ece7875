/*
 * Loads the homework papers of one course for one paper type and turns each server entry into a
 * ZGDZ_Homework. getResponseString posts the session key, a fixed format, the course code and the
 * type as TestPaperType, and falls back to the base class when the response is not OK. parse maps
 * each element of "Data" and stamps the manager's type on every item. It then sorts the list by
 * title.
 */
package elearning.entity;

import android.content.Context;
import android.os.Bundle;

import elearning.App;
import elearning.conn.ZGDZ_HomeworkUrlHelper;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.util.DateUtil;
import elearning.util.ParserJSONUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ZGDZ_HomeworkManager extends BaseHomeworkManager {
	
	private int type;	//sent to the server as TestPaperType

	public ZGDZ_HomeworkManager(Context context, String courseId, int type) {
		// The name passed to the base class includes the type, so type 0 and type 1 lists of one
		// course get distinct names.
		super(context, courseId, ZGDZ_ZHCS_HomeworkManager.class.getSimpleName() + "_" + courseId + "_" + type);
		this.type = type;
	}
	
	@Override
	protected String getResponseString(Bundle bundle) {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("SessionKey", App.user.getCollegeSesstionKey()));
		params.add(new BasicNameValuePair("Format", "0"));
		params.add(new BasicNameValuePair("CourseCode", courseId));
		params.add(new BasicNameValuePair("TestPaperType", type + ""));
		ResponseInfo responseInfo = CSInteraction.getInstance().post(
              ZGDZ_HomeworkUrlHelper.getExamListRequestUrl(), new CSParams(CSParams.ParamType.JSON, params));
		if (responseInfo.isResponseOK()) {
			return responseInfo.responseString;
		} else {
			return super.getResponseString(bundle);
		}
	}
	
	@Override
	protected List<BaseHomework> parse(String responseString) {
		List<BaseHomework> baseHomeworks = new ArrayList<BaseHomework>();
		try{
			JSONObject jobject = new JSONObject(responseString);
			JSONArray jarray = jobject.getJSONArray("Data");
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject exam = jarray.getJSONObject(i);
				ZGDZ_Homework homework = new ZGDZ_Homework();
				homework.type = type;
				homework.id = ParserJSONUtil.getString("ContentId", exam);
				homework.title = ParserJSONUtil.getString("ContentName", exam);
				// TakenId is kept only in the homework's data map, not in a field.
				homework.setData("TakenId", ParserJSONUtil.getString("TakenId", exam));
				homework.hasComplete = ParserJSONUtil.getBoolean("IsSubmit", exam);
				homework.createTime = DateUtil.transServerData2Long(ParserJSONUtil.getString("CreateTime", exam));
				homework.submitTime = DateUtil.transServerData2Long(ParserJSONUtil.getString("SubmitTime", exam));
				homework.startTime = DateUtil.transServerData2Long(ParserJSONUtil.getString("StartTime", exam));
				homework.endTime = DateUtil.transServerData2Long(ParserJSONUtil.getString("EndTime", exam));
				baseHomeworks.add(homework);
			}
			// An empty list is returned at once, without sorting.
			if(baseHomeworks.size() == 0) return baseHomeworks;
		}catch(Exception e){
			e.printStackTrace();
			// A parse failure returns null, which differs from the empty list returned for an
			// empty "Data" array.
			return null;
		}
		try{
			// A sort failure is swallowed, and the list is returned in whatever order the failed
			// sort left it.
			Collections.sort(baseHomeworks,new SortByName());
		}catch(Exception e){}
		return baseHomeworks;
	}
	
	/**
	 * Orders by title with String.compareTo, so the order is case-sensitive by character code. A
	 * null title throws, and the caller above swallows that.
	 */
	class SortByName implements Comparator<BaseHomework>{
		@Override
		public int compare(BaseHomework o1, BaseHomework o2) {
			return o1.title.compareTo(o2.title);
		} 
		
	}
	

}
