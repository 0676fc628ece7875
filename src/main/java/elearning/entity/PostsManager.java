/*
 * Loads one page of the current course's forum topics. getResponseString posts the session key,
 * the current course id, a page size of 20 and the caller's page index. It returns the body only
 * on success, otherwise null. parse reads Data.Total and each TopicList element into a Posts
 * object. Any parse failure yields null instead of a partial result.
 */
package elearning.entity;

import android.content.Context;
import android.os.Bundle;

import elearning.App;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.http.UrlHelper;
import elearning.util.ParserJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PostsManager extends AbstractManager<Posts> {

	public PostsManager(Context context) {
		// Uses the base constructor that takes only a context, with no name argument.
		super(context);
	}

	@Override
	protected String getResponseString(Bundle params) {
		List<BasicNameValuePair> basicNameValuePairs = new ArrayList<BasicNameValuePair>();
		basicNameValuePairs.add(new BasicNameValuePair("SessionKey", App.user
				.getUFSSesstionKey()));
		// App.currentCourse must be set before loading, because its id is read here.
		basicNameValuePairs.add(new BasicNameValuePair("CourseId",
				App.currentCourse.id));
		basicNameValuePairs.add(new BasicNameValuePair("PageSize", "20"));
		// Bundle.getInt returns 0 when PageIndex is absent, so a missing index asks for page 0.
		basicNameValuePairs.add(new BasicNameValuePair("PageIndex", params
				.getInt("PageIndex") + ""));

		CSInteraction interaction = CSInteraction.getInstance();
		ResponseInfo info = interaction.post(UrlHelper.getTopicListUrl(), new CSParams(
				CSParams.ParamType.JSON, basicNameValuePairs));

		if (info.isResponseOK()) {
			return info.responseString;
		}
		return null;
	}

	@Override
	protected Posts parse(String response) {
		Posts posts;
		try {
			posts = new Posts();
			// Replaces the empty list set by the field initializer.
			posts.items = new ArrayList<PostsInfo>();

			JSONObject jsonObject = new JSONObject(response);
			JSONObject data = jsonObject.getJSONObject("Data");
			// Total is the server's count across all pages, not the size of this page.
			posts.totalCount = ParserJSONUtil.getInt("Total", data);
			JSONArray topicList = data.getJSONArray("TopicList");
			for (int i = 0 ; i < topicList.length() ; i++) {
				PostsInfo postsInfo = new PostsInfo();
				// A non-object element makes the cast throw, and the catch turns that into a null
				// result.
				JSONObject topic = (JSONObject) topicList.opt(i);
				postsInfo.id = ParserJSONUtil.getString("Id", topic);
				postsInfo.title = ParserJSONUtil.getString("Title", topic);
				postsInfo.datail = ParserJSONUtil.getString("Detail", topic);
				postsInfo.postName = ParserJSONUtil.getString("UserName", topic);
				postsInfo.createdTime = ParserJSONUtil.getString("CreatedTime",
						topic);
				postsInfo.lastReplyName = ParserJSONUtil.getString(
						"LastPostUser", topic);
				postsInfo.lastReplyTime = ParserJSONUtil.getString(
						"LastPostTime", topic);
				postsInfo.reNum = ParserJSONUtil.getInt("ReNum", topic);
				postsInfo.click = ParserJSONUtil.getInt("Click", topic);
				postsInfo.isTop = ParserJSONUtil.getBoolean("IsTop", topic);
				postsInfo.isNew = ParserJSONUtil.getBoolean("IsNew", topic);
				postsInfo.topicUrl = ParserJSONUtil.getString("TopicUrl", topic);
				postsInfo.isAlreadyAgreed = ParserJSONUtil.getBoolean("IsAlreadyAgreed", topic);
				posts.items.add(postsInfo);
			}
		} catch (Exception e) {
			// Drops the whole result, including topics already read.
			return null;
		}
		return posts;
	}

}
