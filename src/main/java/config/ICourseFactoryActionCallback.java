/*
 * Called by CourseFactoryBridge from its worker thread, not from the UI thread.
 */
package config;

public interface ICourseFactoryActionCallback {
	void resultCourse(Course course);

	void onCourseDeletingProgressChanged(int progress);
}
