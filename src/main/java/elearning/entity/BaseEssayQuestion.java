/*
 * Essay question type that adds no fields to BaseQuestion.
 */
package elearning.entity;

public class BaseEssayQuestion extends BaseQuestion {
}
