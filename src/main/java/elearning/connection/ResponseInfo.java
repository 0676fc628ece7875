/*
 * Carries one HTTP reply: the body, an OK/ERROR state, the request URL and, optionally, the
 * CSParams used to send it. isResponseOK combines the HTTP state with a check of the body chosen
 * by URL prefix, and when the body reports an invalid session key and CSParams was kept, refreshes
 * the user and repeats the request as a POST once.
 */
package elearning.connection;

import elearning.App;
import elearning.MainActivity;
import elearning.conn.CollectionUrlHelper;
import elearning.conn.QingShuHelperUrlHelper;
import elearning.entity.User;

import ufs.conn.UFSUrlHelper;

/**
 * 
 * 响应数据
 * 
 */

public class ResponseInfo {
	public String responseString;
	/**
	 * Starts as ERROR; only CSInteraction's status-200 path or a successful retry sets it to OK.
	 */
	public State responseState = State.ERROR;
	private String url;
	private CSParams csParams;
	
	public ResponseInfo(String url, CSParams csParams) {
		this.url = url;
		this.csParams = csParams;
	}
	
	/**
	 * 设置响应错误
	 * 
	 * @param errorInfo
	 * 				错误信息
	 */
	public void setResponseErrorInfo(String errorInfo) {
		// Clearing the body keeps later body checks from reading stale data.
		responseString = null;
		responseState = State.ERROR;
		ResponseError.setErrorInfo(errorInfo);
	}
	
	public void setResponseString(String responseString) {
		this.responseString = responseString;
	}
	
	public void setResponseState(State responseState) {
		this.responseState = responseState;
	}
	
	public boolean isResponseOK() {
		boolean isResponseOK = responseState == State.OK? true : false;
		boolean hasError = hasError();
		// Retry needs all three: an error in the body, the session-key HR value, and CSParams kept
		// by a verified POST.
		if (hasError && ResponseError.isUFSSessionKeyInvalid(responseString) && csParams != null) {
			try {
				User newUser = App.getUserManager(MainActivity.instance).getFromNetwork();
				// 如果重新获取成功，则更新全局变量user
				if (newUser !=null){
					// App.user is replaced only when the refresh returns a user; the repeat is
					// sent either way.
					App.user = newUser;
				}
				// The retry goes through the two-argument post, so its result has no CSParams and
				// cannot retry again.
				ResponseInfo responseInfo = CSInteraction.getInstance().post(url, csParams);
				if (responseInfo.isResponseOK()) {
					responseString = responseInfo.responseString;
					responseState = State.OK;
					return true;
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		// Example: state OK with body {"HR":"0"} returns true; a non-200 reply or a failed retry
		// returns false.
		return isResponseOK && !hasError;
	}
	
	public boolean hasError() {
		boolean hasError = false;
		// The four known bases all use the default rule; any other URL goes to the pluggable
		// ErrorJudgement with the current school type.
		if(url.contains(RequestUrl.BASE_QS_URL)){
			hasError = ResponseError.hasErrorDefault(responseString);
		} else if (url.contains(UFSUrlHelper.getBaseUrl())) {
			hasError = ResponseError.hasErrorDefault(responseString);
		} else if (url.contains(QingShuHelperUrlHelper.getBaseUrl()))	{
			hasError = ResponseError.hasErrorDefault(responseString);
		} else if (url.contains(CollectionUrlHelper.getBaseUrl())) {
			hasError = ResponseError.hasErrorDefault(responseString);
		}else{
			hasError = ResponseError.getErrorJudgement().hasError(responseString, App.schoolType);
		}
		return hasError;
	}
	
	public enum State {
		OK,
		ERROR
	}
}
