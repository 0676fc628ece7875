/*
 * Holds course web-service endpoint strings, each built by appending a path segment to one shared
 * base.
 */
package elearning.connection.ufsurl;

public interface CourseUrl {

	/**
	 * 基路径
	 */
	public static final String BASE_URL = "http://ufs.service.example/v3/Course/";
	/**
	 * 课程评协
	 */
	public static final String TEACHER_EVALUATION = BASE_URL + "CourseTeacherPJ";
}
