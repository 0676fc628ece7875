/*
 * Gap-filling question whose blanks each carry an id, a correct answer and the student's selected
 * answer, which starts as an empty string.
 */
package elearning.entity;

import java.util.ArrayList;
import java.util.List;

public class BaseGapFillingQuestion extends BaseQuestion {
	public List<BlankContent> contentList = new ArrayList<BaseGapFillingQuestion.BlankContent>();
	
	/**
	 * Linear search that returns the first blank with this id, or null when none matches; every
	 * blank id must be non-null.
	 */
	public BlankContent getContentById(String blankId) {
		BlankContent content = null;
		for (int i = 0; i < contentList.size(); i++) {
			BlankContent tempContent = contentList.get(i);
			if (tempContent.id.equals(blankId)) {
				content = tempContent;
				break;
			}
		}
		return content;
	}
	
	public class BlankContent {
		public String id;
		public String answer;
		
		public String selectedAnswer = "";
	}
}
