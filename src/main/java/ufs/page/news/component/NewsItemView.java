/*
 * Builds one list row for a news entry by inflating an item layout into itself, setting the title,
 * and showing the creation date except under one school type.
 */
package ufs.page.news.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.App;
import elearning.util.DateUtil;

import ufs.entity.news.News;

public class NewsItemView extends RelativeLayout {
	
	private TextView title;
	private TextView date;
	
	public NewsItemView(Context context, int order, News news) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.listview_item_1, this);
		title = (TextView)findViewById(R.id.listview_item_1_text);
		date = (TextView)findViewById(R.id.listview_item_1_date);
		title.setText(news.title);
		// GONE, unlike INVISIBLE, also frees the date view's layout space.
		if (App.schoolType == App.SchoolType.ZSDX) {
			this.date.setVisibility(View.GONE);
		} else {
			date.setText(DateUtil.getDateFromMillis(news.createTime));
		}
	}
}
