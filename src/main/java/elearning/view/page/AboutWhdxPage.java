/*
 * Displays a fixed about-school layout with its own title; nothing is loaded or refreshed, so
 * receiveFocus is left empty.
 */
package elearning.view.page;

import android.view.LayoutInflater;

import com.feifanuniv.elearningmain.R;

import elearning.CustomActivity;
import elearning.view.Page;
import elearning.view.TitleBarStyle;

public class AboutWhdxPage extends Page{

	public AboutWhdxPage(CustomActivity customActivity) {
		super(customActivity);
		this.title="关于学校" ; 
		titleBarStyle=new TitleBarStyle(title);
		LayoutInflater.from(customActivity).inflate(R.layout.about_whdx, this);
	}

	@Override
	public void receiveFocus() {
	}

}
