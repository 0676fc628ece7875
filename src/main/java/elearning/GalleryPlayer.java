/*
 * Shows an image-set courseware passed as a Resource in the intent, with its title and one gallery
 * item per direct child. Each item's content path is resolved through ResourceFactory.loadFile and
 * decoded into a new ImageView. The study record is saved when the activity is destroyed.
 */
package elearning;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.feifanuniv.elearningmain.R;

import config.Resource;
import config.ResourceFactory;

import elearning.player.component.GalleryPlayerContent;
import elearning.util.GotoCommand;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片集课件：子资源的图片逐张显示，左右滑动切换
 */
public class GalleryPlayer extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resource resource = (Resource) getIntent().getSerializableExtra(GotoCommand.INTENT_RESOURCE);
		setContentView(R.layout.player_gallery);
		HtmlPlayer.showTitle(this, resource.title);
		// A resource without children gives an empty gallery instead of a NullPointerException.
		final Resource[] pictures = resource.resources == null ? new Resource[0] : resource.resources;
		GalleryPlayerContent content = (GalleryPlayerContent) findViewById(R.id.player_gallery_content);
		content.setAdapter(new BaseAdapter() {
			public int getCount() {
				return pictures.length;
			}

			public Object getItem(int position) {
				return pictures[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// convertView is not reused, so each call builds a new view and decodes its bitmap
				// again.
				ImageView imageView = new ImageView(GalleryPlayer.this);
				InputStream in = ResourceFactory.loadFile(pictures[position].content);
				// loadFile returns null for content that isn't stored locally; the item then stays
				// empty.
				if (in != null) {
					// decodeStream returns null for data it can't decode, which leaves the view
					// without an image.
					imageView.setImageBitmap(BitmapFactory.decodeStream(in));
					try {
						in.close();
					} catch (IOException e) {
					}
				}
				return imageView;
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The record is saved before super.onDestroy runs.
		App.getStudyRecordAction().saveRecord(this);
		super.onDestroy();
	}
}
