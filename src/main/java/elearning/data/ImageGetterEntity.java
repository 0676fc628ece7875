/*
 * Pairs an image address with a Handler that puts the loaded bitmap, or a placeholder resource,
 * into an ImageView.
 */
package elearning.data;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

public class ImageGetterEntity {
	public String imgUrl;
	public Handler callBackHandler;

	public ImageGetterEntity(String imgUrl, final ImageView imageView) {
		// Queues a new entity with drawable id 0 on the shared ImageGetter, so a missing bitmap
		// clears the view.
		ImageGetter
				.getInstance()
				.addTask(new ImageGetterEntity(imgUrl, imageView, 0));
	}

	public ImageGetterEntity(String imgUrl,
			final ImageView imageView, final int drawableID) {
		this.imgUrl = imgUrl;
		// The no-argument Handler binds to the constructing thread's Looper, so the ImageView is
		// updated on that thread.
		this.callBackHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				Bitmap bm = null;
				if (msg.obj == null) {
					bm = null;
				} else {
					bm = (Bitmap) msg.obj;
				}

				// A missing bitmap shows drawableID when one is given; otherwise the view gets the
				// bitmap, and a null bitmap clears it.
				if (bm == null && drawableID != 0) {
					imageView.setImageBitmap(null);
					imageView.setImageResource(drawableID);
				} else {
					imageView.setImageDrawable(null);
					imageView.setImageBitmap(bm);
				}
			}
		};
	}
}
