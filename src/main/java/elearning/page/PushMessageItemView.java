/*
 * A single list row that shows a notification's title, date and type name, with the type text
 * colored by read state.
 */
package elearning.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.entity.LineMessage;
import elearning.util.DateUtil;

public class PushMessageItemView extends RelativeLayout {

	private TextView title;
	private TextView date;
	private TextView type;
	private Context context;

	public PushMessageItemView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.listview_item_1, this);
		title = (TextView) findViewById(R.id.listview_item_1_text);
		date = (TextView) findViewById(R.id.listview_item_1_date);
		type = (TextView) findViewById(R.id.type);
	}

	/**
	 * Call once per item to bind. The color is looked up on every call, choosing message_read or
	 * message_unread from item.hasRead. Unlike the page's own adapter, this row shows the type
	 * name without brackets.
	 */
	public void refresh(LineMessage item) {
		title.setText(item.title);
		date.setText(DateUtil.getDateFromMillis(item.publishedTime));
		type.setText(item.typeName);
		int toStatus = context.getResources().getColor(
				item.hasRead ? R.color.message_read
						: R.color.message_unread);
		type.setTextColor(toStatus);
	}
}
