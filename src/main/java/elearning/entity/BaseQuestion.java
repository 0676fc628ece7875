/*
 * Abstract base of all question types. The answer and text fields default to empty strings, while
 * id and subject start null.
 */
package elearning.entity;

abstract public class BaseQuestion extends DataPackage{

	//题目类型
	public int type;
	//题目序号
	public int order;
	//提交作答的ID
	public String studentAnswerId = "";
	//题目
	public String name;
	//学生作答内容
	public String studentAnswer = "";
	//正确的答案
	public String correctAnswer = "";
	//题目解析
	public String answerTips = "";
	
	public String id;
	
	public String subject;

	public double tokenScore;
	
	public double score;
}
