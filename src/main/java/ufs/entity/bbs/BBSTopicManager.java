/*
 * Loads one page of replies for a topic and parses it into a BBSTopicUFS. Both public getters go
 * through getTopic, which fetches the raw JSON with getFromNetWorkById and passes it to parser.
 * The request carries the session key, the topic id and the paging values. After logout or a
 * non-OK response the string is null, and parser returns an empty topic with Total 0.
 */
package ufs.entity.bbs;

import android.content.Context;

import elearning.App;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.util.DateUtil;
import elearning.util.ParserJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import ufs.conn.UFSUrlHelper;

public class BBSTopicManager {
	private Context context;

	public BBSTopicManager(Context context) {
		super();
		this.context = context;
	}

	public BBSTopicUFS getFromNetWork(String TopicId, int PageSize,
			int PageIndex) {
		return getTopic(true, TopicId, PageSize, PageIndex);
	}

	public BBSTopicUFS getFromCache(String TopicId, int PageSize, int PageIndex) {
		return getTopic(false, TopicId, PageSize, PageIndex);
	}

	/**
	 * Reads Data.Total and each ReplyList entry. A missing or mistyped key throws, and the catch
	 * returns the replies added before the failure.
	 */
	private BBSTopicUFS parser(String responseString) {
		BBSTopicUFS bbsTopic = new BBSTopicUFS();
		try {
			if (responseString != null) {
				JSONObject jsonObject = new JSONObject(responseString);
				jsonObject = jsonObject.getJSONObject("Data");
				bbsTopic.Total = jsonObject.getInt("Total");
				JSONArray jsonArray = jsonObject.getJSONArray("ReplyList");
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.getJSONObject(i);
					BBSTopicUFS.BBSReply bbsReply = new BBSTopicUFS.BBSReply();
					bbsReply.Id = jsonObject.getString("Id");
					bbsReply.UserId = jsonObject.getString("UserId");
					bbsReply.UserName = jsonObject.getString("UserName");
					bbsReply.TopicId = jsonObject.getString("TopicId");
					bbsReply.Title = jsonObject.getString("Title");
					bbsReply.Detail = jsonObject.getString("Detail");

					// The creation time is kept twice: as a long converted by DateUtil and as the
					// raw text read through ParserJSONUtil.
					bbsReply.CreatedTime = DateUtil.transServerData2Long(jsonObject.getString("CreatedTime"));
					
					bbsReply.createdTimeString = ParserJSONUtil.getString("CreatedTime", jsonObject);
					// Vote counts go into the reply's own BBSUpDownUFS, which each reply creates
					// at construction, so no null check is needed.
					bbsReply.UpDown.Up = jsonObject.getInt("Up");
					bbsReply.UpDown.Down = jsonObject.getInt("Down");
					bbsReply.QuoteText = jsonObject.getString("QuoteText");
					bbsTopic.replyList.add(bbsReply);
				}
				return bbsTopic;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bbsTopic;
	}

	private static List<BasicNameValuePair> generateParams(String TopicId,
			int PageSize, int PageIndex) {
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		paramList.add(new BasicNameValuePair("SessionKey", App.user
				.getUFSSesstionKey()));
		paramList.add(new BasicNameValuePair("TopicId", TopicId));
		// Paging values are sent as decimal strings; PageSize 10 becomes "10".
		paramList.add(new BasicNameValuePair("PageSize", Integer
				.toString(PageSize)));
		paramList.add(new BasicNameValuePair("PageIndex", Integer
				.toString(PageIndex)));
		return paramList;
	}

	private BBSTopicUFS getTopic(boolean isRefresh, String TopicId,
			int PageSize, int PageIndex) {
		String TopicJson = getFromNetWorkById(TopicId, PageSize, PageIndex,
				isRefresh);
		return parser(TopicJson);

	}

	private String getFromNetWorkById(String TopicId, int PageSize,
			int PageIndex, boolean isRefresh) {
		String response = null;
		// Skips the request after logout and returns null, as it also does for a non-OK response.
		if (!App.isLogout()) {
			ResponseInfo responseInfo = CSInteraction.getInstance().post(
					UFSUrlHelper.getdownloadTopicUrl(),
					new CSParams(CSParams.ParamType.JSON, generateParams(
							TopicId, PageSize, PageIndex)));
			if (responseInfo.isResponseOK()) {
				response = responseInfo.responseString;
			}
		}
		return response;
	}
}
