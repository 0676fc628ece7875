/*
 * Question type that adds no fields to BaseQuestion.
 */
package elearning.entity;

public class BaseYornQuestion extends BaseQuestion {
}
