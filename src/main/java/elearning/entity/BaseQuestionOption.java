/*
 * Option with display text and a label, both defaulting to empty strings.
 */
package elearning.entity;

public class BaseQuestionOption {

	public String text = "";
	public String label = "";
}
