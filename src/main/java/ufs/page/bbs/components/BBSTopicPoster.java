/*
 * Builds a dialog for replying to a topic, with one content field and submit and cancel buttons.
 * The constructor builds and sizes the dialog, and show() displays it. Submit checks the text,
 * closes the dialog and calls post(), which logs an event, shows a loading view on the parent page
 * and sends the reply on a worker thread. The boolean result returns as message 0 or 1 to the
 * handler, which toasts, notifies the optional listener and hides the loading view.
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

import ufs.entity.bbs.ReplyTopicManager;
import ufs.page.bbs.BBSTopicPage;

public class BBSTopicPoster {
	Dialog                 postDialog;
	private CustomActivity customActivity ;
	private TextView       edit_reply_content;
	private TextView       btn_reply_submit;
	private TextView       btn_reply_cancel;
	private BBSTopicPage   parent;
	private String         categoryId;
	private String         topicId;

	private OnPostFinishedListener onPostFinishedListener;

	/**
	 * The no-argument Handler binds to the looper of the constructing thread; build the poster on
	 * the UI thread so worker results are handled there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage ( Message msg ) {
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
			// Runs after the switch, so the loading view is hidden on failure and on success
			// alike.
			LoadingViewManager.getIntance( ).make( parent,
												   null ).hide( );
		}
	};

	public BBSTopicPoster ( BBSTopicPage bbsTopicPage, String topicId,
			String categoryId ) {
		customActivity = bbsTopicPage.customActivity;
		parent = bbsTopicPage;
		this.topicId = topicId;
		this.categoryId = categoryId;
		View view = LayoutInflater.from( customActivity ).inflate( R.layout.bbs_community_reply,
																	  null );

		postDialog = new Dialog( customActivity, R.style.selectorDialog );
		postDialog.setContentView( view );
		// A touch outside does not close the dialog; the cancel button and the back key still do.
		postDialog.setCanceledOnTouchOutside( false );
		WindowManager.LayoutParams layout = postDialog.getWindow( )
													  .getAttributes( );
		// The window takes 60% of each screen axis, e.g. 1280x800 gives 768x480, and alpha 0.8
		// makes it slightly see-through.
		layout.width = ( int ) ( App.screenWidth * 0.6 );
		layout.height = ( int ) ( App.screenHeight * 0.6 );
		layout.alpha = 0.8f;
		postDialog.getWindow( ).setAttributes( layout );

		edit_reply_content = ( TextView ) view.findViewById( R.id.edit_reply_content );
		btn_reply_submit = ( TextView ) view.findViewById( R.id.btn_reply_submit );
		btn_reply_cancel = ( TextView ) view.findViewById( R.id.btn_reply_cancel );

		btn_reply_submit.setOnClickListener( new View.OnClickListener( ) {

			@Override
			public void onClick ( View v ) {
				// Replies have no title field, so an empty title is always sent with the content.
				String title = "";
				final String content = edit_reply_content.getText( )
														 .toString( );
				// Only exactly empty content is rejected; a lone space passes this check.
				if ( content.equals( "" ) ) {
					ToastUtil.toast( customActivity,
									 R.string.bbs_error_msg6 );
				}
				else {
					if ( !NetworkReceiver.isNetworkAvailable( ) ) {
						ToastUtil.toast( customActivity,
										 R.string.net_fail );
					}
					else {
						// Dismissing keeps the typed text in the field for the next show() on this
						// instance.
						postDialog.dismiss( );
						post( title, content );
					}
				}
			}
		} );

		btn_reply_cancel.setOnClickListener( new View.OnClickListener( ) {

			@Override
			public void onClick ( View v ) {
				postDialog.dismiss( );
			}
		} );
	}

	private void post ( final String title, final String content ) {
		// The category id is logged under the key "topicId", while the real topicId goes only to
		// the request below.
		EventManager.getInstance( ).sendEvent( Event.EventNameType.BBS_REPLAY,
											   null,
											   "topicId",
											   String.valueOf( categoryId ) );
		LoadingViewManager.getIntance( ).make( parent,
											   customActivity.getResources( )
															 .getString( R.string.prompt_msg1 ) )
						  .show( );
		ThreadProvider.getInstance( ).scheduleTask( new WorkerTask( ) {

			@Override
			public void run ( ) {

				// Runs off the UI thread; String.valueOf turns a null topicId into "null".
				boolean isSuc = new ReplyTopicManager( ).sendAnswer( customActivity,
																	 String.valueOf( topicId ),
																	 title,
																	 content,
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
