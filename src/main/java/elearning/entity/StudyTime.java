/*
 * One course's study-time row, kept as the text values that StudyTimeManager.parse reads.
 */
package elearning.entity;

public class StudyTime
{
    public String studyTime;
    public String totalDuration;
    public String courseCode;
    public String courseName;
}
