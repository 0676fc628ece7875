/*
 * Sends HTTP GET, string-body POST and multipart upload requests through Apache HttpClient and
 * wraps each reply in a ResponseInfo. Each of the three request methods builds a fresh client with
 * HTTP/1.1, timeouts and http/https schemes, fills the request from the caller's CSParams,
 * executes it, and hands the reply to createResponseInfo, which reads the body only on status 200.
 * Any exception is printed and turned into a ResponseInfo left in its default ERROR state with no
 * body.
 */
package elearning.connection;

import elearning.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 
 * 交互类，获取或描述服务器数据
 * 
 */

public class CSInteraction {
	/**
	 * Shared instance, created lazily on the first getInstance call; ResponseInfo also reaches it
	 * through getInstance to repeat a POST.
	 */
	private static CSInteraction cs = null;
	
	public static CSInteraction getInstance() {
		if (cs == null) {
			cs = new CSInteraction();
		}
		return cs;
	}
	
	/**
	 * Builds a new client with its own thread-safe connection manager on each call, so no
	 * connections are reused across requests.
	 */
	private HttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.DEFAULT_CONTENT_CHARSET);
		// Client-level timeouts come from a default CSParams, not from the caller's, so they apply
		// even where no per-request params are set.
		final CSParams csParams = new CSParams();;
		// Set the timeout in milliseconds until a connection is established. 
		// The default value is zero, that means the timeout is not used. 
		int timeoutConnection = csParams.getTimeout(); 
		// The same value bounds both connecting and waiting for data.
		params.setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data. 
		params.setIntParameter(HttpConnectionParams.SO_TIMEOUT, timeoutConnection);
		
		// Entity-bearing requests send an Expect: 100-continue header and wait for the server
		// before sending the body.
		HttpProtocolParams.setUseExpectContinue(params, true);
		
		// Plain sockets on port 80 for http and the library's default SSL socket factory on port
		// 443 for https.
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));    
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
		return new DefaultHttpClient(conMgr, params);
	}
	
	/**
	 * Per-request parameters: the caller's timeout is used for getting a pooled connection, for
	 * connecting and for socket reads.
	 */
	private HttpParams createHttpParams(CSParams csParams) {
		HttpParams httpParams = new BasicHttpParams();
		// 超时设置
		ConnManagerParams.setTimeout(httpParams, csParams.getTimeout());

		HttpConnectionParams.setConnectionTimeout(httpParams, csParams.getTimeout());// http.connection.timeout
		HttpConnectionParams.setSoTimeout(httpParams, csParams.getTimeout());// http.socket.timeout
		return httpParams;
	}
	
	/**
	 * The csParams passed here is stored in the ResponseInfo and is what lets isResponseOK repeat
	 * the POST after a session-key error; passing null turns that retry off.
	 */
	private ResponseInfo createResponseInfo(String url, HttpResponse httpResponse, CSParams csParams) 
			throws ParseException, IOException {
		ResponseInfo responseInfo = new ResponseInfo(url, csParams);
		// Any other status leaves responseString null and the state at its default ERROR, without
		// reading the entity.
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			String responseString = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
			responseInfo.setResponseString(responseString);
			responseInfo.setResponseState(ResponseInfo.State.OK);
		}
		return responseInfo;
	}
	
	/**
	 * Drops everything from the first '?', so logs show the path without parameters such as sid;
	 * for example "a/b?x=1" becomes "a/b", a URL with no '?' is returned unchanged and null stays
	 * null.
	 */
	private static String withoutQuery(String url) {
		if (url == null) {
			return null;
		}
		int index = url.indexOf('?');
		return index < 0 ? url : url.substring(0, index);
	}
	
	/**
	 * A null csParams is replaced by a default one, so headers and timeouts always come from some
	 * CSParams.
	 */
	public ResponseInfo get(String url, CSParams csParams){
		LogUtil.e("get", withoutQuery(url));
		if (csParams == null) {
			csParams = new CSParams();
		}
		try {
			HttpClient httpClient = createHttpClient();
			HttpGet httpRequest = new HttpGet(url);
			List<BasicNameValuePair> headers = csParams.getHeaders();
			for (BasicNameValuePair basicNameValuePair : headers) {
				httpRequest.setHeader(basicNameValuePair.getName(), basicNameValuePair.getValue());
			}
			// Layers the caller's timeouts onto this request on top of the client-level ones.
			httpRequest.setParams(createHttpParams(csParams));
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// Null is passed, so a GET result never takes the session-key retry in isResponseOK.
			return createResponseInfo(url, httpResponse, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception; the result has no body, the ERROR state and no
		// CSParams.
		return new ResponseInfo(url, null);
	}
	
	public ResponseInfo post(String url, CSParams csParams) {
		// Two-argument form keeps the retry off; ResponseInfo uses it for its single retry, so the
		// repeated POST cannot trigger another retry.
		return post(url, csParams, false);
	}
	
	public ResponseInfo post(String url, CSParams csParams, boolean isNeedVerify) {
		LogUtil.e("post", withoutQuery(url));
		if (csParams == null) {
			csParams = new CSParams();
		}
		try {
			HttpClient httpClient = createHttpClient();
			HttpPost httpRequest = new HttpPost(url);
			List<BasicNameValuePair> headers = csParams.getHeaders();
			for (BasicNameValuePair basicNameValuePair : headers) {
				httpRequest.setHeader(basicNameValuePair.getName(), basicNameValuePair.getValue());
				LogUtil.e("post header", basicNameValuePair.getName());
			}
			// The whole body is the CSParams paramString, encoded as UTF-8.
			StringEntity stringEntity = new StringEntity(csParams.paramString, "utf-8");
			httpRequest.setEntity(stringEntity);
			
			httpRequest.setParams(createHttpParams(csParams));
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// Only when isNeedVerify is true is csParams kept in the result, enabling the
			// session-key retry.
			return createResponseInfo(url, httpResponse, isNeedVerify? csParams : null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ResponseInfo(url, null);
	}
	
	/**
	 * Unlike get and post, this applies no headers and no per-request params from csParams, so
	 * only the client-level timeouts hold.
	 */
	public ResponseInfo uploadFile(String url, CSParams csParams, List<String> files){
		LogUtil.e("uploadFile", withoutQuery(url));
		if (csParams == null) {
			csParams = new CSParams();
		}
		try {
			HttpClient httpClient = createHttpClient();
			final HttpPost httpRequest = new HttpPost(url);
			MultipartEntity reqEntity = new MultipartEntity();
			// Each name/value pair becomes its own UTF-8 text/plain part.
			List<BasicNameValuePair> params = csParams.params;
			for (BasicNameValuePair basicNameValuePair : params) {
				reqEntity.addPart(basicNameValuePair.getName(), new StringBody(basicNameValuePair.getValue(), "text/plain",  Charset.forName("UTF-8")));
			}
			
			// A null file list sends only the text parts.
			if (files != null) {
				for (String string : files) {
					FileBody fileBody = new FileBody(new File(string));
					// Every file is added under the same part name "file", so several files arrive
					// as repeated parts.
					reqEntity.addPart("file", fileBody);
				}
			}
			
			// The string concatenation writes the multipart content type, boundary included, as
			// text even when it is null.
			httpRequest.setHeader("Content", "" + reqEntity.getContentType());
			httpRequest.setEntity(reqEntity);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			return createResponseInfo(url, httpResponse, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ResponseInfo(url, null);
	}
}
