/*
 * Builds the vertical layout for one homework question: init() adds a header with number, score
 * and name, then the subject rendered in a WebView, then whatever the showOption and showAnswer
 * hooks add, the latter only when showAnswer is true. The subclasses here assign their typed
 * question field and then call init() from their own constructors. Option and answer text is
 * rendered asynchronously: showHtml queues a task with HtmlRelolver and a Handler that writes the
 * resolved text into the TextView, while a long press opens the same HTML in a half-screen dialog.
 * save() hands the shared question to the cache manager when one was given.
 */
package elearning.view.question;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.App;
import elearning.HomeworkActivity;
import elearning.HomeworkDataComponent;
import elearning.data.HtmlRelolver;
import elearning.data.HtmlRelolverEntity;
import elearning.data.HtmlReloverAction;
import elearning.entity.BaseHomeworkCacheManager;
import elearning.entity.BaseQuestion;
import elearning.util.LetterNumeralUtil;
import elearning.webkit.WebViewSetting;

import java.io.UnsupportedEncodingException;

/**
 * The constructor does not call init(), so a subclass can assign its own question field before the
 * showOption and showAnswer hooks read it.
 */
public abstract class BaseQuestionView extends LinearLayout {
	public static final int DEFAULT_FONT_SIZE = 14;

	public HomeworkActivity context;
	public BaseQuestion question;

	public HomeworkDataComponent dataComponent;
	public BaseHomeworkCacheManager cacheManager;
	public boolean showAnswer;// 是否显示题目答案

	public BaseQuestionView(HomeworkActivity context, BaseQuestion question,
			BaseHomeworkCacheManager cacheManager, boolean showAnswer) {
		super(context);
		this.context = context;
		this.question = question;
		// Read from the static field at construction time, so it must be set before any question
		// view is built; showSubject and showHtml dereference it.
		this.dataComponent = HomeworkActivity.dataComponent;
		this.cacheManager = cacheManager;
		this.showAnswer = showAnswer;

		setOrientation(VERTICAL);
		setPadding(10, 10, 10, 10);
	}

	public void init() {
		showQuestionNumber();
		showSubject();
		showOption();
		if (showAnswer) {
			showAnswer();
		}
	}

	public void showQuestionNumber() {
		// Zero order, zero score and an empty name become null, which addSpace turns into "", so
		// they drop out of the header; with all three empty the header is " [] ".
		String order = question.order == 0 ? null : question.order + ".";
		String score = question.score == 0 ? null : question.score + "分 ";
		String name = "".equals(question.name) ? null : question.name;

		String numStr = addSpace(order) + " [" + addSpace(score) + addSpace(name) + "] ";
		showTextView(numStr, null, TextViewStyle.NORMAL);
	}

	public void showSubject() {
		showSubject(dataComponent.getHtmlReloverAction(), question.subject);
	}

	private void showSubject(HtmlReloverAction htmlReloverAction, String html) {
		// The action rewrites the HTML, and its host becomes the base URL so relative references
		// in the subject resolve against it.
		html = htmlReloverAction.getHtml(html);
		WebView subjectView = new WebView(getContext());
		WebViewSetting.set(subjectView);
		subjectView.loadDataWithBaseURL(htmlReloverAction.getHost(), html, "text/html", "UTF-8",
				subjectView.getOriginalUrl());

		addView(subjectView);
	}

	public void showOption() {
	}

	public void showAnswer() {
	}

	/**
	 * Pads a value with one space on each side; null yields "", which is how missing header parts
	 * vanish.
	 */
	private String addSpace(String txt) {
		return txt == null ? "" : " " + txt + " ";
	}

