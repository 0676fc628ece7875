/*
 * Content manager fixed to exercise type 1, so no questionnaire completion tip is set.
 */
package elearning.entity;

import android.content.Context;

public class ZSDX_KCZY_HomeworkContentManager extends ZSDX_HomeworkContentManager
{
	public ZSDX_KCZY_HomeworkContentManager(Context context, String bigId, String smallId)
	{
		super(context, bigId, smallId, 1);
	}
}
