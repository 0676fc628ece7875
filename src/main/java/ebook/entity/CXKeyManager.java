/*
 * Gets the CX key by posting the app's package name as BundleId to the GetCXKey endpoint, then
 * reads the key from the response's Data object. Every instance passes the class's simple name as
 * its save tag.
 */
package ebook.entity;

import android.content.Context;
import android.os.Bundle;

import ebook.conn.EBookUrlHelper;

import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.entity.AbstractManager;
import elearning.util.ParserJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 电子书Key, 管理获取电子书key, 与电子书资源授权信息
 */
public class CXKeyManager extends AbstractManager<String> {

	public CXKeyManager(Context context) {
		super(context, CXKeyManager.class.getSimpleName());
	}

	@Override
	protected String getResponseString(Bundle params) {
		List<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
		valuePairs.add(new BasicNameValuePair("BundleId", context.getPackageName()));
		ResponseInfo responseInfo = CSInteraction.getInstance().post(EBookUrlHelper.getCXKey(), new CSParams(CSParams.ParamType.JSON, valuePairs));
		// When the response is not OK, the result comes from AbstractManager's own
		// getResponseString instead.
		return responseInfo.isResponseOK() ? responseInfo.responseString : super.getResponseString(params);
	}

	@Override
	protected String parse(String responseString) {
		String cxKey = null;
		try {
			JSONObject object = new JSONObject(responseString).getJSONObject("Data");
			cxKey = ParserJSONUtil.getString("CXKey", object);
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse failure, such as a missing Data object, hands the same string to
			// AbstractManager's parse.
			cxKey = super.parse(responseString);
		}
		return cxKey;
	}

}
