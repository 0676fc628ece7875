/*
 * Homework content with one extra text field, filled from TryingTimesInfo.
 */
package elearning.entity;

public class ZSDX_HomeworkContent extends BaseHomeworkContent
{
	public String tryingTimesInfo;
}
