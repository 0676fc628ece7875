/*
 * Loads one page of news of a given type for the current user. A single shared instance is kept in
 * a static field, so its page size is state seen by every caller. getResponseString builds the
 * JSON post from the session key, page size, an optional sort type and the TypeId and PageIndex
 * strings in the Bundle. parse reads the nested Data.Data array into News objects.
 */
package ufs.entity.news;

import android.content.Context;
import android.os.Bundle;

import elearning.App;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.entity.AbstractManager;
import elearning.util.DateUtil;
import elearning.util.ParserJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import ufs.conn.UFSUrlHelper;

public class NewsListManager extends AbstractManager<List<News>>{
	private static NewsListManager mInstance;
	private static final int DEFAULT_PAGE_SIZE = 10;
	private int pageSize = DEFAULT_PAGE_SIZE;
	
	private NewsListManager(Context context) {
		super(context);
	}
	
	/**
	 * Creates the instance lazily under a class lock, checking again inside so two racing first
	 * calls make only one; the Context from the first call is kept and later arguments are
	 * ignored.
	 */
	public static NewsListManager getInstance(Context context){
		if(mInstance != null)
			return mInstance;
		synchronized (NewsListManager.class) {
			if(mInstance == null)
				mInstance = new NewsListManager(context);
		}
		return mInstance;
	}
	
	/**
	 * Applies to every later request from any caller until set again, since the instance is
	 * shared.
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	@Override
	protected String getResponseString(Bundle params) {
		List<BasicNameValuePair> postParams = new ArrayList<>();
		postParams.add(new BasicNameValuePair("SessionKey", App.user.getUFSSesstionKey()));
		// Sent as decimal text, e.g. the default 10 becomes "10".
		postParams.add(new BasicNameValuePair("PageSize", pageSize+""));
		// JSKF schools send no SortType; every other school type sends 1.
		if(App.schoolType != App.SchoolType.JSKF){
			postParams.add(new BasicNameValuePair("SortType", "1"));
		}
		// The Bundle must carry both keys as strings; an absent key is posted as a null value.
		postParams.add(new BasicNameValuePair("TypeId", params.getString("TypeId")));
		postParams.add(new BasicNameValuePair("PageIndex", params.getString("PageIndex")));
		
		ResponseInfo responseInfo = CSInteraction.getInstance().post(
				UFSUrlHelper.getNewsListUrl(),
				new CSParams(CSParams.ParamType.JSON, postParams));
		if(responseInfo.isResponseOK()){
			return responseInfo.responseString;
		}
		return null;
	}

	@Override
	protected List<News> parse(String responstString) {
		// An empty array yields an empty list, which callers can tell apart from the null returned
		// on failure.
		List<News> data = new ArrayList<>();
		try {
			JSONArray jsonArray = new JSONObject(responstString).getJSONObject("Data").getJSONArray("Data");
			JSONObject resultJson = null;
			for (int i = 0; i < jsonArray.length(); i++) {
				resultJson = jsonArray.getJSONObject(i);
				News news = new News();
				news.id = ParserJSONUtil.getString("Id", resultJson);
				news.createTime = DateUtil.transServerData2Long(ParserJSONUtil.getString("CreateTime", resultJson));
				news.isCenterTop = ParserJSONUtil.getBoolean("IsCenterTop", resultJson);
				news.managerName = ParserJSONUtil.getString("ManagerName", resultJson);
				news.title = ParserJSONUtil.getString("Title", resultJson);
				news.typeName = ParserJSONUtil.getString("TypeName", resultJson);
				news.host = ParserJSONUtil.getString("CollegeHost", resultJson);
				news.content = ParserJSONUtil.getString("Content", resultJson);
				news.typeId = ParserJSONUtil.getString("TypeId", resultJson);
				// Set explicitly so every item from this list is marked as not study-center news.
				news.isStudyCenterNews = false; //不是学习中心的
				data.add(news);
			}
		} catch (Exception e) {
			data = null;
		}
		return data;
	}

}
