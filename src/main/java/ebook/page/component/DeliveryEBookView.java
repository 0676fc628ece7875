/*
 * Item view for a delivery e-book that shows the book name and passes a tap on the state area to
 * onActionClick. The closing update() call sets the action from the book type; for a delivery book
 * that is OPEN, so a tap opens it.
 */
package ebook.page.component;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import ebook.entity.EBook;
import ebook.page.EBookPage;

public class DeliveryEBookView extends EBookView {
	
	private TextView title;
	private RelativeLayout state;
	
	public DeliveryEBookView(EBookPage parent, EBook ebook) {
		super(parent, ebook);
		
		LayoutInflater.from(context).inflate(R.layout.ebook_delivery_item, this);
		title=(TextView)findViewById(R.id.common_download_view_title);
		state=(RelativeLayout)findViewById(R.id.ebook_delivery);
		
		title.setText(ebook.name);
		state.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onActionClick();
			}
		});
		update();
	}
}
