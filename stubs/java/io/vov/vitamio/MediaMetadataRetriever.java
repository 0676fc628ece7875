// Stand-in for the Vitamio player library, which can't be had: its metadata reader, built on
// Android's own MediaMetadataRetriever (which takes paths, file:// and http:// addresses).
package io.vov.vitamio;

import android.content.Context;

public class MediaMetadataRetriever {
	private android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();

	public MediaMetadataRetriever(Context context) {
	}

	public void setDataSource(String path) {
		retriever.setDataSource(path);
	}

	/**
	 * Vitamio names the keys; only "duration" (ms) is asked for.
	 */
	public String extractMetadata(String key) {
		if ("duration".equals(key)) {
			return retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
		}
		return null;
	}

	public void release() {
		try {
			retriever.release();
		} catch (Exception e) {
		}
	}
}
