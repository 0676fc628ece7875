/*
 * Homework whose completion comes from loaded content; hasCompleted is null before content loads.
 */
package elearning.entity;

public class ZSDX_KCZY_Homework extends ZSDX_Homework
{
	@Override
	public Boolean hasCompleted()
	{
		return content == null ? null : content.hasCompleted;
	}

	@Override
	public boolean canShowAnswer()
	{
		return content.hasCompleted && content.questions != null;
	}
}
