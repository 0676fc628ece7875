/*
 * Shows the after-sales service layout and writes the installed package's version name into its
 * about_version text view once, at construction.
 */
package elearning.view.page;

import android.view.LayoutInflater;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.CustomActivity;
import elearning.view.Page;
import elearning.view.TitleBarStyle;

/**
 * 售后服务与咨询页面
 *
 */
public class AfterServicePage extends Page{
	public AfterServicePage(CustomActivity customActivity) {
		super(customActivity) ; 
		title = "售后服务" ; 
		titleBarStyle = new TitleBarStyle(title) ;
		LayoutInflater.from(customActivity).inflate(R.layout.after_service, this);
		
		// 从包中获取版本号
		TextView textView = (TextView)findViewById(R.id.about_version) ; 
		// A failed package lookup only prints the stack trace and leaves the text view with
		// whatever the layout set.
		try {
			String version = customActivity.getPackageManager().getPackageInfo(
					customActivity.getPackageName(), 0).versionName;
			textView.setText(version) ; 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void receiveFocus() {
		
	}

}
