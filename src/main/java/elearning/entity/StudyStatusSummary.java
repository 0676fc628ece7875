/*
 * Holds a total time together with a count and how many of those are uploaded.
 */
package elearning.entity;

public class StudyStatusSummary {
	public long totalTime;
	public int number;
	public int uploadedNumbers;
}
