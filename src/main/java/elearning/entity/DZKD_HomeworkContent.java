/*
 * Homework content that also carries a score as a double.
 */
package elearning.entity;

public class DZKD_HomeworkContent extends BaseHomeworkContent {
 
    public double score;
}
