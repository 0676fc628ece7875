/*
 * Renders a blank-filling question: the shared options are first listed once as "(L) text" rows,
 * then each blank in contentList gets its own ContentView of letter buttons. Picking a button
 * stores that option's label in the blank's selectedId and saves the whole question. In review
 * mode each blank shows its selected and correct labels, and the answer tips come after all blanks
 * because init() calls showAnswer after showOption.
 */
package elearning.view.question;

import android.content.Context;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.HomeworkActivity;
import elearning.entity.BaseHomeworkCacheManager;
import elearning.entity.BaseQuestionOption;
import elearning.entity.question.ZGDZ_BlankFillingQuestion;

public class ZGDZ_BlankFillingQuestionView extends BaseQuestionView {
	/**
	 * Private typed copy of the question, assigned before init() so showOption and the ContentView
	 * groups can read it.
	 */
	private ZGDZ_BlankFillingQuestion question;

	public ZGDZ_BlankFillingQuestionView(HomeworkActivity context, ZGDZ_BlankFillingQuestion question,
			BaseHomeworkCacheManager cacheManager, boolean showAnswer) {
		super(context, question, cacheManager, showAnswer);
		this.question = question;
		init();
	}

	public void showOption() {
		for (int i = 0; i < question.options.length; i++) {
			BaseQuestionOption option = question.options[i];
			String optionTxt = getLabel(i + 1, LabelStyle.BRACHET) + " " + option.text;
			showHtml(optionTxt, showTextView(null, null, BaseQuestionView.TextViewStyle.NORMAL));
		}

		// contentList must be non-null; each entry becomes one numbered group with 20-pixel
		// margins.
		for (int i = 0; i < question.contentList.size(); i++) {
			ZGDZ_BlankFillingQuestion.Content content = question.contentList.get(i);
			LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
			lp.setMargins(20, 20, 20, 20);
			addView(new ContentView(getContext(), content, i), lp);
		}
	}

	public void showAnswer() {
		showHtml(getAnswerTipsTxt(question.answerTips),
				showTextView(null, null, BaseQuestionView.TextViewStyle.LABEL));
	}

	/**
	 * Inner class that reads the outer question, showAnswer flag and save(); one instance per
	 * blank, each with its own selection.
	 */
	class ContentView extends MyRadioGroup {
		ZGDZ_BlankFillingQuestion.Content content;

		public ContentView(Context context, ZGDZ_BlankFillingQuestion.Content content, int order) {
			super(context);
			this.content = content;
			setOrientation(LinearLayout.VERTICAL);

			TextView orderTextView = new TextView(context);
			setTextViewStyle(orderTextView, BaseQuestionView.TextViewStyle.NORMAL);
			// Blanks are numbered from 1.
			orderTextView.setText((order + 1) + ".");
			addView(orderTextView);

			// Options are laid out in rows of five
			LinearLayout row = null;
			// A row is added when the next one starts, and the last row is added after the loop;
			// for seven options, buttons 0–4 form the first row and 5–6 the second.
			for (int i = 0; i < question.options.length; i++) {
				if (i % 5 == 0) {
					if (row != null)
						addView(row);

					row = new LinearLayout(context);
					row.setOrientation(LinearLayout.HORIZONTAL);
				}

				BaseQuestionOption option = question.options[i];

				RadioButton radioButton = new RadioButton(context);
				setTextViewStyle(radioButton, BaseQuestionView.TextViewStyle.NORMAL);
				radioButton.setButtonDrawable(R.drawable.checkbox_style);
				radioButton.setText(getLabel(i + 1));
				// Ids are option indices, repeated in every blank, but each group only checks its
				// own buttons.
				radioButton.setId(i);
				radioButton.setTag(option.label);
				radioButton.setGravity(Gravity.CENTER_VERTICAL);
				// selectedId must be non-null for every blank, because equals is called on it.
				radioButton.setChecked(content.selectedId.equals(option.label));

				if (showAnswer) {
					radioButton.setClickable(false);
				} else {
					radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								ContentView.this.content.selectedId = (String) buttonView.getTag();
								save();
							}
							// The buttons sit inside row layouts rather than directly in this
							// group, so each change is passed to the group through check() with
							// the button's index id, on both checking and unchecking.
							check(buttonView.getId());
						}
					});
				}

				MyRadioGroup.LayoutParams lp = new MyRadioGroup.LayoutParams(-2, -2);
				lp.weight = 1;
				lp.leftMargin = 20;
				lp.rightMargin = 20;
				row.addView(radioButton, lp);
			}
			if (row != null)
				addView(row);

			if (showAnswer) {
				// A blank with no matching selection gives null, shown as "未选择"; an answerId that
				// matches no option gives an empty correct-answer row.
				String selectedTitle = null;
				String correctTitle = null;
				for (int i = 0; i < question.options.length; i++) {
					BaseQuestionOption option = question.options[i];
					if (content.selectedId.equals(option.label)) {
						selectedTitle = getLabel(i + 1);
					}

					if (content.answerId.equals(option.label)) {
						correctTitle = getLabel(i + 1);
					}
				}

				String selectedAnswerTxt = getSelectedAnswerTxt(selectedTitle);
				// showTextView adds these rows to the outer question view, not to this group, and
				// the group is added only after its constructor returns, so each blank's answer
				// rows appear just above its buttons.
				showHtml(
						selectedAnswerTxt,
						showTextView(null, null, BaseQuestionView.TextViewStyle.LABEL));

				String answerTxt = getAnswerTxt(correctTitle);
				showHtml(
						answerTxt,
						showTextView(null, null, BaseQuestionView.TextViewStyle.LABEL));
			}
		}
	}
}
