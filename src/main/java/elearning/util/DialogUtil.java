/*
 * Shows a one- or two-button message dialog. Callers set the message, button labels and listener,
 * then call showDialog, which inflates the layout and sizes the window to the screen. The buttons
 * only forward the current dialog to the DialogListener and never dismiss it, so the listener must
 * close it itself.
 */
package elearning.util;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.feifanuniv.elearningmain.R;

public class DialogUtil {
	private Activity context;
	private String messageString; 
	private String positiveString;
	private String cancelString;
	/**
	 * Replaced on every showDialog call; button callbacks read it when clicked, so they get the
	 * dialog most recently shown.
	 */
	public Dialog dialog;
	private DialogListener dialogListener;
	public DialogUtil(Activity context) {
		this.context = context;
	}
	public void setDialogListener(DialogListener dialogListener){
		this.dialogListener = dialogListener;
	}
	public void setMessage(String message) {
		this.messageString = message;
	}
	public void setPositiveButton( String positive) {
		this.positiveString = positive;
	}
	public void setCancelButton( String cancel) {
		this.cancelString = cancel;
	}
	public void showDialog() {
		showDialog(false);
	}
	
	/**
	 * A listener must be set before a button is clicked, because both clicks call it without a
	 * null check. The message is rendered as HTML and scrolls if it is long.
	 */
	public void showDialog(boolean isCancelable) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog, null);
		final Button positive = (Button) view.findViewById(R.id.positive);
		positive.setText(positiveString);
		TextView message = (TextView) view.findViewById(R.id.dialog_message);
		message.setMovementMethod(ScrollingMovementMethod.getInstance());
		message.setText(Html.fromHtml(messageString));
		positive.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogListener.positive(dialog);
			}
		});
		Button cancel = (Button) view.findViewById(R.id.cancel);
		// With no cancel label the cancel button is removed from the layout, so the dialog shows
		// only the positive button.
		if(this.cancelString != null){
			cancel.setText(cancelString);
			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogListener.cancel(dialog);
				}
			});
		}else{
			cancel.setVisibility(View.GONE);
		}
		dialog = new Dialog(context, R.style.bubble_dialog);
		dialog.setContentView(view);
		if(isCancelable){
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
		}else{
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}
		Window dialogWindow = dialog.getWindow();
		WindowManager m = context.getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		int orientation = context.getResources().getConfiguration().orientation;
		LogUtil.e("orientation", orientation+"");
		// Orientation values follow Android's Configuration, where 1 is portrait and 2 is
		// landscape. Portrait uses 80% of the width and 30% of the height; for example, a
		// 1080x1920 display gives 864x576. Landscape and any other value use 40% by 40%.
		switch(orientation){
			case 1:
				p.width = (int) (d.getWidth() * 0.8);
				p.height = (int) (d.getHeight() * 0.3);
				break;
			case 2:
				p.width = (int) (d.getWidth() * 0.4);
				p.height = (int) (d.getHeight() * 0.4);
				break;
			default:
				p.width = (int) (d.getWidth() * 0.4);
				p.height = (int) (d.getHeight() * 0.4);
				break;
		}
		dialogWindow.setAttributes(p);
		dialog.show();
	}
}
