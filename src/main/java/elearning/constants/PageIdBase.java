/*
 * Assigns integer page ids, one nested interface per module. Each module's BASE is derived from
 * CoursePageId.BASE (100), and each id is that BASE plus a small offset. The module bases work out
 * to 100, 200, 300, 400, 500, 600, 800, 900, 1000 and 5000. Every offset shown is below 100, and
 * bases are at least 100 apart, so no two ids in different modules coincide. An offset of 100 or
 * more would run into the next module's range.
 */
package elearning.constants;

/**
 * 各模块的页面 ID，每个模块按自己的基数划分
 */
public interface PageIdBase {

	/**
	 * 我的课程主页
	 */
	public interface CoursePageId {
		/**
		 * 0x64 is 100; every other module base is computed from it, so changing it moves all page
		 * ids in this file.
		 */
		public static final int BASE = 0x64;
		public static final int MY_COURSE = BASE + 1;
		public static final int COURSE = BASE + 2;
		public static final int COURSE_STUDY_ANALYSIS = BASE + 9;
		public static final int COURSE_STUDY_SCHEDULE = BASE + 10;
		/**
		 * 学习时间安排(全部)
		 */
		public static final int COURSE_STUDY_SHEDULE_ALL = BASE + 11;
		
		public static final int HOMEWORK = BASE + 21;
		
		public static final int EBOOK = BASE + 22;
		
		public static final int DOWNLOAD_MATERIALS = BASE + 34;
		/**
		 * Offsets need not follow declaration order: this is 133 while DOWNLOAD_MATERIALS above is
		 * 134.
		 */
		public static final int TEACHER_EVALUATION = BASE + 33;
		public static final int COURSE_ESTIMATE = BASE + 35;
		public static final int SURVEY = BASE + 36;
		public static final int QSXT_COURSEWARE = BASE + 37;
		/**成绩*/
		public static final int QSXT_COURSE_SCORE = BASE + 38;
		
		public static final int DISCUSS_LIST = BASE + 50;
		public static final int DISCUSS_DETAIL = BASE + 51;
		public static final int DISCUSS_REPLY = BASE + 52;
		public static final int DISCUSS_SEND = BASE + 53;
		
		public static final int DOWNLOAD = BASE + 60;
		public static final int DOWNLOAD_ZSDX = BASE + 61;
		
		/**课程通知*/
		public static final int COURSE_NOTICE = BASE + 70;
		/**课程通知详情*/
		public static final int COURSE_NOTICE_DETAIL = BASE + 71;
	}
	
	/**我的作业*/
	public interface WorkPageId {
		/**
		 * 100 shifted left once gives 200, so MY_WORK is 201 and DOWNLOAD_MATERIAL is 209.
		 */
		public static final int BASE = CoursePageId.BASE << 1;
		/*我的作业*/
		public static final int MY_WORK = BASE + 1;
		/*单个作业查看*/
		public static final int MY_WORK_ITEM = BASE + 2;
		public static final int HOMEWORK_LIST = BASE + 8;
		/**作业下载*/
		public static final int DOWNLOAD_MATERIAL = BASE + 9;
	}

	/**
	 * bbs主页
	 */
	public interface BbsPageId {
		/**
		 * Base 300; MESSAGE_POST resolves to 307.
		 */
		public static final int BASE = CoursePageId.BASE * 3;
		public static final int BBS_CATEGORY = BASE + 1;
		public static final int BBS_FORUM = BASE + 2;
		public static final int BBS_TOPIC = BASE + 3;
		public static final int BBS_NEW_TOPIC = BASE + 4;
		public static final int BBS_NEW_REP = BASE + 5;
		/** 留言板 */
		public static final int MESSAGE_BOARD = BASE + 6;
		/** 留言 */
		public static final int MESSAGE_POST = BASE + 7;
	}
	
