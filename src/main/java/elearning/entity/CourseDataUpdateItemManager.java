/*
 * Fetches the downloadable materials of one course by a JSON POST and caches the raw response in a
 * per-course preferences file. When the request fails it falls back to that cache. parse turns
 * each entry into a CourseDownloadMaterial with a local folder and file path. It compares the
 * stored local version with the remote one to reset saved size and delete stale partial files. The
 * protected methods let a subclass change the request, file naming, folder and extra per-item
 * data. The courseId and sharedPreferences fields are set by get and read by parse and clearSave.
 */
package elearning.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import elearning.App;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.util.ParserJSONUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ufs.conn.UFSUrlHelper;

public class CourseDataUpdateItemManager {
	/**
	 * Set by get and both save methods to the course's preferences file; parse and clearSave read
	 * it, so one of those must run first.
	 */
	private SharedPreferences sharedPreferences;
	private String courseId;
	public static final String FILE_PARENT_FOLDER_NAME = "downloadFile";
	public static final String TAG_COURSE_UPDATE = "CourseUpdate";
	private static final String TAG_VERSION = "version-";
	private static final String TAG_TOTAL_SIZE = "totalSize-";
	private static final String SUB_DIRECTORY = "/XNJDDE/";

	public List<CourseDownloadMaterial> get(Context context, String courseId) {

		this.courseId = courseId;
		String responseString = getFromNetwork(courseId);

		List<CourseDownloadMaterial> list;
		// A failed request falls back to the last cached response. With no cache, "{}" has no Data
		// array, so parse ends in its JSONException catch and returns an empty list.
		if (responseString == null) {
			sharedPreferences = context.getSharedPreferences(TAG_COURSE_UPDATE
					+ encodeCourseId(courseId), Context.MODE_PRIVATE);
			responseString = sharedPreferences.getString(TAG_COURSE_UPDATE,
					"{}");
			list = parse(responseString);
		} else {
			// The raw response is stored before parsing so a later offline call can reuse it.
			save(context, responseString);

			list = parse(responseString);

		}

		return list;
	}

	private String getFromNetwork(String courseId) {
		Param param = new Param();
		addParam(param, courseId);

		final ResponseInfo responseInfo = CSInteraction.getInstance().post(
				UFSUrlHelper.getDownloadMaterialsUrl(),
				new CSParams(CSParams.ParamType.JSON, param.getParams()));

		// Any non-OK response yields null, which get treats as offline.
		if (responseInfo.isResponseOK()) {
			return responseInfo.responseString;
		} else {
			return null;
		}

	}

	protected void addParam(Param param, String courseId) {
		param.add("SessionKey", App.user.getUFSSesstionKey());
		param.add("CourseId", courseId);
		param.add("MaterialType", 0);
	}

	/**
	 * 保存课程更新项数据到本地
	 * 
	 * @param context
	 * @param responseString
	 */
	private void save(Context context, String responseString) {

		sharedPreferences = context.getSharedPreferences(TAG_COURSE_UPDATE
				+ encodeCourseId(courseId), Context.MODE_PRIVATE);

		sharedPreferences.edit().putString(TAG_COURSE_UPDATE, responseString)
				.commit();
	}

