/*
 * Posts forum themes and uploads images to the school API, and maps each JSON reply to a
 * SendPostResult with Gson. getSendPostResult2 sends a GET with a GBK-encoded title and text, and
 * getSendImagePostResult sends a UTF-8 form POST. getSendPostResult parses a GBK-encoded stream
 * that the caller has already opened. The two network methods return null on a non-200 status, an
 * empty body or a caught exception.
 */
package elearning.entity;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import elearning.App;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SendPostResultManager {

	private static String Url = "http://api.school.example/forum/ForumTheme_save.action?courseId=";
	private static String UrlPic = "http://api.school.example/pub/pub_saveImage.action?sid=";

	/**
	 * 发帖
	 * @param courseID 
	 * @param myTitle 标题
	 * @param myTalk  内容
	 * @return 发帖结果，失败时为 null
	 */
	public static SendPostResult getSendPostResult2(String courseID,
			String myTitle, String myTalk) {

		SendPostResult tempResult = null;

		// When logged out, nothing is sent and the method returns null.
		if (App.isLogout()) {
		} else {

			try {
				Log.d("*** 发帖 ***", "" + myTitle + "--" + myTalk);
				String strGetUrl = Url + courseID;

				System.out.println("--发表帖子URL--" + Url);

				// Title and theme are sent encoded as GBK, unlike the UTF-8 used by the image
				// upload.
				HttpGet httpget = new HttpGet(strGetUrl + "&sid="
						+ App.user.getInfo("COLLEGE_SESSION_KEY")
						+ "&forumTheme.title=" + URLEncoder.encode(myTitle, "gbk")
						+ "&forumTheme.theme=" + URLEncoder.encode(myTalk, "gbk"));
				DefaultHttpClient dhc = new DefaultHttpClient();

				HttpResponse response = dhc.execute(httpget);
				if (response.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(response
							.getEntity());
					// An empty body maps to null instead of being passed to Gson.
					if (strResult == "" || "".equals(strResult)) {
						tempResult = null;
					} else {
						System.out.println("--发表帖子结果--" + strResult);
						Gson gson = new Gson();
						tempResult = gson.fromJson(strResult, SendPostResult.class);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return tempResult;
	}

	/**
	 * 上传图片
	 * @param params
	 * @param sid
	 * @return 上传结果，失败时为 null
	 */
	public static SendPostResult getSendImagePostResult(
			ArrayList<NameValuePair> params, String sid) {

		SendPostResult tempResult = null;
		try {
			// sid is appended to the upload URL, and the pairs in params form the POST body,
			// encoded as UTF-8.
			String strGetUrl = UrlPic + sid;
			// 会话标识不写入日志
			Log.e("--上传图片URL--", UrlPic);

			HttpPost httpPost = new HttpPost(strGetUrl);
			HttpEntity requestHttpEntity;
			requestHttpEntity = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(requestHttpEntity);
			HttpResponse response = new DefaultHttpClient().execute(httpPost);
			Log.e("getSendImagePostResult-----", "response.getStatusLine()."
					+ "getStatusCode()="
					+ response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == 200) {

				String strResult = EntityUtils
						.toString(response.getEntity(), "UTF-8");
				if (strResult == "" || "".equals(strResult)) {
					tempResult = null;
				} else {
					Log.e("--上传图片结果--", strResult);
					Gson gson = new Gson();
					tempResult = gson.fromJson(strResult, SendPostResult.class);
				}
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tempResult;
	}

	/**
	 * 从输入流读取 GBK 编码的 JSON 并解析为发帖结果
	 * @param inStream
	 * @return
	 * @throws Exception
	 */
	public static SendPostResult getSendPostResult(InputStream inStream)
			throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		// 每次读取的长度，为-1时代表全部读取完毕
		int len = 0;
		// Copies the stream in chunks of up to 1024 bytes, so a 2500-byte reply takes reads of
		// 1024, 1024 and 452 bytes.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		// The caller's stream is closed here and cannot be reused after this call; read and parse
		// errors propagate to the caller.
		inStream.close();
		outStream.close();
		// Decoding happens only after the whole body is buffered, so multi-byte GBK characters
		// split across chunk boundaries are joined again before conversion.
		String json = new String(data, "GBK");
		Gson gson = new Gson();
		SendPostResult entity = gson.fromJson(json, SendPostResult.class);
		return entity;
	}
}
