/*
 * A teacher rating for a course: course id, score and comment text.
 */
package elearning.entity;

public class TeacherPJ
{
    public String courseId;
    public int score; //评价分数
    public String comments; //评价内容
}