	/**
	 * The TextView keeps its current text, normally the loading tip from setTextViewStyle, until
	 * the handler delivers the result; the one-line height from getTextViewHeight travels with the
	 * task.
	 */
	public void showHtml(final String html, final TextView textView) {
		HtmlRelolver htmlRelolver = HtmlRelolver.getInstance(getContext());
		int maxHeight = getTextViewHeight(textView);
		HtmlRelolverEntity htmlRelolverEntity = new HtmlRelolverEntity(html, getCallBackHandler(textView),
				dataComponent.getHtmlReloverAction(), maxHeight);
		htmlRelolver.addTask(htmlRelolverEntity);

		textView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showContentInWebView(html);
				return true;
			}
		});
	}

	protected void showContentInWebView(String html) {
		String newHtml = dataComponent.getHtmlReloverAction().getHtml(html);
		WebView webView = new WebView(context);
		WebViewSetting.set(webView);
		webView.loadDataWithBaseURL(dataComponent.getHtmlReloverAction().getHost(), newHtml, "text/html", "utf-8",
				null);

		// The window size is set after show(): full display width, half the display height, 0.8
		// alpha.
		Dialog postDialog = new Dialog(context, R.style.selectorDialog);
		postDialog.setContentView(webView);
		postDialog.show();
		postDialog.setCanceledOnTouchOutside(true);

		WindowManager manager = context.getWindowManager();
		Display display = manager.getDefaultDisplay();
		WindowManager.LayoutParams params = postDialog.getWindow().getAttributes();
		params.width = display.getWidth();
		params.height = (int) (display.getHeight() * 0.5);
		params.alpha = 0.8f;
		postDialog.getWindow().setAttributes(params);
	}

	private Handler getCallBackHandler(final TextView textView) {
		// A no-argument Handler binds to the calling thread's Looper, so this must be built on the
		// UI thread; results then arrive there. A message whose obj is not a CharSequence throws,
		// is caught and printed, and the text stays unchanged.
		Handler callBackHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				try {
					CharSequence resultStr = (CharSequence) msg.obj;
					textView.setText(resultStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		return callBackHandler;
	}

	private int getTextViewHeight(final TextView textView) {
		// Height of one line: the TextView's pixel size is truncated, increased by 1 and passed
		// through App.getSize, then ceil(descent − ascent) is taken; for example, an ascent of
		// -10.5 and a descent of 2.7 give 14.
		int fontSize = App.getSize(((int) textView.getTextSize()) + 1);

		Paint p = new Paint();
		p.setTextSize(fontSize);
		Paint.FontMetrics fm = p.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	public void save() {
		// Without a cache manager, answers stay only in the in-memory question.
		if (cacheManager != null)
			cacheManager.save(question);
	}

	/**
	 * A null parent means this view. The style step sets the loading tip, which the setText below
	 * replaces; null text is shown as empty. The -2 values are WRAP_CONTENT.
	 */
	public TextView showTextView(String text, LinearLayout parentLayout, TextViewStyle textViewStyle) {
		if (text == null)
			text = "";
		HtmlTextView textView = (HtmlTextView) setTextViewStyle(new HtmlTextView(getContext()), textViewStyle);
		textView.setText(text);

		if (parentLayout == null)
			parentLayout = this;
		parentLayout.addView(textView, new LinearLayout.LayoutParams(-2, -2));
		return textView;
	}

	/**
	 * A null style falls back to NORMAL. It also sets the loading tip as the text, so callers must
	 * overwrite it, either directly or through showHtml.
	 */
	public TextView setTextViewStyle(TextView textView, TextViewStyle textViewStyle) {
		if (textView == null)
			return null;

		if (textViewStyle == null) {
			textViewStyle = TextViewStyle.NORMAL;
		}

		textView.setTextSize(textViewStyle.fontSize);
		textView.setTextColor(textViewStyle.color);
		textView.setText(R.string.tip_loading_html);
		return textView;
	}

	public String getLabel(int index) {
		return LetterNumeralUtil.numeralToLetter(index, false);
	}

	/**
	 * PONIT appends ". " and BRACHET wraps the label in parentheses, so a label L becomes "L. " or
	 * "(L)".
	 */
	public String getLabel(int index, LabelStyle labelStyle) {
		String result = getLabel(index);
		try {
			result = new String(result.getBytes("GBK"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		switch (labelStyle) {
		case PONIT:
			result += ". ";
			break;
		case BRACHET:
			result = "(" + result + ")";
			break;
		default:
			break;
		}
		return result;
	}

	public String getLowercaseLabel(int index) {
		return LetterNumeralUtil.numeralToLetter(index, true) + ". ";
	}

	/**
	 * Returns "" once the homework is completed, so the selected-answer row is blank. Otherwise an
	 * empty or null answer becomes "未选择", and the prefix is added only if it is not already
	 * present.
	 */
	public String getSelectedAnswerTxt(String answer) {
		String result = "";
		if (!HomeworkActivity.homework.hasCompleted()) {
			if (answer == null || answer.equals(""))
				answer = "未选择";
			result = answer;
			if (!result.contains("你选择的答案")) {
				result = "你选择的答案：" + result;
			}
		}
		return result;
	}

	/**
	 * A null or empty answer yields "", so the row is still added but stays empty;
	 * getAnswerTipsTxt behaves the same way.
	 */
	public String getAnswerTxt(String answer) {
		String result = "";
		if (answer != null && !answer.equals("")) {
			result = "正确答案：" + answer;
		}
		return result;
	}

	public String getAnswerTipsTxt(String answerTips) {
		String result = "";
		if (answerTips != null && !answerTips.equals("")) {
			result = "解题思路：" + answerTips;
		}
		return result;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Both styles use the default size; NORMAL is black and LABEL is red.
	 */
	public static enum TextViewStyle {
		NORMAL(DEFAULT_FONT_SIZE, Color.BLACK), LABEL(DEFAULT_FONT_SIZE, Color.RED);

		public int fontSize;
		public int color;

		private TextViewStyle(int fontSize, int color) {
			this.fontSize = fontSize;
			this.color = color;
		}
	}

	public static enum LabelStyle {
		PONIT, BRACHET;
	}
}
