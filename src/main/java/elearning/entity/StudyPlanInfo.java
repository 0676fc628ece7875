package elearning.entity;

public class StudyPlanInfo {

	/**
	 * Every value is kept as a String, including the numeric credits and scores.
	 */
	public String StudyDuration; // 学习年限
	public String MinCredit;// 总学分
	public String MaxElective;// 公选课
	public String MinAverageScore;// 平均成绩(毕业总成绩)
	public String Note; // 备注
}
