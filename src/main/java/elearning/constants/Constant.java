/*
 * Shared app-wide constants: integer codes and page sizes, string keys, and nested interfaces that
 * group related constants by area. Every member is an interface field, so it is implicitly public
 * static final whether or not the modifiers are written. Primitive and string values like these
 * are compile-time constants and are copied into callers when they compile.
 */
package elearning.constants;

public interface Constant {
	
	/**登录界面跳转线上或线下模式的常量*/
	int ACTIVE_CODE = 1010;
	
	/**有没有激活过*/
	String HAS_ACTIVED = "hasActived";
	
	int DEFAULT_PAGE_SIZE = 10;
	
	/**课外资料分页数量*/
	int NEWS_PAGE_SIZE = 20;
	
	/**sharePreference Key*/
	public static final String SP_LOGIN = "Login";

	public static final String XML_CONFIG = "config";
	
	/**注册极光推送*/
	public static final String PUSH_TAG = "PushTag";
	
	/*首次选择的学校*/
	public static final String FIRST_CHOOSE_SCHOOL = "ChooseSchool";
	
	/*最后选择的学校*/
	public static final String LAST_SCHOOL = "LastSchool";
	
	/**
	 * 滑块位置参数之间的连接符
	 */
	public static final String SLIDE_LINE = "_";
	
	/**
	 * Key strings for message fields, grouped under one nested interface so callers name them as
	 * LineMessageConstant.TITLE and so on.
	 */
	public interface LineMessageConstant {
		public static final String TITLE = "title";
		public static final String CONTENT = "content";
		public static final String PUBLISH_TIME = "publish_time";
		public static final String ID = "id";
		public static final String HAS_READ = "hasRead";
		
	}
	
	public interface MaterialConstant {
		public static final int PAGE_SIZE = 20;
	}
	
	public interface ActiveConstant {
		public static final int ACTIVE_SUCCESS = 1;
		public static final String ACTIVE_TAG = "isActivated";
		public static final int ACTIVE = 1000;
		public static final int ACTIVE_REQUEST_CODE = 100;
	}
	
	/**
	 * CLOSE and CHECK are offsets from BASE, giving 1 and 2; changing BASE shifts both together.
	 */
	public interface DropDownList {
		public static final int BASE = 0;
		public static final int CLOSE = BASE + 1;
		public static final int CHECK = BASE + 2;
	}
}
