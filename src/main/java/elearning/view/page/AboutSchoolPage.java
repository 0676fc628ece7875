/*
 * Shows the static school-information layout under a fixed title; it loads nothing, so
 * receiveFocus has no work to do when the page is shown again.
 */
package elearning.view.page;

import android.view.LayoutInflater;

import com.feifanuniv.elearningmain.R;

import elearning.CustomActivity;
import elearning.view.Page;
import elearning.view.TitleBarStyle;

/**
 * 关于学校界面
 *
 */
public class AboutSchoolPage extends Page {

	public AboutSchoolPage(CustomActivity customActivity) {
		super(customActivity);
		this.title = "网院信息" ; 
		this.titleBarStyle = new TitleBarStyle(title);
		LayoutInflater.from(customActivity).inflate(R.layout.aboutschool, this);
	}
	@Override
	public void receiveFocus() {
		
	}

}
