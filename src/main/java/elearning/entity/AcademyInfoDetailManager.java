/*
 * Loads one news item's detail from the server and decodes it into an AcademyInfo. No TAG reaches
 * the base class, so nothing is cached and the local source always yields null.
 */
package elearning.entity;

import android.os.Bundle;

import elearning.CustomActivity;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.RequestUrl;
import elearning.connection.ResponseInfo;
import elearning.util.DateUtil;
import elearning.util.ParserJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AcademyInfoDetailManager extends AbstractManager<AcademyInfo> {

	public AcademyInfoDetailManager(CustomActivity activity) {
		super(activity);
	}

	/**
	 * Sends the bundle's "AcademyId" value as "newsId". It returns null unless the response is
	 * reported OK, and the base class then hands the result to parse.
	 */
	@Override
	protected String getResponseString(Bundle bundle) {

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("newsId", bundle
				.getString("AcademyId")));
		String url = RequestUrl.getNewsDetail();

		CSParams csParams = new CSParams(CSParams.ParamType.JSON, params);
		ResponseInfo responseInfo = CSInteraction.getInstance().post(url,
				csParams);

		String responseString = null;

		if (responseInfo.isResponseOK()) {
			responseString = responseInfo.responseString;
		}
		return responseString;
	}

	/**
	 * Reads the fields from the nested "data" object and converts publishedTime into a string
	 * through DateUtil.getTimeFromSecond. Any exception, such as one from a malformed response,
	 * gives null.
	 */
	@Override
	protected AcademyInfo parse(String responseString) {
		AcademyInfo academyInfo = null;
		try {
			JSONObject jObject = (new JSONObject(responseString))
					.getJSONObject("data");

			academyInfo = new AcademyInfo();

			academyInfo.id = ParserJSONUtil.getString("id", jObject);
			academyInfo.typeId = ParserJSONUtil.getInt("typeId", jObject);
			academyInfo.title = ParserJSONUtil.getString("title", jObject);
			academyInfo.publishedTime = DateUtil.getTimeFromSecond(ParserJSONUtil.getLong("publishedTime", jObject));
			academyInfo.publisher = ParserJSONUtil.getString("publisher", jObject);
			academyInfo.content = ParserJSONUtil.getString("content", jObject);

		} catch (Exception e) {
			academyInfo = null;
		}
		return academyInfo;
	}

}
