/*
 * One answer option: its numeric id and display text.
 */
package elearning.entity;

public class OptionItem{
	public int optionId;
	public String content;
}
