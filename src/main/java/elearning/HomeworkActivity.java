/*
 * Builds the screen in code: a title, an info line, one view per question grouped by question set,
 * and a submit button hidden while answers are shown. homework and dataComponent must be set
 * before the activity starts; onCreate takes the cache manager for the homework id from
 * dataComponent. Controller picks each question's view from the question class and
 * dataComponent.homeworkType. submit runs the upload on an AsynCallback worker and updates the
 * screen through the activity's Handler.
 */
package elearning;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import elearning.entity.BaseComprehendQuestion;
import elearning.entity.BaseEssayQuestion;
import elearning.entity.BaseGapFillingQuestion;
import elearning.entity.BaseHomework;
import elearning.entity.BaseHomeworkAnswer;
import elearning.entity.BaseHomeworkCacheManager;
import elearning.entity.BaseMultiQuestion;
import elearning.entity.BaseQuestion;
import elearning.entity.BaseSingleQuestion;
import elearning.entity.BaseYornQuestion;
import elearning.entity.QS_HomeworkContent;
import elearning.entity.ZGDZ_HomeworkContent;
import elearning.entity.ZSDX_HomeworkCacheManager;
import elearning.entity.err.QSERR_HomeworkCacheManager;
import elearning.entity.err.QSERR_HomeworkContent;
import elearning.entity.question.QS_QuestionSet;
import elearning.entity.question.ZGDZ_BlankFillingQuestion;
import elearning.entity.question.ZGDZ_ClozeFillingQuestion;
import elearning.entity.question.ZGDZ_GapFillingQuestion;
import elearning.entity.question.ZGDZ_QuestionSet;
import elearning.entity.question.ZSDX_ClozeFillingQuestion;
import elearning.entity.question.ZSDX_FileUploadQuestion;
import elearning.entity.question.ZSDX_MatchColumnQuestion;
import elearning.util.asyn.AsynCallback;
import elearning.view.question.BaseComprehendQuestionView;
import elearning.view.question.BaseEssayQuestionView;
import elearning.view.question.BaseGapFillingQuestionView;
import elearning.view.question.BaseMultiQuestionView;
import elearning.view.question.BaseQandaQuestionView;
import elearning.view.question.BaseQuestionView;
import elearning.view.question.BaseSingleQuestionView;
import elearning.view.question.BaseYornQuestionView;
import elearning.view.question.ZGDZ_BlankFillingQuestionView;
import elearning.view.question.ZGDZ_ClozeFillingQuestionView;
import elearning.view.question.ZGDZ_GapFillingQuestionView;
import elearning.view.question.ZGDZ_MultiQuestionView;
import elearning.view.question.ZGDZ_SingleQuestionView;
import elearning.view.question.ZGDZ_YornQuestionView;
import elearning.view.question.ZSDX_ClozeFillingQuestionView;
import elearning.view.question.ZSDX_FileUploadQuestionView;
import elearning.view.question.ZSDX_MatchColumnQuestionView;
import elearning.view.question.ZSDX_MultiQuestionView;
import elearning.view.question.ZSDX_SingleQuetionView;

/**
 * Shows one homework: its answers when they are loaded or the homework is completed, otherwise
 * its content to answer. Every change is kept by the cache manager, so leaving keeps a draft;
 * "提交" uploads the cached answers. The list row hands the homework over in the static fields,
 * which are reset when the screen closes.
 */
public class HomeworkActivity extends Activity {

	/**
	 * Read in onCreate without a null check, so starting the activity before it is set throws
	 * NullPointerException.
	 */
	public static BaseHomework homework;
	/**
	 * Also supplies homeworkType, which Controller reads for every question view.
	 */
	public static HomeworkDataComponent dataComponent;

	public Controller controller = new Controller();

