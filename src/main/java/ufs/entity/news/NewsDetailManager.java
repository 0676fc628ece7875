/*
 * Fetches the full record of a single news item. The constructor copies the item's id and type id,
 * getResponseString posts them with the current user's session key as JSON to the news-detail URL,
 * and parse turns a response body into a new News. A failed response gives a null body and any
 * parse exception gives a null News, so callers see null in both cases.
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
import org.json.JSONObject;

import ufs.conn.UFSUrlHelper;

public class NewsDetailManager extends AbstractManager<News> {
	/**
	 * Captured once at construction, so reassigning the id or type id on the passed News later
	 * does not change the request.
	 */
	private String newsId;
	private String typeId;
	
	public NewsDetailManager(Context context,News news) {
		super(context);
		newsId = news.id;
		typeId = news.typeId;
	}

	@Override
	protected String getResponseString(Bundle params) {
		List<BasicNameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("SessionKey", App.user.getUFSSesstionKey()));
		postParams.add(new BasicNameValuePair("NewsId", newsId));
		postParams.add(new BasicNameValuePair("TypeId", typeId));
		ResponseInfo responseInfo = CSInteraction.getInstance().post(
				UFSUrlHelper.getNewsDetail(),
				new CSParams(CSParams.ParamType.JSON, postParams));
		if(responseInfo.isResponseOK()){
			return responseInfo.responseString;
		}
		return null;
	}

	@Override
	protected News parse(String responstString) {
		News news = null;
		try {
			// Fields live under the top-level "Data" object; invalid JSON or a missing Data object
			// throws and lands in the catch below.
			JSONObject resultJson = new JSONObject(responstString).getJSONObject("Data");
			news = new News();
			news.id = ParserJSONUtil.getString("Id", resultJson);
			news.createTime = DateUtil.transServerData2Long(ParserJSONUtil.getString("CreateTime", resultJson));
			news.managerName = ParserJSONUtil.getString("ManagerName", resultJson);
			news.title = ParserJSONUtil.getString("Title", resultJson);
			news.host = ParserJSONUtil.getString("CollegeHost", resultJson);
			news.content = ParserJSONUtil.getString("Content", resultJson);
			// Of the shown parsers only this one reads IsUrl, while typeName, typeId and the other
			// flags stay at their defaults.
			news.isUrl = ParserJSONUtil.getBoolean("IsUrl", resultJson);
		} catch (Exception e) {
			news = null;
		}
		return news;
	}

}
