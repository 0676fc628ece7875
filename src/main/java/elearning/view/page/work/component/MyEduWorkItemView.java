/*
 * Builds one list row by inflating the item layout and setting its title to the work item's name;
 * the position argument is not used.
 */
package elearning.view.page.work.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.entity.MyEduWork;

public class MyEduWorkItemView extends RelativeLayout {

	private TextView name;
	
	public MyEduWorkItemView(Context context, MyEduWork myEduWork, int position) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.my_edu_work_item, this);
		name = (TextView) findViewById(R.id.title);
		name.setText(myEduWork.name);
	}
}
