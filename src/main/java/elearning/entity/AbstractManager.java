/*
 * Base for loaders that fetch a typed value from a server response string and cache that string in
 * SharedPreferences. Subclasses supply getResponseString to fetch and parse to decode. The public
 * getters combine these with the cache in local-first or server-first order. Caching is on only
 * when a TAG is given, and the TAG names both the preferences file and the key inside it.
 */
package elearning.entity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;

import elearning.App;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class AbstractManager<T> {
	public String TAG = "DEFAULT_TAG";
	public boolean needCache = true;
	public Context context;
	public Bundle bundle;

	/**
	 * A non-null TAG turns caching on and, when a user is logged in, becomes per-user. For
	 * example, TAG "news" with login id "u1" becomes "news" + "u1" + "_" + "news" = "newsu1_news".
	 */
	public AbstractManager(Context context, String TAG) {
		if (TAG != null) {
			if (App.user != null) {
				this.TAG = TAG + App.user.getLoginId()+"_"+ TAG;
			} else {
				this.TAG = TAG;
			}
			needCache = true;
		} else {
			needCache = false;
		}
		this.context = context;

	}

	public AbstractManager(Context context) {
		this(context, null);
	}

	public AbstractManager() {
		this(null, null);
	}

	/**
	 * Goes to the server only when the cache yields null, which also covers caching being off.
	 */
	public T getDataLocalPriority(Bundle bundle) {

		this.bundle = bundle;

		T t = getDataFromLocal(bundle);

		if (t == null) {

			t = getDataFromServer(bundle);

		}

		return t;
	}

	public T getDataServerPriority(Bundle bundle) {

		this.bundle = bundle;
		T t = getDataFromServer(bundle);

		if (t == null) {

			t = getDataFromLocal(bundle);

		}

		return t;
	}

	/**
	 * 从手机本地数据源获取指定对象
	 * 
	 * @param bundle
	 *            获取指定对象时的参数
	 * @return 返回指定对象
	 */
	public T getDataFromLocal(Bundle bundle) {

		this.bundle = bundle;

		T result = null;
		// With caching off no preferences are read, so a null context is tolerated on this path.
		if (!needCache) {
			return null;
		}

		// With nothing cached, parse receives an empty string.
		String strResponse = getSharedPreferences().getString(TAG, "");
		result = parse(strResponse);
		return result;
	}

	/**
	 * 从服务器端获取指定对象
	 * 
	 * @param bundle
	 *            获取指定对象时的参数
	 * @return 返回指定对象
	 */
	public T getDataFromServer(Bundle bundle) {

		T result = null;
		// 判断是否登出，若为登出，停止从服务器上获取数据。
		if (App.isLogout()) {
			return null;
		}

		this.bundle = bundle;

		// Only a non-null response is cached, so a failed request leaves the earlier cached copy
		// in place. parse still runs on a null response and must handle it.
		String strResponse = getResponseString(bundle);

		if (strResponse != null) {
			if (needCache) {
				save(strResponse);
			}
		}

		result = parse(strResponse);

		return result;

	}

	protected String getResponseString(Bundle bundle) {
		return null;
	}

	protected T parse(String strResponse) {
		return null;
	}

	/**
	 * 对服务器返回的数据进行缓存，保存到手机本地。
	 * 
	 * @param strResponse
	 *            服务器返回的数据
	 */
	protected void save(String strResponse) {

		if (needCache) {
			Editor editor = getSharedPreferences().edit();
			editor.putString(TAG, strResponse);
			editor.commit();
		}
	}
	
	/**
	 * Clears every key in the preferences file named by TAG, not just this manager's entry.
	 */
	public void clear() {
		SharedPreferences preferences = getSharedPreferences();
		Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Needs a non-null context; the no-argument constructor leaves it null.
	 */
	protected SharedPreferences getSharedPreferences() {
		return context.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
	}

	protected void addParam(Bundle bundle, List<BasicNameValuePair> params,
			String key) {
		params.add(new BasicNameValuePair(key, bundle.getString(key)));
	}

}
