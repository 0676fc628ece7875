/*
 * One evaluation entry: id, content text, total score, given score, memo.
 */
package elearning.entity;

public class CourseEstimateItem {
	
	public int score;
	
	public String memo = "";

	public int totalScore;
	
	public String paramContent;
	
	public String id;

}