	private BaseHomeworkCacheManager cacheManager;
	private TextView infoTv;
	private LinearLayout questionLayout;
	private Button submitBtn;
	/**
	 * Created while the activity is constructed, so it is bound to the main thread and the
	 * upload's doUI work runs there.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One manager per screen: every question view and submit share this instance, which is how
		// answers reach the upload.
		cacheManager = dataComponent.getCacheManager(homework.id);
		// ZGDZ sends the answering period with the answers.
		if (homework.content != null && homework.content.getData("StartTime") == null) {
			// Set only when absent, so reopening a saved draft keeps its first start time; a
			// homework with only answers loaded has no content and skips this.
			homework.content.setData("StartTime", String.valueOf(System.currentTimeMillis()));
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView titleTv = new TextView(this);
		titleTv.setTextSize(18);
		titleTv.setPadding(10, 10, 10, 0);
		titleTv.setText(homework.title);
		layout.addView(titleTv);
		infoTv = new TextView(this);
		infoTv.setPadding(10, 0, 10, 0);
		layout.addView(infoTv);
		questionLayout = new LinearLayout(this);
		questionLayout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(questionLayout);
		submitBtn = new Button(this);
		submitBtn.setText("提交");
		submitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});
		layout.addView(submitBtn);
		// A ScrollView takes a single child, so every part goes into layout first.
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(layout);
		setContentView(scrollView);

		// showHomework may finish the activity at once when nothing is loaded.
		showHomework();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the fields lets a pending upload see homework == null in doUI and skip its
		// screen work.
		homework = null;
		dataComponent = null;
	}

	private void showHomework() {
		// hasCompleted() returns a Boolean that may be null; Boolean.TRUE.equals treats null as
		// false, so with no answer and a null flag the content is shown for answering.
		boolean showAnswer = homework.answer != null || Boolean.TRUE.equals(homework.hasCompleted());
		// Loaded answers win over the content; when both are null the screen closes with a
		// message.
		BaseHomeworkAnswer data = homework.answer != null ? homework.answer : homework.content;
		if (data == null) {
			Toast.makeText(this, "作业尚未加载", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// Cleared first because showHomework runs again after a submit that returns marked
		// answers.
		questionLayout.removeAllViews();
		// ZGDZ and QS content group questions into sets, each with its own heading; other kinds
		// show data.questions as one flat group.
		if (data instanceof ZGDZ_HomeworkContent) {
			ZGDZ_QuestionSet[] sets = ((ZGDZ_HomeworkContent) data).questionSets;
			// A null set array means the loop never runs and only the info line is shown.
			for (int i = 0; sets != null && i < sets.length; i++) {
				showQuestions(sets[i].name, sets[i].description, sets[i].questions, showAnswer);
			}
		} else if (data instanceof QS_HomeworkContent) {
			QS_QuestionSet[] sets = ((QS_HomeworkContent) data).questionSets;
			for (int i = 0; sets != null && i < sets.length; i++) {
				showQuestions(sets[i].name, sets[i].description, sets[i].questions, showAnswer);
			}
		} else {
			showQuestions(null, null, data.questions, showAnswer);
		}

		String info = "";
		// The score shows only in answer mode and only when it is non-empty.
		if (showAnswer && data.latestScore != null && !data.latestScore.equals("")) {
			info = "得分：" + data.latestScore;
		}
		if (data instanceof QSERR_HomeworkContent) {
			QSERR_HomeworkContent result = (QSERR_HomeworkContent) data;
			if (result.comment != null) {
				// A QSERR result with a comment replaces the score line: 8 right of 10 gives
				// "答对8/10题  " followed by the comment.
				info = "答对" + result.rightQuestionNum + "/" + result.questionNum + "题  " + result.comment;
			}
		}
		infoTv.setText(info);
		// Hidden in answer mode, so a marked homework can't be submitted from here.
		submitBtn.setVisibility(showAnswer ? View.GONE : View.VISIBLE);
	}

	private void showQuestions(String name, String description, BaseQuestion[] questions, boolean showAnswer) {
		// A heading appears only for a named set, and its text is parsed as HTML.
		if (name != null && !(name + description).equals("")) {
			TextView setTv = new TextView(this);
			setTv.setPadding(10, 10, 10, 0);
			setTv.setText(Html.fromHtml(name + " " + description));
			questionLayout.addView(setTv);
		}
		// Without questions only the heading is added.
		if (questions == null)
			return;
		for (BaseQuestion question : questions) {
			BaseQuestionView questionView = controller.getQuestionView(question, showAnswer);
			// Question kinds Controller doesn't know come back null and are skipped.
			if (questionView != null) {
				questionLayout.addView(questionView);
			}
		}
	}

	private void submit() {
		// Disabled to stop a second tap from starting another upload; it is enabled again only on
		// failure.
		submitBtn.setEnabled(false);
		// The button is visible only when data came from content, so content is non-null here; a
		// retry overwrites EndTime.
		homework.content.setData("EndTime", String.valueOf(System.currentTimeMillis()));
		// ZGDZ sends the content's state as IsSubmit: marked as handed in, undone when the upload fails.
		final boolean handIn = homework.content instanceof ZGDZ_HomeworkContent;
		// Only ZGDZ content is flagged as completed before the upload starts.
		if (handIn)
			homework.content.hasCompleted = true;
		// The worker holds its own reference, so the upload still has the homework after onDestroy
		// clears the static field.
		final BaseHomework submitted = homework;
		new AsynCallback("HomeworkActivity_submit", handler) {
			@Override
			public void doThread() {
				boolean ok;
				// For ZSDX a non-null result from uploadContent counts as success.
				if (cacheManager instanceof ZSDX_HomeworkCacheManager) {
					// ZSDX answers come back marked and are set as homework.answer.
					ok = cacheManager.uploadContent(submitted) != null;
				} else {
					ok = cacheManager.upload(submitted);
					if (ok && cacheManager instanceof QSERR_HomeworkCacheManager) {
						// The marked QSERR result becomes homework.answer, so showHomework can
						// redraw in answer mode.
						submitted.answer = ((QSERR_HomeworkCacheManager) cacheManager).getUploadResult();
					}
				}
				sendMessage(ok ? SUCCESS : ERROR);
			}

			@Override
			public void doUI(int what, Object obj, Bundle bundle) {
				// The activity is already gone when homework is null, so none of the screen work
				// below runs.
				if (homework == null)
					return;
				if (what == ERROR) {
					// Undoing the flag keeps the draft open for another try.
					if (handIn)
						homework.content.hasCompleted = false;
					submitBtn.setEnabled(true);
					Toast.makeText(HomeworkActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(HomeworkActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
				// The next opening loads the content again from the server.
				dataComponent.getHomeworkContentManager(homework.id).clear();
				// With marked answers the screen redraws in answer mode and the button is hidden;
				// otherwise the content is dropped and the screen closes.
				if (homework.answer != null) {
					showHomework();
				} else {
					homework.content = null;
					finish();
				}
			}
		}.run();
	}

	/**
	 * Builds the view for each question kind; some families have their own views for the common
	 * kinds.
	 */
	public class Controller {

