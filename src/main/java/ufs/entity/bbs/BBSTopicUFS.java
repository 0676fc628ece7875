/*
 * One page of replies to a topic, with the reply total; replies are compared for equality by Id.
 */
package ufs.entity.bbs;

import java.util.ArrayList;
import java.util.List;

public class BBSTopicUFS {

	public int Total = 0;

	public List<BBSReply> replyList = new ArrayList<BBSTopicUFS.BBSReply>();

	public static class BBSReply {
		public String Id;
		public String UserId;
		public String UserName;
		public String TopicId;
		public String Title;
		public String Detail;
		public String QuoteText;
		/**
		 * Created with each reply, so parsers can write Up and Down directly.
		 */
		public BBSUpDownUFS UpDown = new BBSUpDownUFS();
		public long CreatedTime;
		public String createdTimeString;

		@Override
		public boolean equals(Object o) {
			if (o instanceof BBSReply) {
				return ((BBSReply) o).Id.equals(Id);
			}
			return false;
		}
	}
}
