/*
 * Matching question holding a shared option list and one Content per row, each with an int id,
 * topic, correct option id, its own subOptions and a selected id that starts empty.
 */
package elearning.entity.question;

import elearning.entity.BaseQuestion;
import elearning.entity.BaseQuestionOption;

import java.util.ArrayList;
import java.util.List;

public class ZSDX_MatchColumnQuestion extends BaseQuestion {

	public BaseQuestionOption[] options;

	public List<Content> contentList = new ArrayList<Content>();
	
	/**
	 * Returns the first row whose int id equals the argument, or null.
	 */
	public Content getContentById(int id) {
		Content content = null;
		for (int i = 0; i < contentList.size(); i++) {
			content = contentList.get(i);
			if (content.id == id) {
				return content;
			}
		}
		return null;
	}

	public class Content {
		public int id;
		public String topic;
		public String answerId;
		public BaseQuestionOption[] subOptions;
		public String selectedId = "";
	}

}
