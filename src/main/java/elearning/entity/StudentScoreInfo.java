package elearning.entity;

/**
 * Filled by StudentScoreManager.parse. Credit and score are narrowed from JSON doubles.
 */
public class StudentScoreInfo {
	public String Term; // 学期
	public String course; // 课程名称
	public float studyCredit; // 学分
	public String examWay; // 考核方式
	public float score; // 成绩

}
