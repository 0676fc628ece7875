/*
 * Loads the content-id mapping from the bundled ContentIdMapping.csv asset into the PATCH table
 * and reads it back per course. Each public method opens the database through prepareDb and closes
 * it through closeDb. preparePatchDb counts the existing rows to decide whether to skip the import
 * or redo it, and inserts each CSV line as a Patch through savePatchs.
 */
package elearning.entity.patch;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import elearning.util.LogUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class DZKDDatabaseUtil {
	/**
	 * Set by prepareDb at the start of public methods and closed by closeDb at their end.
	 */
	private SQLiteDatabase db;
	private Context context;

	private void prepareDb() {
		db = new DZKDDatabaseHelp(context).getWritableDatabase();
	}

	/**
	 * Either argument may be absent: a null cursor is skipped, and a handle that is already closed
	 * is left alone.
	 */
	private void closeDb(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	public DZKDDatabaseUtil(Context context) {
		this.context = context;
	}

	public void preparePatchDb() {
		final int version = 1;
		Cursor cursor = null;
		int logSize = 0;
		final String logTag = "patch size";
		prepareDb();
		try {
			cursor = db.rawQuery("select count(*) from " + DZKDDatabaseHelp.TABLE_NAME_PATH,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				logSize = cursor.getInt(0);
				LogUtil.e("select patch size", "" + logSize);
				// A row count equal to 27180 × version skips the import. Any other count,
				// including the count from a partial earlier load, empties the table and reloads
				// it from the CSV.
				if (logSize == 27180 * version) {
					// already prepared
					return;
				} else {
					db.delete(DZKDDatabaseHelp.TABLE_NAME_PATH, null, null);
				}
			}

			// The CSV is read line by line, and every line is expected to carry four
			// comma-separated fields.
			BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets()
					.open("ContentIdMapping.csv")));
			Patch patch;
			prepareDb();
			// One transaction wraps every insert, so the load is committed as a single unit.
			db.beginTransaction();
			logSize = 0;
			String line = null;
			while ((line = br.readLine()) != null) {
				patch = new Patch(line);
				savePatchs(patch);
				logSize++;
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			Log.e(logTag, "" + logSize);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(cursor);
		}
	}

	private void savePatchs(Patch patch) {
		String sql = "INSERT OR IGNORE INTO " + DZKDDatabaseHelp.TABLE_NAME_PATH + " ("
				+ Patch.DB_TAG_NEWCONTENT_ID + "," + Patch.DB_TAG_CONTENT_ID + ","
				+ Patch.DB_TAG_COURSE_ID + "," + Patch.DB_TAG_REQUIRED_STUDY_DURATION + " ) " + " values(?,?,?,?) ";
		Object[] objects = new Object[] { patch.newContentId, patch.contentId, patch.courseId,
				patch.requiredStudyDuration * 1000 };
		db.execSQL(sql, objects);
	}

	/**
	 * Returns an empty list when no row matches the course. The duration is read back with getInt,
	 * so it carries the ×1000 scale applied by savePatchs.
	 */
	public List<Patch> getPatchsByCourseId(String courseId) {
		prepareDb();
		Cursor cursor = db.rawQuery("select * from " + DZKDDatabaseHelp.TABLE_NAME_PATH + " where "
				+ Patch.DB_TAG_COURSE_ID + "=?", new String[] { String.valueOf(courseId) });
		Patch patch;
		List<Patch> patchs = new ArrayList<Patch>();
		while (cursor.moveToNext()) {
			patch = new Patch();
			patch.newContentId = cursor.getString(cursor
					.getColumnIndex(Patch.DB_TAG_NEWCONTENT_ID));
			patch.contentId = cursor.getString(cursor.getColumnIndex(Patch.DB_TAG_CONTENT_ID));
			patch.courseId = cursor.getString(cursor.getColumnIndex(Patch.DB_TAG_COURSE_ID));
			patch.requiredStudyDuration = cursor.getInt(cursor
					.getColumnIndex(Patch.DB_TAG_REQUIRED_STUDY_DURATION));
			patchs.add(patch);
		}

		closeDb(cursor);
		return patchs;
	}
}
