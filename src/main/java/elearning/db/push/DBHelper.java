/*
 * Creates the SQLite file that holds pushed messages. It has one table, with an autoincrementing
 * id and a hasRead column that stores a boolean as an integer.
 */
package elearning.db.push;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	public static final String TABLE_NAME = "PushMessage";
	public static final String DB_NAME = "Push.db";
	private static final int DB_VERSION = 2;
	private static final String DB_CREATE = " CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
	+ "type INTEGER,typeName NVARCHAR,title NVARCHAR,"
	+ "content NVARCHAR,extraContent NVARCHAR,"
	+ "publishedTime INTEGER,hasRead INTEGER)";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DB_CREATE);
	}

	/**
	 * Any version change drops the table and recreates it empty, so stored messages are lost on
	 * upgrade. Raising DB_VERSION is how a schema change takes effect.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		db.execSQL(DB_CREATE);
	}
}
