/*
 * Loads one page of replies for a forum topic. The request varies by App.schoolType. QSXT sends
 * SortBy 1 with the topic id. All other schools send the current course id and topic id. JSKF also
 * sends CategoryId from the bundle under the TopicId key. parse reads Data.Total and each
 * TopicList element into Posts.replies. Failures give null at either step.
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

public class PostsRepliesManager extends AbstractManager<Posts>{

	public PostsRepliesManager(Context context) {
		super(context);
	}

	@Override
	protected String getResponseString(Bundle params) {
		List<BasicNameValuePair> basicNameValuePairs = new ArrayList<BasicNameValuePair>();
		basicNameValuePairs.add(new BasicNameValuePair("SessionKey", App.user
				.getUFSSesstionKey()));
		// For JSKF the else branch below still runs, so the request carries two TopicId pairs:
		// CategoryId first, then the real TopicId.
		if(App.schoolType == App.SchoolType.JSKF){
		    basicNameValuePairs.add(new BasicNameValuePair("TopicId", params.getString("CategoryId")));
		}

		// Only this branch skips CourseId, so App.currentCourse is read for every other school.
		if (App.schoolType == App.SchoolType.QSXT) {
			basicNameValuePairs.add(new BasicNameValuePair("SortBy", "1"));
			basicNameValuePairs.add(new BasicNameValuePair("TopicId", params
					.getString("TopicId")));
		} else {
			basicNameValuePairs.add(new BasicNameValuePair("CourseId",
					App.currentCourse.id));
			basicNameValuePairs.add(new BasicNameValuePair("TopicId", params
					.getString("TopicId")));
		}

		// 分页
		basicNameValuePairs.add(new BasicNameValuePair("PageSize", "20"));
		// A missing PageIndex reads as 0 through Bundle.getInt.
		basicNameValuePairs.add(new BasicNameValuePair("PageIndex", params
				.getInt("PageIndex") + ""));

		CSInteraction interaction = CSInteraction.getInstance();
		ResponseInfo info = interaction.post(UrlHelper.getTopicDetailUrl(),
				new CSParams(CSParams.ParamType.JSON, basicNameValuePairs));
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
			// The Posts.items list stays at its empty initializer.
			posts.replies = new ArrayList<PostReply>();

			JSONObject jsonObject = new JSONObject(response);
			JSONObject data = jsonObject.getJSONObject("Data");
			posts.totalCount = ParserJSONUtil.getInt("Total", data);
			// Replies come under the same TopicList key as topics in PostsManager.
			JSONArray topicList = data.getJSONArray("TopicList");
			for (int i = 0 ; i < topicList.length() ; i++) {
				PostReply postReply = new PostReply();
				JSONObject topic = (JSONObject) topicList.opt(i);
				postReply.id = ParserJSONUtil.getString("Id", topic);
				postReply.title = ParserJSONUtil.getString("Title", topic);
				postReply.detail = ParserJSONUtil.getString("Detail", topic);
				postReply.userName = ParserJSONUtil.getString("UserName", topic);
				postReply.createdTime = ParserJSONUtil.getString("CreatedTime",
						topic);
				postReply.upNumber = ParserJSONUtil.getInt("Up", topic);
				// AlreadyAgreed is kept as an int, unlike the boolean isAlreadyAgreed in
				// PostsInfo.
				postReply.alreadyAgreed = ParserJSONUtil.getInt("AlreadyAgreed", topic);
				posts.replies.add(postReply);
			}
		} catch (Exception e) {
			// Any parse error discards the replies read so far.
			return null;
		}
		return posts;
	}

}
