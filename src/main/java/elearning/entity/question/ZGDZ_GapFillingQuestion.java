/*
 * Fill-in question where each Content is one blank holding its accepted answer strings and a
 * selectedAnswer that starts empty.
 */
package elearning.entity.question;

import elearning.entity.BaseQuestion;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName ZGDZ_GapFillingQuestion
 * @Description 填空题
 */
public class ZGDZ_GapFillingQuestion extends BaseQuestion {
	
	public List<Content> contentList = new ArrayList<Content>();

	/**
	 * Returns the first blank whose id equals the argument, or null.
	 */
	public Content getContentById(String id) {
		Content content = null;
		for (int i = 0; i < contentList.size(); i++) {
			content = contentList.get(i);
			if (content.id.equals(id)) {
				return content;
			}
		}
		return null;
	}

	public class Content {
		public String id;
		public String[] answers;
		public String selectedAnswer = "";
	}

}
