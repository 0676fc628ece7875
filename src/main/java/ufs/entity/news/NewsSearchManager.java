/*
 * Runs a news search for the current user and returns the matching items. Unlike the paged list
 * manager, instances are created freely and no page size or index is sent; the type id, keywords
 * and two submit-date bounds are read from the Bundle and posted unchanged as JSON. parse reads
 * the same nested Data.Data array and the same item keys as the list parse.
 */
package ufs.entity.news;

import android.content.Context;
import android.os.Bundle;

import elearning.App;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.entity.AbstractManager;
import elearning.util.DateUtil;
import elearning.util.ParserJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import ufs.conn.UFSUrlHelper;

public class NewsSearchManager extends AbstractManager<List<News>> {

	public NewsSearchManager(Context context) {
		super(context);
	}

	@Override
	protected String getResponseString(Bundle params) {
		List<BasicNameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("SessionKey", App.user.getUFSSesstionKey()));
		// Every key is read with getString, so a Bundle missing one posts a null value rather than
		// failing here.
		postParams.add(new BasicNameValuePair("TypeId", params.getString("TypeId")));
		postParams.add(new BasicNameValuePair("Keywords", params.getString("Keywords")));
		postParams.add(new BasicNameValuePair("SubmitDateA", params.getString("SubmitDateA")));
		postParams.add(new BasicNameValuePair("SubmitDateB", params.getString("SubmitDateB")));
		ResponseInfo responseInfo = CSInteraction.getInstance().post(
				UFSUrlHelper.getNewsSearchUrl(),
				new CSParams(CSParams.ParamType.JSON, postParams));
		if(responseInfo.isResponseOK()){
			return responseInfo.responseString;
		}
		return null;
	}

	@Override
	protected List<News> parse(String responstString) {
		List<News> data = new ArrayList<>();
		try {
			// Invalid JSON or a missing Data level drops the whole result to null, even if earlier
			// items had parsed.
			JSONArray jsonArray = new JSONObject(responstString)
					.getJSONObject("Data").getJSONArray("Data");
			JSONObject resultJson = null;
			for (int i = 0; i < jsonArray.length(); i++) {
				resultJson = jsonArray.getJSONObject(i);
				News news = new News();
				news.id = ParserJSONUtil.getString("Id", resultJson);
				news.createTime = DateUtil.transServerData2Long(ParserJSONUtil
						.getString("CreateTime", resultJson));
				news.isCenterTop = ParserJSONUtil.getBoolean("IsCenterTop", resultJson);
				news.managerName = ParserJSONUtil.getString("ManagerName", resultJson);
				news.title = ParserJSONUtil.getString("Title", resultJson);
				news.typeId = ParserJSONUtil.getString("TypeId", resultJson);
				news.typeName = ParserJSONUtil.getString("TypeName", resultJson);
				news.host = ParserJSONUtil.getString("CollegeHost", resultJson);
				news.content = ParserJSONUtil.getString("Content", resultJson);
				// isStudyCenterNews is not assigned here, so it keeps its default false.
				data.add(news);
			}
		} catch (Exception e) {
			data = null;
		}
		return data;
	}

	
}