	/**
	 * Stores version and totalSize under keys built from the file name, such as "version-a.pdf",
	 * in the same file that holds the cached response.
	 */
	public void save(Context context, CourseDownloadMaterial item) {

		sharedPreferences = context.getSharedPreferences(TAG_COURSE_UPDATE
				+ encodeCourseId(item.courseId), Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(TAG_VERSION + dealFileName(item), item.version);
		editor.putLong(TAG_TOTAL_SIZE + dealFileName(item), item.totalSize);
		editor.commit();
	}

	/**
	 * 清除本地保存的版本号和文件大小(网络数据版本比本地保存的版本号新时使用)
	 * 
	 * @param item
	 */
	public void clearSave(CourseDownloadMaterial item) {

		// Writes to the preferences file chosen by the last get or save; parse reads these zeros
		// back as no stored size.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(TAG_VERSION + dealFileName(item), 0);
		editor.putLong(TAG_TOTAL_SIZE + dealFileName(item), 0);
		editor.commit();

	}

	/**
	 * 解析课程更新项数据
	 * 
	 * @param responseString
	 * @return
	 */
	private List<CourseDownloadMaterial> parse(String responseString) {
		CourseDownloadMaterial item;

		List<CourseDownloadMaterial> list = new ArrayList<CourseDownloadMaterial>();
		try {
			JSONObject jsonObj = new JSONObject(responseString);
			JSONArray jsonArray = jsonObj.getJSONArray("Data");

			for (int i = 0; i < jsonArray.length(); i++) {
				item = new CourseDownloadMaterial();
				JSONObject o = jsonArray.getJSONObject(i);

				item.courseId = this.courseId;

				item.id = ParserJSONUtil.getString("Id", o);
				item.name = ParserJSONUtil.getString("Title", o);
				item.url = ParserJSONUtil.getString("FilePath", o);

				resolveFileName(item, item.url, o);
				resolveOthers(item, o);

				String rootPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				// External-storage root, then getSubDir ("/XNJDDE/" unless overridden), then the
				// encoded course id and "/downloadFile/".
				item.foloderPath = rootPath + getSubDir()
						+ encodeCourseId(courseId) + "/" + FILE_PARENT_FOLDER_NAME + "/";

				File destDir = new File(item.foloderPath);
				// mkdirs runs only when the folder is missing. If it fails, the path switches to
				// the ELearningManager base folder with the same course and folder suffix.
				if (!destDir.exists()) {
					boolean isSuccess = destDir.mkdirs();
					if (!isSuccess) { // 创建失败时改用默认目录
						item.foloderPath = ELearningManager.BASE_PATH_ON_SDCARD
								+ encodeCourseId(courseId) + "/" + FILE_PARENT_FOLDER_NAME + "/";
					}
				}

				item.filePath = item.foloderPath + dealFileName(item);
				writeIllustration(item);
				// A file with no saved version counts as version 1. So a remote Version of 2 marks
				// it stale, clears its stored size and deletes its local file.
				item.version = sharedPreferences.getInt(TAG_VERSION
						+ dealFileName(item), 1);
				// A missing Version field throws here, leaving remoteVersion 0 and skipping the
				// size and progress reads for that item.
				try {
					item.remoteVersion = o.getInt("Version");
					if (item.version < item.remoteVersion) {
						clearSave(item);
					}
					// Read after clearSave, so a stale item gets 0 here.
					item.totalSize = sharedPreferences.getLong(
							TAG_TOTAL_SIZE + dealFileName(item), 0);

					File file = new File(item.filePath);
					if (file.exists()) {
						if (item.version < item.remoteVersion) {
							file.delete();
						} else {
							// The current length of the local file serves as download progress.
							item.hasDownloadSize = file.length();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// An item whose non-empty url matches an earlier item's url is dropped, so the
				// first occurrence wins.
				boolean isExisted = false;
				for (int j = 0; j < list.size(); j++) {

					if (!TextUtils.isEmpty(item.url)
							&& list.get(j).url.equals(item.url)) {

						isExisted = true;
					}
				}

				if (!isExisted) {
					list.add(item);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析fileName
	 */
	protected void resolveFileName(CourseDownloadMaterial item, String fileURL,
			JSONObject o) {
		try {
			// For example ".../docs/a%20b.pdf" decodes to ".../docs/a b.pdf" and yields "a b.pdf".
			// With no slash, begin is 0 and the whole string is kept.
			fileURL = URLDecoder.decode(fileURL, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		int begin = fileURL.lastIndexOf("/") + 1;

		item.fileName = fileURL.substring(begin);
	}

	/**
	 * 取fileName
	 * @param item
	 * @return
	 */
	protected String dealFileName(CourseDownloadMaterial item) {
		return item.fileName;
	}

	/**
	 * Empty hooks that a subclass can override to read extra JSON fields or attach extra data to
	 * each item.
	 */
	protected void resolveOthers(CourseDownloadMaterial item, JSONObject o) {
	}

	protected void writeIllustration(CourseDownloadMaterial item) {
	}

	protected String getSubDir() {
		return SUB_DIRECTORY;
	}

	/**
	 * URL-encodes the id for preference file names and folder paths, e.g. "a b/1" becomes
	 * "a+b%2F1". If encoding throws, the raw id is used.
	 */
	private String encodeCourseId(String courseId) {
		String result;
		try {
			result = URLEncoder.encode(courseId, "UTF-8");
		} catch (Exception ex) {
			result = courseId;
		}

		return result;
	}

}
