/*
 * Cloze question where each blank (Content) carries its own option list, correct option id and
 * selected id; getContentById returns the first blank with a matching id, or null.
 */
package elearning.entity.question;

import elearning.entity.BaseQuestion;
import elearning.entity.BaseQuestionOption;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName ZGDZ_ClozeFillingQuestion
 * @Description 完形填空
 */
public class ZGDZ_ClozeFillingQuestion extends BaseQuestion {

	public List<Content> contentList = new ArrayList<Content>();
	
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
		public BaseQuestionOption[] options;
		public String selectedId = "";
	}
}