	/**
	 * 信息中心
	 *
	 */
	public interface InfomationCenterPageId {
		/**
		 * 100 shifted left twice gives 400, so NEWS_SEARCH is 403.
		 */
		public static final int BASE = CoursePageId.BASE << 2;
		/** 校内新闻 */
		public static final int NEWS = BASE + 1;
		/** 新闻详情 */
		public static final int NEWS_DETAIL = BASE + 2;
		/** 新闻搜索 */
		public static final int NEWS_SEARCH = BASE + 3;
	}

	/**
	 * 任务
	 *
	 */
	public interface TaskPageId {
		/**
		 * Base 600, above QingShuHelperPageId's 500 even though it is declared first.
		 */
		public static final int BASE = CoursePageId.BASE * 6;
		/**
		 * 我的任务
		 */
		public static final int MY_TASK = BASE + 1;
	}
	
	/**
	 * 电子课堂
	 */
	public interface QingShuHelperPageId {
		/**
		 * Base 500; HELPER is 507, well short of TaskPageId's 600.
		 */
		public static final int BASE = CoursePageId.BASE * 5;
		/** 助手 */
		public static final int QING_SHU_HELPER = BASE + 1;
		/** 英语教材 */
		public static final int ENGLISH_MATERIAL = BASE + 2;
		/** 英语模拟考 */
		public static final int ENGLISH_SIMULATION = BASE + 3;
		/** 计算机教材 */
		public static final int COMPUTER_MATERIAL = BASE + 4;
		/** 计算机模拟考 */
		public static final int COMPUTER_SIMULATION = BASE + 5;
		/**反馈*/
		public static final int FEEDBACK = BASE + 6;
		/*更多模块功能介绍*/
		public static final int HELPER = BASE + 7;
	}
	
	/**
	 * 更多
	 */
	public interface MorePageId {
		/**
		 * 100 shifted left three times gives 800; ids run from 801 to 807 and then jump to 811.
		 */
		public static final int BASE = CoursePageId.BASE << 3;
		/**更多列表*/
		public static final int MORE = BASE + 1;
		/**关于列表*/
		public static final int ABOUT = BASE + 2;
		/**关于学校*/
		public static final int ABOUT_SCHOOL = BASE + 3;
		
		/**设置*/
		public static final int SETTING = BASE + 4;
		
		public static final int ABOUT_ZJ = BASE + 5;
		
		public static final int AFTER_SERVER = BASE + 6;
		public static final int ABOUT_WHDX = BASE + 7;
		/**
		 * Shares its name with QingShuHelperPageId.FEEDBACK but is 811 against 506, so callers
		 * must qualify it with the enclosing interface.
		 */
		public static final int FEEDBACK = BASE + 11;
	}
	

	/**
	 * 极光
	 */
	public interface NotificationPageId {
		/**
		 * Base 1000, so PUSH_MESSAGE is 1001 and PUSH_MESSAGE_DETAIL is 1002.
		 */
		public static final int BASE = CoursePageId.BASE * 10;
		public static final int PUSH_MESSAGE = BASE + 1;
		public static final int PUSH_MESSAGE_DETAIL = BASE + 2;
	}
	
	/**
	 * 电子教材
	 */
	public interface EBookPageId {
		/**
		 * Base 900, between MorePageId (800) and NotificationPageId (1000).
		 */
		public static final int BASE = CoursePageId.BASE * 9;
		/*电子教材中心页*/
		public static final int EBOOK = BASE + 1;
		public static final int EBOOK_MALL = BASE + 2;
		public static final int EBOOK_SEARCH = BASE + 3;
		public static final int EBOOK_CLOUND = BASE + 4;
	}
	
	/**
	 * 资料
	 */
	public interface MaterialPageId {
		/**
		 * Base 5000 plus offset 71 gives VIDEO the value 5071.
		 */
		public static final int BASE = CoursePageId.BASE * 50;
		public static final int VIDEO = BASE + 71;
	}
}
