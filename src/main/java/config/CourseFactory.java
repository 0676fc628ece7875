/*
 * Singleton that hands out a bridge per course; binding also fixes the course's storage path, so
 * bindCallback must run before any action on the returned bridge.
 */
package config;

import android.content.Context;

public class CourseFactory {
	public enum CourseFactoryAction {
		LOAD, CREATE, DELETE
	}

	private static CourseFactory instance;

	public static synchronized CourseFactory getInstance(Context context) {
		if (instance == null) {
			instance = new CourseFactory();
		}
		return instance;
	}

	/**
	 * 课程存储定在 BASE_PATH_ON_SDCARD/msf/课程id
	 */
	public CourseFactoryBridge bindCallback(Course course, String viewKey, ICourseFactoryActionCallback callback) {
		// For id "c1" this gives BASE_PATH_ON_SDCARD + "/msf/c1", the same directory
		// ExternalStorage lists.
		course.absolutePath = ResourceFactory.BASE_PATH_ON_SDCARD + "/msf/" + course.id;
		return new CourseFactoryBridge(course, callback);
	}
}
