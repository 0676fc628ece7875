/*
 * Holds one named group of questions from a question bank; QS_QuestionSetParser fills every field,
 * numbering order from 1.
 */
package elearning.entity.question;

import elearning.entity.BaseQuestion;

/**
 * @Description 答题集合，每个题库(试卷、考试等)可以含有多个，如A类型的题(单选)，B类型题(多选)
 */
public class QS_QuestionSet {
	
	// 请求返回字段
	public String id = "";
	public String name = "";
	public String description = "";

	public int order;
	
	public BaseQuestion[] questions;
	
}
