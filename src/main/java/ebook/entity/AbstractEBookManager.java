/*
 * Turns an e-book JSON response into a list for AbstractManager, with subclasses supplying the
 * fetch. parse reads the "Data" array and keeps type 1 entries, giving them local file and cover
 * paths, and type 2 entries as deliveries. It then merges entries that share an ssid and sorts
 * them by download count, highest first.
 */
package ebook.entity;

import android.content.Context;

import elearning.entity.AbstractManager;
import elearning.entity.ELearningManager;
import elearning.util.ParserJSONUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 电子书解析类
 */
public class AbstractEBookManager extends AbstractManager<List<EBook>> {

	public AbstractEBookManager(Context context) {
		super(context);
	}

	public AbstractEBookManager(Context context, String saveTag) {
		super(context, saveTag);
	}

	@Override
	protected List<EBook> parse(String responseString) {

		List<EBook> newResults = null;

		List<EBook> results = new ArrayList<EBook>();
		try {
			// Any exception in this block makes the whole method return null rather than a partial
			// list. That includes a missing "Data" array or an IOException from isWithin.
			JSONArray dataArray = new JSONObject(responseString).getJSONArray("Data");
			List<EBook> localEBooks = null;
			if (localEBooks == null)
				localEBooks = new ArrayList<EBook>();

			for (int i = 0; i < dataArray.length(); i++) {
				
				JSONObject ebookObj = dataArray.getJSONObject(i);

				EBook result = new EBook();
				result.ssid = ParserJSONUtil.getString("SSId", ebookObj);
				result.name = ParserJSONUtil.getString("BookName", ebookObj);
				result.dxid = ParserJSONUtil.getString("DXId", ebookObj);
				result.bookKey = ParserJSONUtil.getString("BookKey", ebookObj);
				result.downloadCount = ParserJSONUtil.getInt("DownloadCount", ebookObj);
				if (ebookObj.has("Author")) {
					result.author = ParserJSONUtil.getString("Author", ebookObj);
				}
				if (ebookObj.has("Publisher")) {
					result.press = ParserJSONUtil.getString("Publisher", ebookObj);
				}
				for (EBook local : localEBooks) {
					if (local.ssid.equals(result.ssid)) {
						result.beShown = local.beShown;
					}
				}

				// A missing Type reads as 0, so such entries are skipped along with the other
				// unknown types.
				int type = ParserJSONUtil.getInt("Type", ebookObj, 0);
				if (type == 1) {
					String parent = ELearningManager.BASE_PATH_ON_SDCARD + "/CXEBook/" + result.ssid + "/";
					result.fileUrl = ParserJSONUtil.getString("FileUrl", ebookObj);
					result.filePath = parent + result.fileUrl.substring(result.fileUrl.lastIndexOf("/") + 1);
					result.coverImgUrl = ParserJSONUtil.getString("CoverImgUrl", ebookObj);
					result.coverImgPath = parent + result.coverImgUrl.substring(result.coverImgUrl.lastIndexOf("/") + 1);
					File ebookRoot = new File(ELearningManager.BASE_PATH_ON_SDCARD + "/CXEBook");
					// Drops the entry when either resolved path falls outside the CXEBook folder,
					// for example when the ssid holds ".." segments.
					if (!isWithin(ebookRoot, result.filePath) || !isWithin(ebookRoot, result.coverImgPath)) {
						continue;
					}
				} else if (type == 2) {
					result.ebookType = EBook.EBookType.DELIVERY;
				} else {
					continue;
				}

				results.add(result);
			}
		} catch (Exception e) {
			return newResults;
		}

		HashMap<String, EBook> eBookMap = new HashMap<String, EBook>();
		for (EBook allEBook : results) {
			// 同一ssid重复时，非DELIVERY类型的电子书优先保留
			if (!eBookMap.containsKey(allEBook.ssid)) {
				eBookMap.put(allEBook.ssid, allEBook);
			} else {
				if(allEBook.ebookType != EBook.EBookType.DELIVERY) {
					eBookMap.put(allEBook.ssid, allEBook);					
				}
			}
		}

		newResults = new ArrayList<EBook>();
		for (String key : eBookMap.keySet()) {
			newResults.add(eBookMap.get(key));
		}
		// Collections.sort is stable, so equal counts keep the HashMap's iteration order, which is
		// not defined.
		Collections.sort(newResults, new Comparator<EBook>() {
			@Override
			public int compare(EBook lhs, EBook rhs) {
				if (lhs.downloadCount == rhs.downloadCount) {
					return 0;
				}
				return lhs.downloadCount > rhs.downloadCount ? -1 : 1;
			}
		});

		return newResults;
	}

	private static boolean isWithin(File base, String path) throws IOException {
		// Adding the separator stops a sibling folder such as "CXEBookOld" from passing the prefix
		// test.
		String basePath = base.getCanonicalPath() + File.separator;
		return new File(path).getCanonicalPath().startsWith(basePath);
	}
}
