/*
 * Creates forum topics and replies by sending GET requests whose query string carries the user's
 * login id, the content and the session key, and returns the raw response body. Both public
 * methods return null when the app is logged out, when building the URL throws, or when
 * getSendPostResult gets any status other than HTTP 200.
 */
package elearning.entity;

import android.util.Log;

import elearning.App;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SendPostManager {

	private static final String AnswerURLPath = "http://sns.school.example/apis/create_post";
	private static final String PostURLPath = "http://sns.school.example/apis/create_topic";

	public static String sendPost(String forumId, String title, String body) {

		String result = null;
		if (!App.isLogout()) {

			try {
				String encodedTitle = URLEncoder.encode(title, "UTF-8");
				String encodedBody = URLEncoder.encode(body, "UTF-8");
				// Only title and body are URL-encoded as UTF-8; forumId and the login id go into
				// the query as given.
				String url = PostURLPath + "?user_id=" + App.user.getLoginId() + "&topic[title]=" + encodedTitle + "&topic[forum_id]=" + forumId + "&topic[body]=" + encodedBody;
				// 会话标识不写入日志
				Log.d("***********************", url + "");
				url = url + "&sid=" + App.user.getInfo("COLLEGE_SESSION_KEY");
				result = getSendPostResult(url);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return result;
	}

	public static String sendAnswer(String topicId, String body) {
		String result = null;
		if (!App.isLogout()) {

			try {
				String encodedBody = URLEncoder.encode(body, "UTF-8");

				// topicId is put into the query without encoding, as forumId is in sendPost.
				String url = AnswerURLPath + "?user_id=" + App.user.getLoginId() + "&post[topic_id]=" + topicId + "&post[body]=" + encodedBody;
				// 会话标识不写入日志
				Log.d("***********************", url + "");
				url = url + "&sid=" + App.user.getInfo("COLLEGE_SESSION_KEY");
				result = getSendPostResult(url);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	private static String getSendPostResult(String url) {

		try {
			HttpGet httpget = new HttpGet(url);
			// A new DefaultHttpClient is created for every request.
			DefaultHttpClient dhc = new DefaultHttpClient();
			HttpResponse response = dhc.execute(httpget);
			if (response.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
