/*
 * Posts a forum reply to the e-learning server and turns the JSON answer into a SendPostResult.
 * The first getSendPostResult puts the fields in a GET query string encoded as GBK. sendReply
 * sends the same fields as a UTF-8 form POST. The InputStream overload reads a whole stream as GBK
 * text and parses it. The two network methods keep no state between calls and return null when
 * App.isLogout() is true, when the status is not 200, or when any exception is thrown.
 */
package elearning.entity;

import android.util.Log;

import com.google.gson.Gson;

import elearning.App;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SendReplyResultManager {

	/**
	 * 获得回帖的结果
	 * 
	 * @return 失败或已登出时为 null
	 */
	public static SendPostResult getSendPostResult(String id, String title,
			String content) {
		if (App.isLogout())
			return null;
		try {
			String url = "http://api.elearning.example/forum/ForumReply_save.action?id=";
			Log.d("*** 发帖 ***", id + "--" + title + "--" + content);
			// The session key is read under "COLLEGE_SESSION_KEY", the same value as
			// StudentInfoManager.TAG_SID used by sendReply. Only title and content go through
			// URLEncoder with GBK, so Chinese text becomes %XX byte pairs in GBK.
			url = url + id + "&sid=" + App.user.getInfo("COLLEGE_SESSION_KEY")
					+ "&forumReply.title=" + URLEncoder.encode(title, "gbk")
					+ "&forumReply.reply=" + URLEncoder.encode(content, "gbk");
			// 日志中不输出会话 sid
			Log.e("回复贴", "--回复帖子URL--" + url.replaceAll("sid=[^&]*", "sid=***"));
			HttpGet httpget = new HttpGet(url);
			DefaultHttpClient dhc = new DefaultHttpClient();
			HttpResponse response = dhc.execute(httpget);

			// Only an HTTP 200 body is parsed; any other status falls through to the shared null
			// return.
			if (response.getStatusLine().getStatusCode() == 200) {

				String strResult = EntityUtils.toString(response.getEntity());
				Log.e("--回复帖子结果--", strResult);
				Gson gson = new Gson();
				return gson.fromJson(strResult, SendPostResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static SendPostResult sendReply(String id, String title,
			String content) {
		if (App.isLogout())
			return null;
		try {
			List<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("sid", (String) App.user
					.getInfo(StudentInfoManager.TAG_SID)));
			pair.add(new BasicNameValuePair("forumReply.title", title));
			pair.add(new BasicNameValuePair("forumReply.reply", content));
			pair.add(new BasicNameValuePair("id", id));

			// The form body is UTF-8 encoded here, while the GET variant encodes the same text as
			// GBK.
			UrlEncodedFormEntity uee = new UrlEncodedFormEntity(pair, "UTF-8");

			HttpPost post = new HttpPost(
					"http://api.elearning.example/forum/ForumReply_save.action");
			post.setEntity(uee);

			DefaultHttpClient dhc = new DefaultHttpClient();

			HttpResponse response = dhc.execute(post);

			if (response.getStatusLine().getStatusCode() == 200) {

				String strResult = EntityUtils.toString(response.getEntity());
				System.out.println("--回复帖子结果--" + strResult);
				Gson gson = new Gson();
				return gson.fromJson(strResult, SendPostResult.class);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 发帖结果
	 * 
	 * @param inStream
	 * @return
	 * @throws Exception
	 */
	public static SendPostResult getSendPostResult(InputStream inStream)
			throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data;
		byte[] buffer = new byte[1024];
		int len = 0;
		// Copies the stream in chunks of up to 1024 bytes until read returns -1 at end of stream.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		data = outStream.toByteArray();// 网页的二进制数据
		// The method closes the caller's stream once it is fully read, so the caller must not read
		// from it again.
		inStream.close();
		outStream.close();

		// The bytes are decoded as GBK before Gson sees them, so a body sent in another charset is
		// decoded incorrectly.
		String json = new String(data, "GBK");

		Gson gson = new Gson();
		SendPostResult sendPostResult = gson.fromJson(json,
				SendPostResult.class);

		return sendPostResult;
	}

}
