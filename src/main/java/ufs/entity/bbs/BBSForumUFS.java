/*
 * One page of a board: the total topic count, whether posting is allowed, and the topic summaries
 * parsed by BBSForumManager.
 */
package ufs.entity.bbs;

import java.util.ArrayList;
import java.util.List;

public class BBSForumUFS {

	public int Total = 0;

	public boolean IsPostEnable;

	public List<BBSTopicOverview> TopicList = new ArrayList<BBSTopicOverview>();

	public static class BBSTopicOverview {

		public String Id;
		public String BoardId;
		public String UserId;
		public String UserName;
		public String NickName;
		public String Title;
		public String Content;
		public int ReNum;
		public int Click;
		public boolean IsTop;
		public boolean IsLock;
		public boolean Sticky;

		// true then CreatedTime long type and LastPostTime is long type
		// false then CreatedTime String is type

		public boolean IsDateTime;

		/**
		 * Set only when IsDateTime is true; otherwise createdTime holds the raw text.
		 */
		public long CreatedTime;
		public String createdTime;
		public long LastPostTime;

		public String LastPostId;
		public String LastPostNickName;
		public String QuoteText;
		public String TopicUrl;

		/**
		 * Two summaries are equal when their Id strings match, so list lookups such as contains
		 * work by topic id.
		 */
		@Override
		public boolean equals(Object o) {
			if (o instanceof BBSTopicOverview) {
				return ((BBSTopicOverview) o).Id.equals(Id);
			}
			return false;
		}
	}
}
