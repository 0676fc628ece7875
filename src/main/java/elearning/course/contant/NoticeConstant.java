/*
 * Names the request parameter keys and response field keys for two calls: fetching a page of
 * course notices and fetching one notice's detail. Each call has its own nested interface. Some
 * literals, such as SESSION_KEY, DATA and TITLE, appear in both groups as separate constants.
 */
package elearning.course.contant;

public interface NoticeConstant {
	interface NoticeList {
		public final static String PAGE_SIZE = "PageSize";
		public final static String COURSE_ID = "CourseId";
		public final static String PAGE_INDEX = "PageIndex";
		public final static String SEMESTER_ID = "SemesterId";
		public final static String SESSION_KEY = "SessionKey";

		/**
		 * Response keys: DATA holds an object with TOTAL and the NOTICE_LIST array, and each array
		 * item carries ID, TITLE, PUBLISH_TIME and PUBLISHER.
		 */
		public final static String DATA = "Data";
		public final static String TOTAL = "Total";
		public final static String NOTICE_LIST = "NoticeList";
		public final static String ID = "Id";
		public final static String TITLE = "Title";
		public final static String PUBLISH_TIME = "PublishTime";
		public final static String PUBLISHER = "Publisher";

		/**
		 * The page size used in requests; BaseListPage sends this value.
		 */
		public final static int PAGE_SIZE_DEFAULT = 20;
	}

	interface NoticeDetail {
		public final static String OPEN_COURSE_ID = "OpenCourseId";
		public final static String NOTICE_ID = "NoticeId";
		public final static String SESSION_KEY = "SessionKey";

		public final static String DATA = "Data";
		public final static String CONTENT = "Content";
		public final static String TITLE = "Title";
	}
}
