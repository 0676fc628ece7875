/*
 * Compose screen for a new post. It inflates title and content fields, a photo button, a submit
 * button and an image grid, then hands them to AbstractDiscussReplyView and forwards activity
 * results to it. Binding happens on each focus with type 0, whereas DiscussDetailPage binds with
 * type 1 and no title field. Losing focus hides the soft keyboard, and both the title-bar back
 * button and the back key return to the previous page.
 */
package elearning.view.page;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.feifanuniv.elearningmain.R;

import elearning.CustomActivity;
import elearning.view.Page;
import elearning.view.TitleBarStyle;
import elearning.view.page.component.AbstractDiscussReplyView;

import java.util.ArrayList;

// 发新帖页面
public class DiscussReplyPage extends Page {
    ArrayList<String> ImageInfoList = new ArrayList<String>();

    private AbstractDiscussReplyView discussReply;
    private EditText edit_reply_title;
    private EditText edit_reply_content;
    private LinearLayout takePhoto;
    private Button submit;
    private GridView gridView;

	public DiscussReplyPage(CustomActivity context) {
		super(context);
        // Created before the layout is inflated; it receives the views only later, in
        // receiveFocus.
        this.discussReply = new AbstractDiscussReplyView(this, customActivity);

        LayoutInflater inflater = LayoutInflater.from(customActivity);
        inflater.inflate(R.layout.disscuss_reply, this);
        edit_reply_title = (EditText) findViewById(R.id.title_editText);
        edit_reply_content = (EditText) findViewById(R.id.content_editText);
        takePhoto = (LinearLayout) findViewById(R.id.take_photo);
        submit = (Button) findViewById(R.id.submit_post);
        titleBarStyle= new TitleBarStyle("新帖");
        gridView = (GridView)findViewById(R.id.gridView);
	}

	/**
	 * Rebinds the views every time the page gains focus.
	 */
	public void receiveFocus() {
        discussReply.bindview(0,edit_reply_title, edit_reply_content, submit, takePhoto,gridView);
	}
	
	@Override
	public void missFocus() {
		InputMethodManager imm = ((InputMethodManager)customActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE));
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		// Every result reaches discussReply after the base page has handled it.
		discussReply.onActivityResult(requestCode,resultCode,data);
	}
	
	public boolean onLeftElementPressed(){
		customActivity.goBackPage();
		return true;
	}
	
	@Override
	public boolean onBackKeyDown() {
		customActivity.goBackPage();
		return true;
	}
}
