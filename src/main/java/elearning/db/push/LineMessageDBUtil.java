/*
 * Reads and writes pushed messages in the table DBHelper creates, mapping each row to a
 * LineMessage. Each public method opens a fresh writable database through preOP and keeps it in
 * the shared db field. It then closes that database, together with any cursor, in closeDb before
 * returning, so no connection outlives a call. Errors raised by a query or update are printed and
 * turned into results such as -1, null or false instead of being thrown.
 */
package elearning.db.push;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import elearning.entity.LineMessage;

import java.util.ArrayList;
import java.util.List;

public class LineMessageDBUtil {
	private Context context;
	private SQLiteDatabase db;

	private void preOP() {
		DBHelper dbHelper = new DBHelper(context);
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * Closes the cursor before the database. Null is accepted for statements that produce no
	 * cursor.
	 */
	private void closeDb(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}

		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	public LineMessageDBUtil(Context context) {
		this.context = context;
	}
	/**
	 * Counts rows by loading every row and reading the cursor's size. It returns 0 for an empty
	 * table and -1 when opening or querying fails.
	 */
	public int getCount(){
		int count=-1;
		Cursor cursor = null;
		try {
			preOP();
			String sql = "select * from " + DBHelper.TABLE_NAME;
			cursor = db.rawQuery(sql, null);
			
			count=cursor.getCount();
			
		} catch (Exception e) {
			e.printStackTrace();
			
		} finally {
			closeDb(cursor);
		}
		return count;
	}

	public List<LineMessage> getLineMessages() {
		// Opening sits outside the try, so a failure to open reaches the caller instead of
		// producing null.
		preOP();
		Cursor cursor = null;
		try {

			List<LineMessage> temp = new ArrayList<LineMessage>();
			// Rows come back newest first, sorted by publishedTime descending. An empty table
			// gives an empty list; only an error during the query gives null.
			String sql = "select * from " + DBHelper.TABLE_NAME + " order by "
					+ "publishedTime" + " desc";
			cursor = db.rawQuery(sql, null);

			while (cursor.moveToNext()) {
				LineMessage lineMessage = new LineMessage();

				lineMessage.id = cursor.getInt(cursor
						.getColumnIndex("id"));
				lineMessage.type = cursor.getInt(cursor
						.getColumnIndex("type"));
				lineMessage.typeName = cursor.getString(cursor
						.getColumnIndex("typeName"));
				lineMessage.title = cursor.getString(cursor
						.getColumnIndex("title"));
				lineMessage.content = cursor.getString(cursor
						.getColumnIndex("content"));
				lineMessage.extraContent = cursor.getString(cursor
						.getColumnIndex("extraContent"));
				lineMessage.publishedTime = cursor.getLong(cursor
						.getColumnIndex("publishedTime"));
				// Any stored value other than 1 reads as unread.
				lineMessage.hasRead = cursor.getInt(cursor
						.getColumnIndex("hasRead")) == 1;

				temp.add(lineMessage);
			}

			return temp;

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			closeDb(cursor);
		}

		return null;
	}
	/**
	 * Returns the first row whose id matches, or null when none matches or the query fails. The
	 * loop body returns on its first pass, and closeDb still runs through finally.
	 */
	public LineMessage getLineMessagesById(int id) {
		preOP();
		Cursor cursor = null;
		try {

			String sql = "select * from " + DBHelper.TABLE_NAME + " where "
					+"id"+"="+id;
			cursor = db.rawQuery(sql, null);

			while (cursor.moveToNext()) {
				LineMessage lineMessage = new LineMessage();

				lineMessage.id = cursor.getInt(cursor
						.getColumnIndex("id"));
				lineMessage.type = cursor.getInt(cursor
						.getColumnIndex("type"));
				lineMessage.typeName = cursor.getString(cursor
						.getColumnIndex("typeName"));
				lineMessage.title = cursor.getString(cursor
						.getColumnIndex("title"));
				lineMessage.content = cursor.getString(cursor
						.getColumnIndex("content"));
				lineMessage.extraContent = cursor.getString(cursor
						.getColumnIndex("extraContent"));
				lineMessage.publishedTime = cursor.getLong(cursor
						.getColumnIndex("publishedTime"));
				lineMessage.hasRead = cursor.getInt(cursor
						.getColumnIndex("hasRead")) == 1;

				return lineMessage;
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			closeDb(cursor);
		}

		return null;
	}

	public boolean insert(LineMessage lineMessage) {

		preOP();
		// Because the id is supplied, INSERT OR IGNORE skips a message whose id already exists and
		// leaves the stored copy and its hasRead flag untouched. The method still returns true in
		// that case.
		String sql = "INSERT OR IGNORE INTO " + DBHelper.TABLE_NAME + " (id,"
		+ "type,typeName,title,"
		+ "content,extraContent,"
		+ "publishedTime,hasRead"
		+ ") VALUES(?,?,?,?,?,?,?,?)";

		try {
			// hasRead is written as 1 or 0 to match how the readers decode it.
			db.execSQL(
					sql,
					new Object[] { lineMessage.id, lineMessage.type,
							lineMessage.typeName, lineMessage.title,
							lineMessage.content, lineMessage.extraContent,
							lineMessage.publishedTime,
							lineMessage.hasRead ? 1 : 0 });
		} catch (Exception e) {
			e.printStackTrace();

			return false;
		} finally {
			closeDb(null);
		}

		return true;
	}
	
	/**
	 * Sets hasRead to 1 for the row with this message's id. An id with no row changes nothing, and
	 * the passed object is only read, not modified.
	 */
	public void mark(LineMessage lineMessage){
		preOP();
		
		try {
			String sql="UPDATE "+DBHelper.TABLE_NAME+" SET hasRead"
			+"=1 WHERE id"+" = ?";
			
			db.execSQL(sql,new Object[]{lineMessage.id});
			
		}
		catch (Exception e) {
			e.printStackTrace();
			
		} finally {
			closeDb(null);
		}
	}
}
