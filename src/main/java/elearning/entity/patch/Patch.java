/*
 * One row of the content-id mapping, built either from a CSV line or from a database cursor, plus
 * the column names used to store it.
 */
package elearning.entity.patch;

public class Patch {
	/**
	 * Column names shared by the table definitions in DZKDDatabaseHelp and the queries in
	 * DZKDDatabaseUtil.
	 */
	public static final String DB_TAG_STUDY_DURATION = "studyDuration",
			DB_TAG_NEWCONTENT_ID = "newContentId",
			DB_TAG_COURSE_ID = "courseId",
			DB_TAG_CONTENT_ID = "contentId",
			DB_TAG_REQUIRED_STUDY_DURATION = "requiredStudyDuration";
	public long requiredStudyDuration;
	public String courseId;
	public String contentId;
	public String newContentId;

	public Patch() {
	}

	// CSV line: courseId,contentId,newContentId,requiredStudyDuration
	public Patch(String _line) {
		// Fields are split on every comma. A line with fewer than four fields throws, and so does
		// a non-numeric fourth field.
		String[] temp = _line.split(",");
		courseId = temp[0];
		contentId = temp[1];
		newContentId = temp[2];
		requiredStudyDuration = Long
				.parseLong(temp[3]);

	}
}
