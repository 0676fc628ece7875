/*
 * Fetches the list of boards under one parent board and turns it into BBSCategoryUFS objects.
 * getResponseString posts the session key, the AllForum flag and parentId as JSON to the category
 * list URL. parse then reads each entry of the Data array into a category.
 */
package ufs.entity.bbs;

import android.os.Bundle;

import elearning.App;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.entity.AbstractManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import ufs.conn.UFSUrlHelper;

public class BBSCategoryManager extends AbstractManager<List<BBSCategoryUFS>> {
	/**
	 * Sent unchanged as the AllForum value on every request.
	 */
	private static final String ALL_FORUM = "0";
	/**
	 * Board whose child boards are requested; it is fixed at construction, so another parent needs
	 * a new manager.
	 */
	private String parentId;

	public BBSCategoryManager(String parentId) {
		this.parentId = parentId;
	}

	@Override
	protected String getResponseString(Bundle params) {
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		paramList.add(new BasicNameValuePair("SessionKey", App.user
				.getUFSSesstionKey()));
		paramList.add(new BasicNameValuePair("AllForum", ALL_FORUM));
		paramList.add(new BasicNameValuePair("ParentId", parentId));
		ResponseInfo response = CSInteraction.getInstance().post(
				UFSUrlHelper.getdownloadCategoryListUrl(),
				new CSParams(CSParams.ParamType.JSON, paramList));

		// Only an OK response is returned as text; otherwise the base class decides the result.
		if (response.isResponseOK()) {
			return response.responseString;
		}
		return super.getResponseString(params);
	}

	@Override
	protected List<BBSCategoryUFS> parse(String responseString) {
		List<BBSCategoryUFS> bbsCategorys = new ArrayList<BBSCategoryUFS>();
		try {
			// A null response yields the empty list. Fields are read with strict getters, so a
			// missing or mistyped key throws, and the catch returns the boards added so far; a
			// failure at the third entry returns two boards.
			if (responseString != null) {
				JSONObject jsonObject = new JSONObject(responseString);
				JSONArray jsonArray = jsonObject.getJSONArray("Data");
				for (int j = 0; j < jsonArray.length(); j++) {
					jsonObject = jsonArray.getJSONObject(j);
					BBSCategoryUFS bbsCategory = new BBSCategoryUFS();
					bbsCategory.Id = jsonObject.getString("Id");
					bbsCategory.ParentId = jsonObject.getString("ParentId");
					bbsCategory.Name = jsonObject.getString("Name");
					bbsCategory.Description = jsonObject
							.getString("Description");
					bbsCategory.HasChildBoard = jsonObject
							.getBoolean("HasChildBoard");
					bbsCategory.TopicCount = jsonObject.getInt("TopicCount");
					bbsCategory.TopicReplyCount = jsonObject
							.getInt("TopicReplyCount");
					bbsCategorys.add(bbsCategory);
				}
				return bbsCategorys;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bbsCategorys;
	}
}
