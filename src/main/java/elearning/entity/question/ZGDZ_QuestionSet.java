/*
 * Question group built by ZGDZ_QuestionSetParser; besides the common fields it keeps the test
 * paper content id.
 */
package elearning.entity.question;

import elearning.entity.BaseQuestion;

public class ZGDZ_QuestionSet {

	public String testPaperContentId = "";

	// 请求返回字段
	public String id = "";
	public String name = "";
	public String description = "";

	public int order;

	public BaseQuestion[] questions;
}
