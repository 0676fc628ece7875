/*
 * Holds one news item's fields, filled in directly by the news managers, and answers the IMessage
 * queries from them.
 */
package ufs.entity.news;

import elearning.model.IMessage;
import elearning.util.DateUtil;

public class News implements IMessage{
	public String id;
	public long createTime;
	public String managerName;
	public String title;
	public String typeName;
	public String host;
	public String typeId;
	public String content;
	public boolean isStudyCenterNews;
	
	public boolean isCenterTop;
	public boolean isUrl;

	@Override
	public boolean hasRead() {
		// Read state is not tracked: every item reports unread.
		return false;
	}

	@Override
	public int getIndex() {
		return 0;
	}

	@Override
	public String getTime() {
		return DateUtil.getDateFromMillis(createTime);
	}
	
	@Override
	public String getTitle() {
		return title;
	}
	
}
