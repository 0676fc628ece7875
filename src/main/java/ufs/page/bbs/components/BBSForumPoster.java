/*
 * Builds a dialog where the user types a title and body for a new forum topic, checks them, and
 * sends the topic on a worker thread. The constructor inflates the layout, sizes the dialog window
 * and wires both buttons, and show() then displays it. On submit, post() logs an event, shows a
 * loading view on the parent page and schedules a background call. That call's boolean result
 * comes back as message 0 or 1 to the handler, which toasts the outcome, notifies the optional
 * listener and hides the loading view.
 */
package ufs.page.bbs.components;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

import elearning.App;
import elearning.CustomActivity;
import elearning.NetworkReceiver;
import elearning.data.Event;
import elearning.data.EventManager;
import elearning.util.ToastUtil;
import elearning.util.thread.ThreadProvider;
import elearning.util.thread.WorkerTask;
import elearning.view.LoadingViewManager;

import ufs.entity.bbs.CreateTopicManager;
import ufs.page.bbs.BBSForumPage;

public class BBSForumPoster {
	Dialog                 postDialog;
	private CustomActivity customActivity ;
	private TextView       edit_post_title;
	private TextView       edit_post_content;
	private TextView       btn_post_submit;
	private TextView       btn_post_cancel;
	private BBSForumPage   parent;
	private String         categoryId;

	private OnPostFinishedListener onPostFinishedListener;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object, so
	 * results sent from the worker thread are handled there; construct the poster on the UI
	 * thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage ( Message msg ) {
			// Message 0 means the send failed and 1 means it succeeded; no other codes are sent by
			// post().
			super.dispatchMessage( msg );
			switch ( msg.what ) {
				case 0 :
					ToastUtil.toast( customActivity,
									 R.string.bbs_msg8 );
					if ( onPostFinishedListener != null ) {
						onPostFinishedListener.postFailed( );
					}
					break;
				case 1 :
					ToastUtil.toast( customActivity,
									 R.string.bbs_msg7 );
					if ( onPostFinishedListener != null ) {
						onPostFinishedListener.postSuccess( );
					}
					break;
			}
			// Placed after the switch so the loading view shown in post() is hidden for every
			// message, success or failure.
			LoadingViewManager.getIntance( ).make( parent,
												   null ).hide( );
		}
	};

	public BBSForumPoster ( BBSForumPage bbsForumPage , String categoryId ) {
		customActivity = bbsForumPage.customActivity;
		parent = bbsForumPage;
		this.categoryId = categoryId;
		View view = LayoutInflater.from( customActivity ).inflate( R.layout.bbs_community_post , null );

		postDialog = new Dialog( customActivity , R.style.selectorDialog );
		postDialog.setContentView( view );
		// A touch outside does not close the dialog; the cancel button and the back key still do.
		postDialog.setCanceledOnTouchOutside( false );
		WindowManager.LayoutParams layout1 = postDialog.getWindow( ).getAttributes( );
		// The window takes 60% of each screen axis, e.g. a 1280x800 screen gives 768x480, and
		// alpha 0.8 makes the whole window slightly see-through.
		layout1.width  = ( int ) ( App.screenWidth * 0.6 );
		layout1.height = ( int ) ( App.screenHeight * 0.6 );
		layout1.alpha = 0.8f;
		postDialog.getWindow( ).setAttributes( layout1 );

		edit_post_title = ( TextView )view.findViewById( R.id.edit_post_title );
		edit_post_content = ( TextView )view.findViewById( R.id.edit_post_content );
		btn_post_submit = ( TextView )view.findViewById( R.id.btn_post_submit );
		btn_post_cancel = ( TextView )view.findViewById( R.id.btn_post_cancel );

		btn_post_submit.setOnClickListener( new View.OnClickListener( ) {

			@Override
			public void onClick ( View v ) {
				final String title = edit_post_title.getText( ).toString( );
				final String content = edit_post_content.getText( ).toString( );
				// Only an empty string or exactly one space is rejected; two spaces or padded text
				// pass. The title is checked first, so at most one error toast shows per tap.
				if ( title.equals( "" ) || title.equals( " " ) ) {
					ToastUtil.toast( customActivity ,
									 R.string.bbs_error_msg5 );
				}
				else if ( content.equals( "" ) || content.equals( " " ) ) {
					ToastUtil.toast( customActivity ,
									 R.string.bbs_error_msg6 );
				}
				else {
					if ( !NetworkReceiver.isNetworkAvailable( ) ) {
						ToastUtil.toast( customActivity ,
										 R.string.net_fail );
					}
					else {
						// Dismissing does not clear the fields, so the typed text is still there
						// the next time show() is called on this instance.
						postDialog.dismiss( );
						post( title , content );
					}
				}
			}
		} );

		btn_post_cancel.setOnClickListener( new View.OnClickListener( ) {

			@Override
			public void onClick ( View v ) {
				postDialog.dismiss( );
			}
		} );
	}

	private void post ( final String title , final String content ) {
		// The category id is logged under the key "topicId"; String.valueOf turns a null
		// categoryId into "null".
		EventManager.getInstance( ).sendEvent( Event.EventNameType.BBS_POST ,
											   null ,
											   "topicId" ,
											   String.valueOf( categoryId ) );
		LoadingViewManager.getIntance( ).make( parent ,
											   customActivity.getResources( ).getString( R.string.prompt_msg1 ) ).show( );
		ThreadProvider.getInstance( ).scheduleTask( new WorkerTask( ) {

			@Override
			public void run ( ) {

				// Runs off the UI thread, so the result reaches the views only through the
				// handler.
				boolean isSuc = new CreateTopicManager( ).sendPost( customActivity ,
																	title ,
																	content ,
																	categoryId );
				if ( !isSuc ) {
					handler.sendEmptyMessage( 0 );
				}
				else {
					handler.sendEmptyMessage( 1 );
				}

			}
		} );

	}

	/**
	 * The listener is optional; the handler checks for null before each callback.
	 */
	public void setOnPostFinishedListener ( OnPostFinishedListener onPostFinishedListener ) {
		this.onPostFinishedListener = onPostFinishedListener;
	}

	public void show ( ) {
		postDialog.show( );
	}

	public interface OnPostFinishedListener {
		public void postSuccess ( );

		public void postFailed ( );
	}
}
