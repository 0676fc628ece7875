/*
 * Builds the settings for an HTTP request: a timeout, a header list, the raw name/value pairs and
 * a body string derived from them. Choosing a ParamType through setParamType replaces the headers
 * with that type's defaults. Headers supplied by the caller must therefore be set after the type,
 * as the constructors do. setParam with a pair list also picks the body format from the type:
 * comma- or ampersand-joined pairs for the two form types, and a JSON object for every other type.
 */
package elearning.connection;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 参数类，创建或获取请求等所需要的参数
 * 
 */

public class CSParams {
	private static final int TIMEOUT = 1000 * 30;
	/**
	 * Stays at 1000 * 30 unless a nonzero value is passed to setTimeout.
	 */
	private int timeout = TIMEOUT;
	/**
	 * Starts empty, but every constructor replaces it through setParamType, where each branch
	 * installs a new default list.
	 */
	private List<BasicNameValuePair> header = new ArrayList<BasicNameValuePair>();
	public String paramString = "";
	public List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	public ParamType paramType = ParamType.GET;
	
	public CSParams(ParamType paramType, List<BasicNameValuePair> params) {
		this(paramType, params, (List<BasicNameValuePair>)null);
	}
	
	public CSParams(ParamType paramType, String paramString) {
		this(paramType, paramString, (List<BasicNameValuePair>)null);
	}
	
	public CSParams(ParamType paramType, List<BasicNameValuePair> params, List<BasicNameValuePair> headers) {
		this(paramType, params, headers, 0);
	}
	
	public CSParams(ParamType paramType, String paramString, List<BasicNameValuePair> headers) {
		this(paramType, paramString, headers, 0);
	}
	
	public CSParams(ParamType paramType, List<BasicNameValuePair> params, List<BasicNameValuePair> headers, int timeout) {
		setTimeout(timeout);
		setParam(paramType, params);
		// After setParam, whose type sets the default headers, so the caller's headers are kept.
		setHeaders(headers);
	}
	
	public CSParams(ParamType paramType, String paramString, List<BasicNameValuePair> headers, int timeout) {
		setTimeout(timeout);
		setParam(paramType, paramString);
		setHeaders(headers);
	}
	
	public CSParams() {
		setParamType(ParamType.GET);
	}

	public int getTimeout() {
		return timeout;
	}

	/**
	 * Zero means keep the current value, which lets the shorter constructors pass 0 to keep the
	 * default; negative values are stored as given.
	 */
	public void setTimeout(int timeout) {
		if (timeout != 0) {
			this.timeout = timeout;
		}
	}
	
	public void setHeaders(List<BasicNameValuePair> headers) {
		// Null keeps the current list; otherwise the caller's list itself is stored, not copied,
		// and getHeaders hands back that same list.
		if (headers != null) {
			header = headers;
		}
	}
	
	public List<BasicNameValuePair> getHeaders() {
		return header;
	}

	/**
	 * params must be non-null, since every branch iterates over it. For pairs a=1 and b=2, FORM
	 * gives a=1,b=2, FORM_S gives a=1&b=2, and any other type gives a JSON object with keys a and
	 * b.
	 */
	public void setParam(ParamType paramType, List<BasicNameValuePair> params) {
		this.params = params;
		switch (paramType) {
		case FORM:
			setParam(paramType, getFormString(params, ","));
			break;
		case FORM_S:
			setParam(paramType, getFormString(params, "&"));
			break;
		default:
			setParam(paramType, getJsonString(params));
			break;
		}
	}
	
	public void setParam(ParamType paramType, String paramString) {
		setParamType(paramType);
		this.paramString = paramString;
	}

	/**
	 * 把参数转成 JSON 字符串
	 */

	private String getJsonString(List<BasicNameValuePair> params) {
		JSONObject jsonObject = new JSONObject();
		try {
			// A repeated name overwrites the earlier value. If put throws, the trace is printed
			// and the pairs added so far are still returned.
			for (BasicNameValuePair basicNameValuePair : params) {
				jsonObject.put(basicNameValuePair.getName(), basicNameValuePair.getValue());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	
	private String getFormString(List<BasicNameValuePair> params, String split) {
		String paramString = "";
		for (BasicNameValuePair basicNameValuePair : params) {
			// The separator goes only between pairs, so an empty list yields an empty string and
			// no leading or trailing separator appears.
			if (!paramString.endsWith(split) && !paramString.equals("")) {
				paramString += split;
			}
			paramString += basicNameValuePair.getName() + "=" + basicNameValuePair.getValue();
		}
		return paramString;
	}
	
	public void setParamType(ParamType paramType) {
		// Each branch builds a new list and passes it to setHeaders, so any headers set before
		// this call are discarded; GET adds only the Charset header.
		this.paramType = paramType;
		if (paramType == ParamType.JSON_UTF8) {
			List<BasicNameValuePair> headers = new ArrayList<BasicNameValuePair>();
			headers.add(new BasicNameValuePair("Content-Type", "application/json;charset=utf-8"));
			headers.add(new BasicNameValuePair("Charset", "UTF-8"));
			setHeaders(headers);
		} else if (paramType == ParamType.JSON) {
			List<BasicNameValuePair> headers = new ArrayList<BasicNameValuePair>();
			headers.add(new BasicNameValuePair("Content-Type", "application/json"));
			headers.add(new BasicNameValuePair("Charset", "UTF-8"));
			setHeaders(headers);
		} else if (paramType == ParamType.FORM || paramType == ParamType.FORM_S) {
			List<BasicNameValuePair> headers = new ArrayList<BasicNameValuePair>();
			headers.add(new BasicNameValuePair("Content-Type", "application/x-www-form-urlencoded"));
			headers.add(new BasicNameValuePair("Charset", "UTF-8"));
			setHeaders(headers);
		} else if (paramType == ParamType.GET) {
			List<BasicNameValuePair> headers = new ArrayList<BasicNameValuePair>();
			headers.add(new BasicNameValuePair("Charset", "UTF-8"));
			setHeaders(headers);
		} else if (paramType == ParamType.POSTFILE) {
			List<BasicNameValuePair> headers = new ArrayList<BasicNameValuePair>();
			headers.add(new BasicNameValuePair("Content-Type", "multipart/form-data;boundary"));
			headers.add(new BasicNameValuePair("Charset", "UTF-8"));
			setHeaders(headers);
		}
		
	}

	/**
	 * Selects the default headers in setParamType and, in setParam with a pair list, the body
	 * format.
	 */
	public enum ParamType {
		JSON,
		FORM,
		GET,
		FORM_S,
		JSON_UTF8,
		POSTFILE
	}
}
