/*
 * Homework view that, once AutoloadHomeworkView reports a successful load, recomputes the
 * homework's total score from its questions and then refreshes the displayed state.
 */
package elearning.view.page.component;

import elearning.entity.BaseHomeworkContent;
import elearning.entity.BaseQuestion;
import elearning.view.page.BaseHomeworkListPage;

public class DZKD_HomeworkView extends AutoloadHomeworkView{

    public DZKD_HomeworkView(BaseHomeworkListPage page) {
        super(page);
    }

    @Override
    public void onAutoloadSuccess() {
        // 1.自动计算总分
        BaseHomeworkContent content = homework.content;
        if(content != null && content.questions != null){
            // The total is reset only when content and questions exist; otherwise the previous
            // totalScore is kept. Null questions are skipped, so scores 10, null and 5 give 15.
            homework.totalScore = 0;
            for(BaseQuestion question : content.questions){
                if (question == null) continue;
                homework.totalScore += question.score;
            }
        }

        // 2.更新作业UI信息
        refershState();
    }
}
