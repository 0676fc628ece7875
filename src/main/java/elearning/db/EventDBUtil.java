/*
 * Queues usage events in one SQLite table whose rows have an autoincrement id and a text content.
 * Callers insert JSON texts, read them all as an id-to-text map, and delete the ids they have
 * handled. Every public method is synchronized on the instance, so inserts, reads and deletes from
 * different threads do not interleave within one EventDBUtil.
 */
package elearning.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

/**
 * Usage events waiting for upload, kept in Event.db as JSON texts keyed by row id.
 */
public class EventDBUtil {
	private static final String TABLE_NAME = "Event";
	private DBHelper dbHelper;

	static class DBHelper extends SQLiteOpenHelper {
		public DBHelper(Context context) {
			// The schema is version 1 and onUpgrade does nothing, so an existing Event.db keeps
			// its table exactly as onCreate made it.
			super(context, "Event.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public EventDBUtil(Context context) {
		dbHelper = new DBHelper(context);
	}

	public synchronized void insert(String content) {
		ContentValues values = new ContentValues();
		values.put("content", content);
		dbHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
	}

	/**
	 * All stored events: row id to JSON text.
	 */
	public synchronized HashMap<Integer, String> get() {
		// Reads every row in one pass; an empty table gives an empty map.
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		Cursor cursor = dbHelper.getWritableDatabase().rawQuery("SELECT id, content FROM " + TABLE_NAME, null);
		try {
			while (cursor.moveToNext()) {
				map.put(cursor.getInt(0), cursor.getString(1));
			}
		} finally {
			cursor.close();
		}
		return map;
	}

	/**
	 * Runs one delete statement per id; an id with no matching row is simply skipped by SQLite.
	 */
	public synchronized void delete(Set<Integer> ids) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		for (Integer id : ids) {
			db.delete(TABLE_NAME, "id = ?", new String[] { String.valueOf(id) });
		}
	}

	public synchronized int getCount() {
		Cursor cursor = dbHelper.getWritableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME, null);
		try {
			// COUNT(*) returns one row even for an empty table, so this gives 0 there.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}
}
