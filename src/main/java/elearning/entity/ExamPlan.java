package elearning.entity;

/**
 * One scheduled exam, with every field held as display text.
 */
public class ExamPlan {
	/** 考试课程Id*/
	public String courseId;
	/** 考试课程名称*/
	public String courseName;
	/** 考试地点*/
	public String examPlace;
	/** 考试场次*/
	public String examSession;
	/** 考试日期*/
	public String examDate;
	/** 考试时间*/
	public String examTime;
}
