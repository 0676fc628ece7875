/*
 * Cache manager fixed to exercise type 1, which uploads send as Type.
 */
package elearning.entity;

import android.content.Context;

public class ZSDX_KCZY_HomeworkCacheManager extends ZSDX_HomeworkCacheManager
{
	public ZSDX_KCZY_HomeworkCacheManager(Context context, String bigId, String smallId)
	{
		super(context, bigId, smallId, 1);
	}
}
