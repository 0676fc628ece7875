/*
 * Shows a questionnaire page and submits the answers. When the page gains focus, a loading overlay
 * appears, a worker thread loads the surveys, and it posts code 0 (nothing loaded) or 1 (render)
 * to the page's Handler. Each question is shown as a RadioGroup whose check writes the chosen text
 * and id back into its Survey object. The submit button checks the network and requires an answer
 * for every question, then submits on a worker thread and posts 2 (success) or 3 (failure). Every
 * message also hides the loading overlay.
 */
package elearning.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.CustomActivity;
import elearning.NetworkReceiver;
import elearning.entity.Survey;
import elearning.entity.SurveyManager;
import elearning.util.ToastUtil;
import elearning.util.thread.ThreadProvider;
import elearning.util.thread.WorkerTask;

import java.util.List;

public class SurveyPage extends Page {

	private LinearLayout content;
	/**
	 * Written on the worker thread in receiveFocus and read on the UI thread only after the
	 * message posted from that thread arrives.
	 */
	private List<Survey> survey;
	private Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// 0 means nothing was loaded, and the tip depends on the current network state. 1
			// renders the questions. 2 means the submit succeeded, so it shows a tip and then
			// saves locally. 3 means it failed.
			switch (msg.what) {
			case 0:
				if (!NetworkReceiver.isNetworkAvailable()) {
					customActivity.showTipsDialogWithGoBack("网络状态异常，请稍后尝试！", SurveyPage.this);
				} else {
					customActivity.showTipsDialogWithGoBack("暂无数据", SurveyPage.this);
				}
				break;
			case 1:
				loadContent();
				break;
			case 2:
				TipsViewManager.showShortTips(customActivity, "提交成功");
				SurveyManager.Save(customActivity);
				break;
			case 3:
				TipsViewManager.showShortTips(customActivity, "提交失败");
				break;
			}

			// Runs after every code, so the overlay from receiveFocus or from a submit is always
			// taken down.
			LoadingViewManager.getIntance().make(SurveyPage.this, "")
					.hide();
		}
	};

	public SurveyPage(CustomActivity activity) {
		super(activity);

		LayoutInflater.from(customActivity).inflate(R.layout.survey, this);

		content = (LinearLayout) findViewById(R.id.survey_item);
	}

	@Override
	public void receiveFocus() {
		// The overlay stays up until the Handler processes the result posted by the task below.
		LoadingViewManager.getIntance().make(this, "").show();
		titleBarStyle = new TitleBarStyle(TitleBarStyle.STYLE_BTN, "", TitleBarStyle.STYLE_TEXT, "问卷调查", TitleBarStyle.RIGHT_SUBMIT, "提交");
		ThreadProvider.getInstance().scheduleTask(new WorkerTask() {

			@Override
			public void run() {
				Message message = new Message();
				survey = SurveyManager.get(customActivity);
				// A null list and an empty list are both treated as no data, code 0.
				if (survey == null || survey.size() == 0) {
					message.what = 0;
				} else {
					message.what = 1;
				}
				handler.sendMessage(message);
			}
		});
	}

	@Override
	public boolean onRightElementPressed() {
		// Returns true on every path, including when it refuses to submit.
		if (!NetworkReceiver.isNetworkAvailable()) {
			ToastUtil.toast(customActivity, R.string.net_fail);
			return true;
		}
		if (survey == null) {
			return true;
		}
		int i = -1;
		for (Survey singleSurvey : survey) {
			i++;
			// A question counts as answered once its option text has been set by the check
			// listener in SurveyItem. The first unanswered question stops the submit.
			if (singleSurvey.option == null) {
				TipsViewManager.showShortTips(customActivity, "您还有选项没做哦，请完成后提交");
				return true;
			}
		}
		LoadingViewManager.getIntance().make(this, "正在提交").show();
		ThreadProvider.getInstance().scheduleTask(new WorkerTask() {
			@Override
			public void run() {
				if (SurveyManager.submit(survey)) {
					handler.sendEmptyMessage(2);
				} else {
					handler.sendEmptyMessage(3);
				}
			}
		});
		return true;
	}

	/**
	 * 加载问题
	 */
	protected void loadContent() {
		// Clears old rows first, so rendering again does not duplicate questions.
		content.removeAllViews();
		for (int i = 0; i < survey.size(); i++) {
			content.addView(SurveyItem(customActivity, survey.get(i)));
		}
	}

	/**
	 * 生成问题布局
	 */
	private View SurveyItem(Context context, final Survey survey) {
		View view = LayoutInflater.from(context).inflate(R.layout.survey_item,
				null);
		TextView question = (TextView) view.findViewById(R.id.survey_question);
		// The label is the survey id, a dot, then the question, for example id 3 gives
		// "3.<question>".
		question.setText(survey.id + "." + survey.question);
		RadioGroup group = (RadioGroup) view.findViewById(R.id.survey_group);
		// The Survey is kept as the group's tag so the shared listener can find which question was
		// answered.
		group.setTag(survey);
		for (int i = 0; i < survey.optionItems.length; i++) {
			RadioButton radioButton = new RadioButton(context);
			radioButton.setText(survey.optionItems[i].content);
			radioButton.setTextColor(Color.BLACK);
			radioButton.setPadding(80, 0, 0, 0);
			radioButton.setTextSize(20);
			// Button ids are the option ids, so checkedId in the listener is the chosen option's
			// id and is stored as selectedId.
			radioButton.setId(survey.optionItems[i].optionId);
			group.addView(radioButton, RadioGroup.LayoutParams.FILL_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		}
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton radioButton = (RadioButton) findViewById(checkedId);
				Survey survey = (Survey) group.getTag();
				survey.option = radioButton.getText().toString();
				survey.selectedId = checkedId;
			}
		});
		return view;
	}
}
