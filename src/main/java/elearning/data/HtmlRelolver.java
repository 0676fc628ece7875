/*
 * Turns HTML strings into Spanned text off the main thread, loading inline images through
 * ImageStore and enlarging them to a minimum height, then posts each result to the caller's
 * Handler. Requests wait in a shared list. addTask schedules an ImgGetter worker when none is
 * marked running, and the worker drains the list. In onFinished the worker clears the flag and
 * re-checks the list under the same lock, so a request that arrives while the loop is ending still
 * gets a worker.
 */
package elearning.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.feifanuniv.elearningmain.R;

import elearning.App;
import elearning.util.LogUtil;
import elearning.util.thread.ThreadProvider;
import elearning.util.thread.WorkerTask;

import java.util.ArrayList;
import java.util.List;

public class HtmlRelolver {
	private Context context;
	private static HtmlRelolver htmlRelolver;
	private List<HtmlRelolverEntity> scheduledTask = new ArrayList<HtmlRelolverEntity>();
	private boolean isRunning = false;
	protected ImageStore imageStore;
	/**
	 * The worker sets this for each request before Html.fromHtml, and CustomImageGetter reads it
	 * during that call; 0 means no enlargement.
	 */
	private int imgMinHeight;

	class ImgGetter extends WorkerTask {
		@Override
		public void onStart() {
			super.onStart();
			isRunning = true;
		}

		@Override
		public void run() {
			// One worker empties the whole queue. removals here are done under the lock used
			// by addTask.
			while (true) {
				HtmlRelolverEntity getterParams;
				synchronized (scheduledTask) {
					if (scheduledTask.size() == 0) {
						break;
					}
					getterParams = scheduledTask.remove(0);
				}
				if (getterParams != null) {
					String url = getterParams.htmlString;
					HtmlReloverAction action = getterParams.action;
					imgMinHeight = getterParams.minHeight;
					// Html.fromHtml calls the image getter for each img tag within this call, so
					// image loading happens on this worker thread.
					Spanned thHtmlMyQuestionString = Html.fromHtml(action
							.getHtml(url), new CustomImageGetter(action), null);// html转换成spanned类型字符串，这个字符串会被textview显示成想要的样子
					Handler callbackHandler = getterParams.callbackHandler;
					if (thHtmlMyQuestionString != null && callbackHandler != null) {
						// The Handler receives the Spanned as msg.obj on its own thread, where the
						// view can be updated.
						Message msg = new Message();
						msg.obj = thHtmlMyQuestionString;
						callbackHandler.sendMessage(msg);
					}
				}
			}
		}

		@Override
		public void onFinished() {
			super.onFinished();
			// Holding the lock makes the flag reset and the re-check one step as seen by addTask.
			synchronized (scheduledTask) {
				isRunning = false;
				addTask(null);
			}
		}
	}

	class CustomImageGetter implements Html.ImageGetter {
		private HtmlReloverAction action;

		public CustomImageGetter(HtmlReloverAction action) {
			this.action = action;
		}

		public Drawable getDrawable(String source) {
			// The request's action turns the img source into the address used for lookup.
			String url = action.getImageUrl(source);
			LogUtil.e("getDrawable", url);
			Drawable d = null;
			try {
				d = imageStore.getImg(url);
				if (d == null) {
					// When ImageStore returns null, the no_img placeholder is used instead.
					d = context.getResources().getDrawable(R.drawable.no_img);
				} else {
					// Only images shorter than the minimum height are enlarged; the others keep
					// their own size after getPxSize conversion.
					if (imgMinHeight > d.getIntrinsicHeight()) {
						DisplayMetrics metric = new DisplayMetrics();
						((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
								.getDefaultDisplay().getMetrics(metric);
						// The width available for the image is the screen width less a margin of
						// 60 converted by getPxSize.
						int machineWidth = metric.widthPixels - App.getPxSize(60);
						// 缩放后的宽度
						int weightBasedOnImgMinHeight = App.getPxSize(d
								.getIntrinsicWidth()
								* App.getPxSize(imgMinHeight)
								/ App.getPxSize((d.getIntrinsicHeight())));
						// 缩放后的高度
						int heightBasedOnMachineWidth = App.getPxSize(d
								.getIntrinsicHeight()
								* machineWidth / App.getPxSize((d.getIntrinsicWidth())));
						// 如果缩放后的宽度大于控件的宽度，就按控件的宽度，如果不大于，就按设计的高度，来铺满
						if (weightBasedOnImgMinHeight > machineWidth) {
							// The aspect ratio is kept in both branches. An image that would be
							// too wide at the minimum height is fitted to the available width,
							// with its height scaled to match; otherwise it gets the minimum
							// height and the matching width.
							d.setBounds(0, 0, machineWidth,heightBasedOnMachineWidth);
						} else {
							d.setBounds(0, 0, weightBasedOnImgMinHeight,App.getPxSize(imgMinHeight));
						}
					} else
						d.setBounds(0, 0, App.getPxSize(d.getIntrinsicWidth()),
								App.getPxSize(d.getIntrinsicHeight()));
				}
			} catch (Exception e) {
				// On failure the drawable is returned as it stands, which may be null or without
				// bounds.
				e.printStackTrace();
			}
			return d;
		}
	}

	private HtmlRelolver(Context context) {
		this.context = context;
		imageStore = ImageStore.getInstance();
	}

	public static HtmlRelolver getInstance(Context context) {
		if (htmlRelolver == null) {
			// The application's context, so the singleton keeps no screen alive.
			htmlRelolver = new HtmlRelolver(context.getApplicationContext());
		}
		return htmlRelolver;
	}

	public void addTask(HtmlRelolverEntity getterParams) {
		synchronized (this.scheduledTask) {
			if (getterParams != null) {
				// With null nothing is added, and only the need for a worker is re-checked;
				// onFinished relies on this.
				this.scheduledTask.add(getterParams);
			}
			if (!isRunning && scheduledTask.size() > 0) {
				ThreadProvider.getInstance().scheduleTask(new ImgGetter());
			}
		}
	}
}
