/*
 * ZSDX homework row: it builds the tip from the illustration and a red-highlighted attempts note,
 * and after autoload it sums question scores into the total.
 */
package elearning.view.page.component;

import android.text.Html;

import elearning.entity.BaseHomeworkContent;
import elearning.entity.BaseQuestion;
import elearning.entity.ZSDX_Homework;
import elearning.entity.ZSDX_HomeworkContent;
import elearning.view.page.BaseHomeworkListPage;

public class ZSDX_HomeworkView extends AutoloadHomeworkView {

	public ZSDX_HomeworkView(BaseHomeworkListPage containerPage) {
		super(containerPage);
	}
	
	@Override
	public void setAvailableTips() {
		ZSDX_Homework zsdxHomework = (ZSDX_Homework)homework;
		// Starts as "", so without content the note stays empty rather than null.
		String tryingTimesInfo = "";
		if(homework.content != null){
			tryingTimesInfo = ((ZSDX_HomeworkContent)zsdxHomework.content).tryingTimesInfo;
			if(tryingTimesInfo != null)
				tryingTimesInfo = "\n\r" + "<font color='#ff0000'>" + tryingTimesInfo + "</font>";
		}
		// The text is cleared only when both parts are null; a null illustration is otherwise
		// treated as "".
		if(zsdxHomework.illustration == null && tryingTimesInfo == null)
			availableTv.setText("");			
		else
			availableTv.setText(Html.fromHtml((zsdxHomework.illustration==null?
					"":zsdxHomework.illustration.trim())+(tryingTimesInfo == null ? "" : tryingTimesInfo)));
	}

	@Override
	public void onAutoloadSuccess() {
		BaseHomeworkContent content = homework.content;
		if (content != null && content.questions != null) {
			// Reset before summing so repeated loads don't add up: scores 10, 20 and 30 give 60.
			homework.totalScore = 0;
			for (BaseQuestion q : content.questions) {
				homework.totalScore += q.score;
			}
			// A null or empty latest score is shown as "0".
			if(content.latestScore != null && !content.latestScore.equals("")){
				homework.tokenScore = content.latestScore;
			}
			else{
				homework.tokenScore = "0";
			}
		}
		// Runs even when content or questions are missing, so the row still redraws.
		refershState();
	}
}
