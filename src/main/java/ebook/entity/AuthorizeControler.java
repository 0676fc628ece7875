/*
 * Authorizes the reading SDK with a CX key and remembers the last mode that was granted. One
 * shared instance is created on the first getInstance call and keeps that call's context; contexts
 * passed later are ignored.
 */
package ebook.entity;

import android.content.Context;

import com.ssreader.lib.sdk.SSAPI;

import elearning.util.LogUtil;

/**
 * 授权管理类, 选择SDK可以为电子书添加授权并访问电子书
 */
public class AuthorizeControler {

	private static AuthorizeControler authorizeControler;
	private AuthorizeType authorizeState;
	private Context context;

	/**
	 * 电子书授权
	 * 
	 * @param context
	 * @return
	 */
	public static AuthorizeControler getInstance(Context context) {
		if (authorizeControler == null) {
			authorizeControler = new AuthorizeControler(context);
		}
		return authorizeControler;
	}

	public static enum AuthorizeType {
		unable, //未授权
		read, //电子书
		delivery //电子送审稿
	};

	private AuthorizeControler(Context context) {
		authorizeState = AuthorizeType.unable;
		this.context = context;
	}

	public void authorize(AuthorizeType authorizeType) {
		
		boolean state = false;
		// Tries the stored key first and asks the server only when none is stored. With no key at
		// all, the state stays as it was.
		String cxKey = new CXKeyManager(context).getDataFromLocal(null);
		if (cxKey == null) {
			cxKey = new CXKeyManager(context).getDataFromServer(null);
		}

		if (cxKey == null) {
			return;
		}
		
		switch (authorizeType) {
		case read:
			// Passes 0 for read and 1 for delivery. A failed call keeps the previous state, and
			// passing unable changes nothing.
			state = SSAPI.ssAuthorizeAppWithCXKey(context, cxKey, 0);
			if(state) {
				authorizeState = AuthorizeType.read;
			}
			break;
		case delivery:
			state = SSAPI.ssAuthorizeAppWithCXKey(context, cxKey, 1);
			if(state) {
				authorizeState = AuthorizeType.delivery;
			}
			break;
		default:
			break;
		}
		LogUtil.e("ssAuthorizeAppWithCXKey", "State:" + state);
	}
	
	public AuthorizeType getAuthorizeState() {
		return authorizeState;
	}
}
