/*
 * A list row that shows one reply of a topic: a label marking main post or follow-up, the sender
 * name, the time and the HTML body. The constructor inflates the layout into the row and finds the
 * text views in bindView, then fills them in initView; bindView must run first because every init
 * method writes to the views it looks up.
 */
package ufs.page.bbs.components;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.App;
import elearning.util.DateUtil;
import elearning.view.page.component.ListViewItem;

import ufs.entity.bbs.BBSTopicUFS;

public class BBSTopicItemViewReg extends ListViewItem {
	
	private TextView sender;
	private TextView time;
	private TextView content;
	private TextView sign;
	public BBSTopicUFS.BBSReply bbsReply;
	public BBSTopicItemViewReg ( Context context,
			BBSTopicUFS.BBSReply bbsReply,int num ) {
		super( context );
		this.bbsReply = bbsReply;
		bindView( context );
		initView( bbsReply,num );
	}

	private void initView ( BBSTopicUFS.BBSReply bbsReply,int num ) {
	  initSign(num);
	  initSender(bbsReply);
	  initTime(bbsReply);
	  initContent(bbsReply);
	
	}

	
	private void initContent ( BBSTopicUFS.BBSReply bbsReply ) {
		  content.setText( Html.fromHtml( bbsReply.Detail ) );
	}

	private void initTime ( BBSTopicUFS.BBSReply bbsReply ) {
		  // For the ZSDX school type the preformatted time string is shown; otherwise CreatedTime
		  // is treated as milliseconds and formatted by DateUtil.
		  if ( App.schoolType == App.SchoolType.ZSDX ) {
			  time.setText( bbsReply.createdTimeString );				
		  }
		  else {
			  time.setText( DateUtil.getDateFromMillis( bbsReply.CreatedTime ) );
		  }
	}

	private void initSender ( BBSTopicUFS.BBSReply bbsReply ) {
		String postName = bbsReply
				.UserName;
        // A null, empty or literal "null" name falls back to the UserId.
        if ( postName != null
                && !postName.equals( "null" )
                && !postName.equals( "" ) ) {
        	// Removes everything before the last space, e.g. "12345 Alice" has prefix "12345"
        	// removed to give " Alice", which the trim below turns into "Alice :".
        	if ( postName.contains( " " ) ) {//过滤空格用户ID
        		postName = postName
						.replace( postName
								.subSequence( 0 , postName
										.lastIndexOf( " " ) ) ,
									"" );
					}
			sender.setText( Html.fromHtml( postName + " :" )
									.toString( )
									.trim( ) );
		}
		else {
			sender.setText( Html
									.fromHtml( bbsReply.UserId
											   + " :" )
									.toString( )
									.trim( ) );
		}
	}

	private void initSign ( int num ) {
		// Position 0 is labelled as the main post; any other number as a follow-up.
		if ( num == 0 ) {
			sign.setText( " 主贴 " );
		}
		else {
			sign.setText( " 跟贴 " );
		}
	}

	private void bindView ( Context context ) {
		LayoutInflater.
				from( context ).inflate( R.layout.bbs_topic_item , this );
		sender = ( TextView )findViewById( R.id.tv_name );//发贴人
		time = ( TextView )findViewById( R.id.tv_time );//时间
		content = ( TextView )findViewById( R.id.tv_content );//内容
		sign = ( TextView )findViewById( R.id.tv_post_sign );//贴子标志，主贴还是跟贴
	}
}
