/*
 * Builds one semester row: a vertical text label on the left, then a horizontally scrolling strip
 * of course views. Every course view shares one set of layout params, sized from dimension
 * resources with a left margin.
 */
package elearning.view.page.component;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import config.Resource;

import elearning.CustomActivity;
import elearning.view.page.MyCoursePage;

/**
 * 学期视图：左侧为竖排的学期标签，右侧为横向滚动的课程列表。
 */

public class SemesterView extends LinearLayout{
	
	private HorizontalScrollView scrollView;
	private CustomActivity customActivity;	
	private LinearLayout container;
	private LinearLayout.LayoutParams courseViewL;
	
	@SuppressWarnings("deprecation")
	public SemesterView(MyCoursePage myCoursePage,Resource semester) {
		super(myCoursePage.customActivity);
		customActivity = myCoursePage.customActivity;
		this.setClickable(false);
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setOrientation(HORIZONTAL);
		this.setPadding(0, 0, 20, 2);
		// A null semester gives a label with no characters.
		this.setSemesterIcon((semester == null ? "" : semester.title));
		
		final int courseView_margin = getResources().getDimensionPixelSize(R.dimen.courseView_marginleft);
		int courseViewWidth = getResources().getDimensionPixelSize(R.dimen.courseView_width);
		int courseViewHeight = getResources().getDimensionPixelSize(R.dimen.courseView_height);
		courseViewL = new LinearLayout.LayoutParams(courseViewWidth, courseViewHeight);
		courseViewL.setMargins(courseView_margin, 0, 0, 0);
	}

	public void addCourseView(CoverCourseView courseView) {
		// The scroll view and its inner strip are created on the first course added, so a semester
		// with no courses shows only its label.
		if(scrollView == null){
			container = new LinearLayout(customActivity);
			container.setGravity(Gravity.CENTER_VERTICAL);
			container.setOrientation(HORIZONTAL);
			scrollView = new HorizontalScrollView(customActivity);
			scrollView.setHorizontalScrollBarEnabled(false);
			scrollView.addView(container);	
			addView(scrollView,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		}
		container.addView(courseView, courseViewL);
	}
	
	private void setSemesterIcon(String semesterStr) {
		int semesterIconWidth = getResources().getDimensionPixelSize(R.dimen.semesterView_semesterIcon_width);
		int semesterIconHeight = getResources().getDimensionPixelSize(R.dimen.courseView_height);
		TextView semesterTv = (TextView) LayoutInflater.from(customActivity).inflate(R.layout.semester_textview, null);
		// Text size is one tenth of the label height in pixels.
		semesterTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, semesterIconHeight/10);
		LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(semesterIconWidth, semesterIconHeight);
		l.setMargins(0, 0, 0, 0);
		// 每个字符之间插入换行，使文字竖排显示
		String[] str = new String[semesterStr.length() * 2 + 1];
		for (int i = 0; i < str.length; i++) {
			if (i % 2 == 0) {
				str[i] = "\n";
			}else {
				str[i] = semesterStr.substring(i / 2, i / 2 + 1);
			}
		}
		String s = "";
		for (int i = 0; i < str.length; i++) {
			s = s + str[i];
		}
		semesterTv.setText(s);
		LinearLayout layout1 = new LinearLayout(customActivity);
		layout1.setGravity(Gravity.CENTER);
		layout1.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_edittext_unfoucesed));
		layout1.addView(semesterTv);
		addView(layout1, l);
	}

}
