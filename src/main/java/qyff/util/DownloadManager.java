/*
 * Fetches a remote file into a download folder under the shared temporary root. It returns the
 * local path, or null when the URL is rejected or the fetch fails. download checks the URL,
 * derives a file name and reuses any file already there; otherwise downloadFile streams the
 * response to disk.
 */
package qyff.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadManager {
	/**
	 * Copied once when the class initializes, so later changes to TEMPORARY_FOLDER are not seen
	 * here.
	 */
	private static String ROOT_FOLDER = EncryptionManager.TEMPORARY_FOLDER;
	private static final String DOWNLOAD_FOLDER = "/download";

	public static String download(String url) {
		File folderFile = new File(ROOT_FOLDER);
		if (!folderFile.exists()) {
			folderFile.mkdirs();
		}
		File downloadFolder = new File(ROOT_FOLDER + DOWNLOAD_FOLDER);
		if (!downloadFolder.exists()) {
			downloadFolder.mkdirs();
		}
		if (!(url.contains("http://") && !url.contains("http://127.0.0.1"))) {
			return null;
		}
		while (url.startsWith("/")) {
			url = url.replaceFirst("/", "");
		}
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		File file = new File(ROOT_FOLDER + DOWNLOAD_FOLDER + "/" + fileName);
		// An existing file is returned as-is; a failed download removes its file.
		if (file.exists()) {
			return file.getPath();
		} else {
			return downloadFile(url, file);
		}
	}

	public static boolean isAvailableUrl(String url) {
		return url.startsWith("http://") && !url.contains("http://127.0.0.1");
	}

	private static String downloadFile(String url, File file) {
		String path = null;
		FileOutputStream fos = null;
		try {
			// The file is opened and truncated before connecting, so a failed request deletes it
			// again below.
			fos = new FileOutputStream(file, false);
			URL fileUrl = new URL(url);
			URLConnection conn = fileUrl.openConnection();
			conn.setAllowUserInteraction(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			// Copies in 64 KB chunks until read returns -1 at end of stream.
			byte[] buffer = new byte[1024 * 64];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		} catch (Exception e) {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception ignored) {
			}
			file.delete();
			// path is still null here, so any failure returns null.
			return path;
		}
		path = file.getPath();
		return path;
	}
}
