/*
 * Loads one page of topics for a board and parses it into a BBSForumUFS. Both public getters call
 * getForum, which asks getFromNetWorkById for the raw JSON and hands it to parser. The request
 * carries the session key, the board id and the paging values. A logged-out user or a failed
 * request gives a null string, and parser then returns an empty forum with Total 0.
 */
package ufs.entity.bbs;

import android.content.Context;

import elearning.App;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import ufs.conn.UFSUrlHelper;

public class BBSForumManager {
	private Context context;

	public BBSForumManager(Context context) {
		super();
		this.context = context;
	}

	public BBSForumUFS getFromNetWork(String BoardId, int PageSize, int PageIndex) {
		return getForum(true, BoardId, PageSize, PageIndex);
	}

	public BBSForumUFS getFromCache(String BoardId, int PageSize, int PageIndex) {
		return getForum(false, BoardId, PageSize, PageIndex);
	}

	/**
	 * Reads Data.Total, Data.IsPostEnable and each TopicList entry. Strict getters throw on a
	 * missing key, and the catch returns the forum as filled so far, so TopicList may hold fewer
	 * entries than the response.
	 */
	private BBSForumUFS parser(String responseString) {
		BBSForumUFS bbsForum = new BBSForumUFS();
		try {
			if (responseString != null) {
				JSONObject jsonObject = new JSONObject(responseString);
				jsonObject = jsonObject.getJSONObject("Data");
				bbsForum.Total = jsonObject.getInt("Total");
				bbsForum.IsPostEnable = jsonObject.getBoolean("IsPostEnable");
				JSONArray jsonArray = jsonObject.getJSONArray("TopicList");
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.getJSONObject(i);
					BBSForumUFS.BBSTopicOverview bbsTopicOverview = new BBSForumUFS.BBSTopicOverview();
					bbsTopicOverview.IsDateTime = jsonObject.getBoolean("IsDateTime");
					bbsTopicOverview.Id = jsonObject.getString("Id");
					bbsTopicOverview.BoardId = jsonObject.getString("BoardId");
					bbsTopicOverview.UserId = jsonObject.getString("UserId");
					bbsTopicOverview.UserName = jsonObject.getString("UserName");
					bbsTopicOverview.NickName = jsonObject.getString("NickName");
					bbsTopicOverview.Title = jsonObject.getString("Title");
					bbsTopicOverview.Content = jsonObject.getString("Content");
					bbsTopicOverview.ReNum = jsonObject.getInt("ReNum");
					bbsTopicOverview.Click = jsonObject.getInt("Click");
					bbsTopicOverview.IsTop = jsonObject.getBoolean("IsTop");
					bbsTopicOverview.IsLock = jsonObject.getBoolean("IsLock");
					bbsTopicOverview.Sticky = jsonObject.getBoolean("Sticky");
					// IsDateTime picks the time format. When it is true, both CreatedTime and
					// LastPostTime become longs through DateUtil. When it is false, only the raw
					// CreatedTime text is kept in createdTime, and CreatedTime and LastPostTime
					// stay 0.
					if (bbsTopicOverview.IsDateTime) {
						bbsTopicOverview.CreatedTime = DateUtil.transServerData2Long(jsonObject.getString("CreatedTime"));
						bbsTopicOverview.LastPostTime = DateUtil.transServerData2Long(jsonObject.getString("LastPostTime"));
						
					} else {
						bbsTopicOverview.createdTime = jsonObject
								.getString("CreatedTime");
					}
					bbsTopicOverview.LastPostId = jsonObject
							.getString("LastPostId");
					bbsTopicOverview.LastPostNickName = jsonObject
							.getString("LastPostNickName");
					bbsTopicOverview.QuoteText = jsonObject
							.getString("QuoteText");
					bbsForum.TopicList.add(bbsTopicOverview);
				}
				return bbsForum;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bbsForum;
	}

	/**
	 * Page values are sent as decimal text; PageSize 20 and PageIndex 1 become "20" and "1".
	 */
	private static List<BasicNameValuePair> generateParams(String BoardId,
			int PageSize, int PageIndex) {
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		paramList.add(new BasicNameValuePair("SessionKey", App.user
				.getUFSSesstionKey()));
		paramList.add(new BasicNameValuePair("BoardId", BoardId));
		paramList.add(new BasicNameValuePair("PageSize", Integer
				.toString(PageSize)));
		paramList.add(new BasicNameValuePair("PageIndex", Integer
				.toString(PageIndex)));
		return paramList;
	}

	private BBSForumUFS getForum(boolean isRefresh, String BoardId,
			int PageSize, int PageIndex) {
		String forumJson = getFromNetWorkById(BoardId, PageSize, PageIndex,
				isRefresh);
		return parser(forumJson);

	}

	private String getFromNetWorkById(String BoardId, int PageSize,
			int PageIndex, boolean isRefresh) {
		String response = null;
		// No request is made after logout; null is returned, so parser yields an empty forum.
		if (!App.isLogout()) {
			ResponseInfo responseInfo = CSInteraction.getInstance().post(
					UFSUrlHelper.getdownloadForumUrl(),
					new CSParams(CSParams.ParamType.JSON, generateParams(
							BoardId, PageSize, PageIndex)));
			// Any non-OK response is also reported as null, not as an error.
			if (responseInfo.isResponseOK()) {
				response = responseInfo.responseString;
			}
		}
		return response;
	}
}
