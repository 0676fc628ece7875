/*
 * Holds the last server error message in static state and decides whether a JSON reply body means
 * failure. hasErrorDefault checks a "status" field first, then an "HR" field, and records the
 * message it finds; the ErrorJudgement hook lets other services supply their own rule, falling
 * back to the default one. isUFSSessionKeyInvalid tells ResponseInfo when to refresh the user and
 * repeat a POST.
 */
package elearning.connection;

import elearning.App;
import elearning.util.ParserJSONUtil;

import org.json.JSONObject;

/**
 * 
 * 响应错误
 * 
 */

public class ResponseError {
	/** 错误说明*/
	private static String errorInfo = null;
	/**
	 * Replaceable rule used by ResponseInfo for URLs outside its known bases; null until set or
	 * first requested.
	 */
	public static ErrorJudgement errorJudgement;
	
	public static void setErrorInfo(String errorInfo) {
		ResponseError.errorInfo = errorInfo;
	}
	
	public static String getErrorInfo() {
		return errorInfo;
	}
	/**
	 * 清除错误信息
	 */
	public static void clearErrorInfo() {
		errorInfo = null;
	}
	
	public static void  setErrorJudgement(ErrorJudgement judgement) {
		errorJudgement = judgement;
	}
	
	/**
	 * The lazily installed default ignores the school type and defers to hasErrorDefault.
	 */
	public static ErrorJudgement getErrorJudgement() {
		if (errorJudgement == null) {
			errorJudgement = new ErrorJudgement(){

				@Override
				public boolean hasError(String responseString, App.SchoolType schoolType) {
					return ResponseError.hasErrorDefault(responseString);
				}
			};
		}
		return errorJudgement;
	}

	/**
	 * On success errorInfo is overwritten, with an empty string when no error is found; a string
	 * that cannot be parsed as a JSON object returns true and leaves errorInfo unchanged.
	 */
	public static boolean hasErrorDefault(String responseString) {
		try {
			String errorInfo = "";
			boolean hasError = false;
			JSONObject jsonObject = new JSONObject(responseString);
			if (jsonObject.has("status")) {
				String status = ParserJSONUtil.getString("status", jsonObject);
				// A status containing "error" or "Error", or exactly "0", counts as failure, with
				// "info" used when "message" yields an empty string.
				if (status.contains("error") || status.contains("Error") || "0".equals(status)) {
					errorInfo = ParserJSONUtil.getString("message", jsonObject);
					if (errorInfo.equals("")) {
						errorInfo = ParserJSONUtil.getString("info", jsonObject);
					}
					hasError = true;
				}
			} else if (jsonObject.has("HR")) {
				String HR = ParserJSONUtil.getString("HR", jsonObject);
				// Any HR other than "0" is an error.
				if (!HR.equals("0")) {
					errorInfo = ParserJSONUtil.getString("ErrorMessage", jsonObject);
					hasError = true;
				} else {
					hasError = false;
				}
			} else {
				hasError = false;
			}
			ResponseError.setErrorInfo(errorInfo);
			return hasError;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

    /**
     * True only when HR equals one fixed value; any parse or read failure returns false.
     */
    public static boolean isUFSSessionKeyInvalid(String responseString) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String HR = ParserJSONUtil.getString("HR", jsonObject);
            if (HR .equals("2147545088")) {
                return true;
            }
        } catch (Exception e){

        }
        return false;
    }

    public interface ErrorJudgement {
		public boolean hasError(String responseString, App.SchoolType schoolType);
	}
	
}