		/**
		 * Checks run in order and the first matching instanceof wins, so a question is built by
		 * the earliest branch its class fits.
		 */
		public BaseQuestionView getQuestionView(BaseQuestion question, boolean showAnswer) {
			HomeworkActivity context = HomeworkActivity.this;
			HomeworkTypeFactory.HomeworkType type = dataComponent.homeworkType;
			// ZGDZ covers the two ZGDZ types and ZSDX covers the three ZSDX types; any other type
			// falls through to the base views.
			boolean zgdz = type == HomeworkTypeFactory.HomeworkType.ZGDZ_JDZY
					|| type == HomeworkTypeFactory.HomeworkType.ZGDZ_ZHCS;
			boolean zsdx = type == HomeworkTypeFactory.HomeworkType.ZSDX_KCZY
					|| type == HomeworkTypeFactory.HomeworkType.ZSDX_ZJLX
					|| type == HomeworkTypeFactory.HomeworkType.ZSDX_WJDC;

			// Single and multiple choice use the ZGDZ view first, then the ZSDX view, then the
			// base view; a ZSDX_WJDC single question, for example, gets ZSDX_SingleQuetionView.
			if (question instanceof BaseSingleQuestion) {
				BaseSingleQuestion single = (BaseSingleQuestion) question;
				if (zgdz)
					return new ZGDZ_SingleQuestionView(context, single, cacheManager, showAnswer);
				if (zsdx)
					return new ZSDX_SingleQuetionView(context, single, cacheManager, showAnswer);
				return new BaseSingleQuestionView(context, single, cacheManager, showAnswer);
			}
			if (question instanceof BaseMultiQuestion) {
				BaseMultiQuestion multi = (BaseMultiQuestion) question;
				if (zgdz)
					return new ZGDZ_MultiQuestionView(context, multi, cacheManager, showAnswer);
				if (zsdx)
					return new ZSDX_MultiQuestionView(context, multi, cacheManager, showAnswer);
				return new BaseMultiQuestionView(context, multi, cacheManager, showAnswer);
			}
			// Yes/no questions have only a ZGDZ variant, so ZSDX types use the base view.
			if (question instanceof BaseYornQuestion) {
				if (zgdz)
					return new ZGDZ_YornQuestionView(context, (BaseYornQuestion) question, cacheManager, showAnswer);
				return new BaseYornQuestionView(context, (BaseYornQuestion) question, cacheManager, showAnswer);
			}
			// Only the XNJD type gets BaseQandaQuestionView for essays; every other type gets
			// BaseEssayQuestionView.
			if (question instanceof BaseEssayQuestion) {
				// XNJD question-and-answer items are not answered in the app.
				if (type == HomeworkTypeFactory.HomeworkType.XNJD)
					return new BaseQandaQuestionView(context, (BaseEssayQuestion) question, cacheManager, showAnswer);
				return new BaseEssayQuestionView(context, (BaseEssayQuestion) question, cacheManager, showAnswer);
			}
			if (question instanceof BaseGapFillingQuestion)
				return new BaseGapFillingQuestionView(context, (BaseGapFillingQuestion) question, cacheManager, showAnswer);
			if (question instanceof BaseComprehendQuestion)
				return new BaseComprehendQuestionView(context, (BaseComprehendQuestion) question, cacheManager, showAnswer);
			if (question instanceof ZGDZ_GapFillingQuestion)
				return new ZGDZ_GapFillingQuestionView(context, (ZGDZ_GapFillingQuestion) question, cacheManager, showAnswer);
			if (question instanceof ZGDZ_BlankFillingQuestion)
				return new ZGDZ_BlankFillingQuestionView(context, (ZGDZ_BlankFillingQuestion) question, cacheManager, showAnswer);
			if (question instanceof ZGDZ_ClozeFillingQuestion)
				return new ZGDZ_ClozeFillingQuestionView(context, (ZGDZ_ClozeFillingQuestion) question, cacheManager, showAnswer);
			if (question instanceof ZSDX_ClozeFillingQuestion)
				return new ZSDX_ClozeFillingQuestionView(context, (ZSDX_ClozeFillingQuestion) question, cacheManager, showAnswer);
			if (question instanceof ZSDX_MatchColumnQuestion)
				return new ZSDX_MatchColumnQuestionView(context, (ZSDX_MatchColumnQuestion) question, cacheManager, showAnswer);
			if (question instanceof ZSDX_FileUploadQuestion)
				return new ZSDX_FileUploadQuestionView(context, (ZSDX_FileUploadQuestion) question, cacheManager, showAnswer);
			// Kinds the parsers do not know (null or plain BaseQuestion) are left out.
			return null;
		}
	}
}
