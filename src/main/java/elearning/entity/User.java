/*
 * Holds a user's fields in one string-keyed map and exposes them through the UserGetterInterface
 * getters, each of which reads a fixed key through getStringInfo. Keys are lower-cased on both
 * write and read, so lookups ignore case.
 */
package elearning.entity;

import java.util.HashMap;

public abstract class User implements UserGetterInterface {

	public static final String KEY_STUDENT_ID = "STUDENT_ID";
	public static final String KEY_PWD = "LOGIN_PWD";
	public static final String KEY_LOGIN_ID = "LOGIN_ID";
	public static final String KEY_NAME = "NAME";
	public static final String KEY_STUDY_NUMBER = "StudyNumber";
    public static final String KEY_COLLEGE_URL = "COLLEGE_URL";
    public static final String KEY_UFS_SESSION_KEY = "UFS_SESSION_KEY";
    public static final String KEY_COLLEGE_SESSION_KEY = "COLLEGE_SESSION_KEY";
	
	/**
	 * Keyed by lower-cased names; for example, KEY_STUDY_NUMBER "StudyNumber" is stored as
	 * "studynumber".
	 */
	private HashMap<String,Object> infomMap = new HashMap<String, Object>();
	

	@Override
	public String getId() {
		return getStringInfo(KEY_STUDENT_ID);
	}
	
    @Override
    public String getStudyNumber() {
        return getStringInfo(KEY_STUDY_NUMBER);
    }

    public String getLoginId() {
		return getStringInfo(KEY_LOGIN_ID);
	}
    @Override
    public String getCollegeSesstionKey() {
        return getStringInfo(KEY_COLLEGE_SESSION_KEY);
    }

    @Override
    public String getUFSSesstionKey() {
        return getStringInfo(KEY_UFS_SESSION_KEY);
    }

    @Override
	public String getName() {
		return getStringInfo(KEY_NAME);
	}
	
	public String getPassword() {
		return getStringInfo(KEY_PWD);
	}

	
	/**
	 * 获取信息
	 * @param key 对应的信息标识
	 * @return
	 */
	public Object getInfo(String key){
		// A null key throws NullPointerException from toLowerCase; hasContent checks for null
		// first.
		return infomMap.get(key.toLowerCase());
	};
	
	
	/**
	 * 获取信息
	 * @param key
	 * @return
	 */
	public String getStringInfo(String key){
		// Missing or null values become "", so the getters never return null; a stored value that
		// is not a String throws ClassCastException.
		Object result = getInfo(key);
		if(result == null) {
			result = "";
		}
		return (String)result;
	};
	
	/**
	 * 保存信息
	 * @param key 保存信息对应的标记
	 * @param content 保存信息具体内容
	 */
	public void setInfo(String key, Object content){
		infomMap.put(key.toLowerCase(), content);
	};
	
	/**
	 * 判断是否有此属性值
	 * @param key
	 * @return
	 */
	public boolean hasContent(String key) {
		return key != null && infomMap.get(key.toLowerCase()) != null;
	}
	
}
