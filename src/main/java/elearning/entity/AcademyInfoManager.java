/*
 * Fetches one page of news items for a type and decodes them into News objects marked as study
 * center news. No TAG is given, so the list is never cached and every request goes to the server.
 */
package elearning.entity;

import android.content.Context;
import android.os.Bundle;

import elearning.App;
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

import ufs.entity.news.News;

public class AcademyInfoManager extends
		AbstractManager<List<News>> {

	public AcademyInfoManager(Context context) {
		super(context);
	}

	/**
	 * The page size is fixed at 20. The type and page index come from the bundle keys "TypeId" and
	 * "PageIndex", and a missing key gives a null parameter value.
	 */
	@Override
	protected String getResponseString(Bundle bundle) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("qyffUserId", App.qyffId + ""));
		params.add(new BasicNameValuePair("typeId", bundle
				.getString("TypeId")));
		params.add(new BasicNameValuePair("pageSize", "20"));
		params.add(new BasicNameValuePair("pageIndex", bundle
				.getString("PageIndex")));

		String url = RequestUrl.getInformationList();

		CSParams csParams = new CSParams(CSParams.ParamType.JSON, params);
		ResponseInfo responseInfo = CSInteraction.getInstance().post(url,
				csParams);
		String responseString = null;

		if (responseInfo.isResponseOK()) {
			responseString = responseInfo.responseString;
		}
		return responseString;
	}

	/**
	 * The whole page succeeds or fails together. Any exception, such as a publishedTime that
	 * Long.parseLong rejects, returns null instead of a partial list, while an empty "data" array
	 * returns an empty list.
	 */
	@Override
	protected List<News> parse(String responseString) {
		List<News> list = new ArrayList<News>();

		try {
			JSONObject jObject = (new JSONObject(responseString));

			JSONArray jsonArray = jObject.getJSONArray("data");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject tempJsonObject = jsonArray.getJSONObject(i);
				News news = new News();
				news.id = ParserJSONUtil.getString("id", tempJsonObject);
				news.typeId = ParserJSONUtil.getString("typeId", tempJsonObject);
				news.title = ParserJSONUtil.getString("title", tempJsonObject);
				news.createTime = Long.parseLong(ParserJSONUtil.getString(
						"publishedTime", tempJsonObject));
				news.managerName = ParserJSONUtil.getString("publisher",
						tempJsonObject);
				news.isStudyCenterNews = true;

				list.add(news);

			}

			return list;

		} catch (Exception e) {
			list = null;
		}

		return list;
	}

}
