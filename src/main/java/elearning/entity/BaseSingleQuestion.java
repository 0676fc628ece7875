/*
 * Single-choice question with its array of options.
 */
package elearning.entity;

public class BaseSingleQuestion extends BaseQuestion {

	public BaseQuestionOption[] options;
}
