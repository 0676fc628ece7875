/*
 * Word-choice fill-in question: one option list shared by all blanks, plus one Content per blank
 * holding its correct option id and a selected id that starts empty.
 */
package elearning.entity.question;

import elearning.entity.BaseQuestion;
import elearning.entity.BaseQuestionOption;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName ZGDZ_BlankFillingQuestion
 * @Description 选词填空
 */
public class ZGDZ_BlankFillingQuestion extends BaseQuestion {

	public BaseQuestionOption[] options;
	
	public List<Content> contentList = new ArrayList<Content>();
	
	/**
	 * Linear search returning the first Content whose id equals the given id, or null when none
	 * does.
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
		public String answerId;
		public String selectedId = "";
	}

}
