/*
 * Question that holds a group of sub-questions in its questions array.
 */
package elearning.entity;

public class BaseComprehendQuestion extends BaseQuestion{

	public BaseQuestion[] questions;
}
