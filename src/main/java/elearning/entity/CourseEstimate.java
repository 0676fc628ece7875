/*
 * Holds a course evaluation form: its items and one memo.
 */
package elearning.entity;

public class CourseEstimate {

	public String memo;

	public CourseEstimateItem[] courseEstimateItems;

}
