/*
 * A list row that shows one homework's title, scores, availability and a status tip, and opens the
 * homework or its answers. bindData stores the homework and data component and then refreshes the
 * row. View updates go through a Handler created on the constructing thread, so worker code such
 * as the answer loader can call updateTips. A homework is handed to HomeworkActivity through its
 * static fields, not intent extras. Subclasses must supply onClick, because the view registers
 * itself as its own click listener.
 */
package elearning.view.page.component;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.App;
import elearning.HomeworkActivity;
import elearning.HomeworkDataComponent;
import elearning.entity.BaseHomework;
import elearning.entity.BaseHomeworkAnswerManager;
import elearning.entity.BaseHomeworkContentManager;
import elearning.util.DateUtil;
import elearning.util.asyn.AsynCallback;
import elearning.view.page.BaseHomeworkListPage;

import java.util.Date;

public abstract class BaseHomeworkView extends RelativeLayout implements
		View.OnClickListener {
	public static final int DELAY = 1000;
	public TextView titleTv;
	public TextView tokenScoreTv;
	public TextView totalScoreTv;
	private TextView tipsTv;
	public TextView availableTv;
	public BaseHomework homework;

	public Handler handler = new Handler();
	public HomeworkDataComponent datacComponent;

	private AsynCallback answerCallback;

	public BaseHomeworkView(BaseHomeworkListPage page) {
		super(page.customActivity);
		LayoutInflater.from(getContext()).inflate(R.layout.homeworkview, this);
		titleTv = (TextView) findViewById(R.id.homeworkview_title);
		tokenScoreTv = (TextView) findViewById(R.id.homeworkview_tokenscore);
		totalScoreTv = (TextView) findViewById(R.id.homeworkview_totalscore);
		tipsTv = (TextView) findViewById(R.id.homeworkview_tips);
		// Tips are capped at half the screen width.
		tipsTv.setMaxWidth(App.screenWidth / 2);
		availableTv = (TextView) findViewById(R.id.homeworkview_available);
		setOnClickListener(this);

	}

	/**
	 * 如果不需要重新布局，可用直接继承 不必在重载该方法
	 * 
	 * @param homework
	 * @param dataComponent
	 */
	public void bindData(BaseHomework homework,
			HomeworkDataComponent dataComponent) {
		// 非ZSDX时，保留已加载的作业内容和答案
		if (this.homework != null) {
			// On rebinding, content and answer loaded for the previous homework carry over, except
			// for ZSDX where the new homework starts without them.
			if (App.schoolType != App.SchoolType.ZSDX) {
				homework.content = this.homework.content;
				homework.answer = this.homework.answer;
			}
		}
		this.homework = homework;
		this.datacComponent = dataComponent;

		refershState();
	}

	public void refershState() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				titleTv.setText(homework.title);
				// A total score of 0 hides both score labels.
				if (homework.totalScore == 0) {
					totalScoreTv.setText("");
					tokenScoreTv.setText("");
				} else {
					totalScoreTv.setText("总分：" + homework.totalScore + "分");
					tokenScoreTv.setText("得分：" + homework.tokenScore);
				}
				// 设定可用性
				setAvailableTips();
			}
		});
	}

	/**
	 * 设定可用性
	 */
	public void setAvailableTips() {
		// 如果时间有设置
		if ((homework.startTime == 0) || (homework.endTime == 0)) {
			// With either time unset (0) the availability label is left unchanged.
			return;
		}

		long currentDateLong = (new Date()).getTime(); // 当前时间的毫秒数
		// Times are milliseconds since the epoch: a future start shows not started, a past end
		// shows expired, otherwise the deadline is shown.
		if (homework.startTime > currentDateLong) { // 作业尚未开始
			availableTv.setText("尚未开始");
		} else if (homework.endTime < currentDateLong) { // 作业已经结束
			availableTv.setText("已过期");
		} else { // 作业正在进行
			availableTv.setText("截至时间："
					+ DateUtil.getDateTimeFromMillis(homework.endTime));
		}
	}

	/**
	 * 延时更改提示信息
	 * 
	 * @param tips
	 * @param delay
	 */
	public final void updateTips(final String tips, long delay) {
		// delay is in milliseconds and null tips clear the label; e.g. updateTips(null, 1000)
		// empties it one second later.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				tipsTv.setText(tips == null ? "" : tips);
			}
		}, delay);
	}

	/**
	 * 显示答案
	 */
	public final void showHomeworkAnswer() {
		// The callback is built on first use and reused on later calls; doThread reads the
		// homework field each time it runs.
		if (answerCallback == null) {
			answerCallback = new AsynCallback(homework.id, handler) {

				@Override
				public void doUI(int what, Object obj, Bundle bundle) {
					switch (what) {
					case 0: // 加载失败
						updateTips("加载失败", 0);
						updateTips(null, 1000);
						break;

					case 1: // 加载成功
						updateTips("加载成功", 0);
						updateTips(null, 1000);
						showHomeworkActivity();// 显示作业界面
						break;
					}
				}

				@Override
				public void doThread() {
					updateTips("正在加载答案...", 0);
					BaseHomeworkAnswerManager manager = datacComponent
							.getHomeworkAnswerManager(homework.id);
					// With no answer manager, the answers are taken from the homework content, so
					// content is loaded instead.
					if (manager == null) {
						BaseHomeworkContentManager contentManager = datacComponent
								.getHomeworkContentManager(homework.id);
						homework.content = contentManager
								.getDataLocalPriority(null);
						// Code 0 reaches doUI as failure and 1 as success, which opens the
						// homework page.
						sendMessage(homework.content == null ? 0 : 1);
					} else {
						homework.answer = manager.getDataLocalPriority(null);
						sendMessage(homework.answer == null ? 0 : 1);
					}
				}
			};
		}
		answerCallback.run();
	}

	/**
	 * 作业信息加载且有效时，显示作业页面
	 */
	public final void showHomeworkActivity() {
		if (HomeworkActivity.homework == null) { // 作业页面打开时，不显示
			// Both static fields must be set before startActivity, as HomeworkActivity receives
			// the homework and its data component only through them.
			HomeworkActivity.dataComponent = datacComponent;
			HomeworkActivity.homework = homework; // 显示一个新的作业界面
			Intent intent = new Intent();
			intent.setClass(getContext(), HomeworkActivity.class);
			getContext().startActivity(intent);
		}
	}
}
